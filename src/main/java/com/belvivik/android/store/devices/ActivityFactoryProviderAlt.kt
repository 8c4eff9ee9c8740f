/*
 * Returns the hosting Activity's default ViewModel factory, looked up again on every call.
 */
package com.belvivik.android.store.devices

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProviderAlt(f: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Throws while the Fragment is detached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
    private val fragment = f
}
