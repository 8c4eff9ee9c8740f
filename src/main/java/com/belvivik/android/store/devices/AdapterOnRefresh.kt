/*
 * Device callback that ignores which device was clicked and reloads the fragment's whole device
 * list.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class AdapterOnRefresh(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        fragment.fetchDeviceList()
    }

    private val fragment = f
}
