/*
 * Device click callback that passes the clicked device to the fragment's live-view navigation.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class AdapterOnLiveView(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        fragment.toLiveView(it)
    }

    private val fragment = f
}
