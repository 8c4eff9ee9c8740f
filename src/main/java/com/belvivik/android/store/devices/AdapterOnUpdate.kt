package com.belvivik.android.store.devices

import com.belvivik.android.store.devices.settings.DeviceSettingsActivity
import com.belvivik.android.store.model.bean.Device

internal class AdapterOnUpdate(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        // Unlike the settings click, this opens settings even for a sleeping device.
        DeviceSettingsActivity.start(fragment.requireContext(), it.sn, true)
    }

    private val fragment = f
}
