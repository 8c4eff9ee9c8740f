/*
 * Lazily returns the hosting activity's ViewModelStore, so a fragment can share view models scoped
 * to its activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val thisActivityViewModels: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Throws if called before the fragment is attached.
        return thisActivityViewModels.requireActivity().viewModelStore
    }
}
