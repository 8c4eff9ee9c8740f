/*
 * Device click callback that forwards the clicked device to the fragment's help-page navigation.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class AdapterOnHelp(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        fragment.toHelpPage(it)
    }

    private val fragment = f
}
