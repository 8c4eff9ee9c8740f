/*
 * Returns the host activity's default ViewModel factory on each call. requireActivity throws if
 * the fragment is not attached.
 */
package com.belvivik.android.store.devices.settings.face

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FaceRecProfileViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
