/*
 * Returns the host activity's ViewModelStore, so ViewModels stored there are shared by that
 * activity's fragments.
 */
package com.belvivik.android.store.devices.settings.face

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FaceRecProfileViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
