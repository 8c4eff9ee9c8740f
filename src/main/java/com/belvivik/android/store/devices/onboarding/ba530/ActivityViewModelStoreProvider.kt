/*
 * Returns, on each call, the host activity's ViewModelStore, so view models stored through it are
 * shared activity-wide; calling it before attachment throws.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
  private val fragment: Fragment,
) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore {
    val activity: ComponentActivity = fragment.requireActivity()

    return activity.viewModelStore
  }
}
