package com.belvivik.android.store.devices

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Gets the ViewModelStore of the Activity the Fragment is attached to.
 */
class ActivityStoreProvider(f: Fragment) : () -> ViewModelStore {
    /**
     * Scopes ViewModels to the activity, so its fragments share them; throws if detached.
     */
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
    private val fragment = f
}
