/*
 * Function object that returns the host activity's ViewModelStore, so view models resolved through
 * it are shared by that activity's fragments.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(val pairFragment: Fragment) :() -> ViewModelStore  {

  override fun invoke(): ViewModelStore = pairFragment.requireActivity().viewModelStore

}
