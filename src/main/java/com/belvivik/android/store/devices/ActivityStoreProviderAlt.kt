/*
 * Returns the ViewModelStore of the Activity hosting the Fragment, so ViewModels are held at
 * Activity scope.
 */
package com.belvivik.android.store.devices

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProviderAlt(f: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Throws while the Fragment is detached.
        return fragment.requireActivity().viewModelStore
    }
    private val fragment = f
}
