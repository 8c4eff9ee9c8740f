/*
 * Returns, on each call, the default ViewModel factory of the fragment's current host activity;
 * requireActivity throws if the fragment is not attached.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
  private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory {
    val activity: ComponentActivity = fragment.requireActivity()

    return activity.defaultViewModelProviderFactory
  }
}
