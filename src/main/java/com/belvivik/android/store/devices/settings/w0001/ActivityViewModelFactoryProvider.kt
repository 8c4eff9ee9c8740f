/*
 * Returns, on each call, the hosting activity's default ViewModel factory, so view models built
 * with it are scoped to that activity.
 */
package com.belvivik.android.store.devices.settings.w0001

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

// Used in activityViewModels() of UpdateFirmwareFragment
class ActivityViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
