/*
 * Returns the host activity's view model store on each call, so view models resolved through it
 * are scoped to the activity.
 */
package com.belvivik.android.store.devices.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreGetter(private val fragment: Fragment) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
