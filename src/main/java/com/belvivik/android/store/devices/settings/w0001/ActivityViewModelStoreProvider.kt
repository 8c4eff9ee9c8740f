/*
 * Returns the hosting activity's ViewModelStore on each call; requireActivity() throws
 * IllegalStateException if the fragment is not attached.
 */
package com.belvivik.android.store.devices.settings.w0001

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

// Used in activityViewModels() of UpdateFirmwareFragment
class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
