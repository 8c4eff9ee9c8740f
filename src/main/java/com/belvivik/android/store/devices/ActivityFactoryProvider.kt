package com.belvivik.android.store.devices

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Get factory for creating ViewModels from the parent Activity.
 */
class ActivityFactoryProvider(f: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Pairs with the activity store; throws IllegalStateException if the fragment is detached.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
    private val fragment = f
}
