/*
 * Lazily supplies the hosting activity's default ViewModel factory, so a fragment can create view
 * models with its activity's factory.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
    private val thisActivityViewModels: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // requireActivity throws if the fragment is not attached.
        return thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
    }
}
