/*
 * Function object that returns the host activity's default ViewModel factory; requireActivity
 * throws if the fragment is not attached.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(val pairFragment: Fragment) :() -> ViewModelProvider.Factory  {

  override fun invoke() = pairFragment.requireActivity().defaultViewModelProviderFactory

}
