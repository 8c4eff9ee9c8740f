/*
 * Supplies the host activity's default view model factory; requireActivity throws if the fragment
 * is not attached to an activity.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ViewModelFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}
