/*
 * Supplies the hosting activity's view-model store on each call, so the fragment must be attached
 * then.
 */
package com.belvivik.android.store.devices.live.playback

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
