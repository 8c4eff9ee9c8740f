/*
 * Supplies a ViewModel factory taken from the fragment's host activity when invoked, so
 * requireActivity throws if the fragment is not attached then.
 */
package com.belvivik.android.store.devices.live

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryGetter(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
