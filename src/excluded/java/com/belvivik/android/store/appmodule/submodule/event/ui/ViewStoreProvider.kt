/*
 * Supplies the host activity's view model store, so view models built with it are shared across
 * that activity.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ViewStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }

}
