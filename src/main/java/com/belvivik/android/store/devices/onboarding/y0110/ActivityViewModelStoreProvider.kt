/*
 * Supplies the host activity's ViewModelStore when invoked, so view models kept there outlive the
 * fragment; it throws if the fragment is unattached.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(val fragment: Fragment) : (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
