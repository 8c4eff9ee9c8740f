/*
 * Returns the given fragment itself, so the fragment can serve as a lazily supplied owner.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(
    private val thisViewModels: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
