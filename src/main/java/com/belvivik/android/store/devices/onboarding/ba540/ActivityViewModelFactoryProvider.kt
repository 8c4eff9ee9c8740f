/*
 * Returns the host activity's default ViewModel factory, for view models shared with that
 * activity.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class ActivityViewModelFactoryProvider(private val fragment: Fragment) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
  /**
   * Valid only while attached; requireActivity throws otherwise.
   */
  override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
