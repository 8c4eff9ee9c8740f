/*
 * Returns the host activity's ViewModelStore, so view models kept in it are scoped to the activity
 * rather than the fragment.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ActivityViewModelStoreProvider(private val fragment: Fragment) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
