/*
 * Handles a device settings click by branching on the device's sleep state.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.devices.settings.DeviceSettingsActivity
import com.belvivik.android.store.model.bean.Device

internal class AdapterOnSettings(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        // A sleeping device gets the prompt to turn sleep mode off, and the settings screen opens
        // for it.sn only when the device is awake.
        if (it.isSleep) {
            fragment.showOffSleepMode(it)
        } else {
            DeviceSettingsActivity.start(fragment.requireContext(), it.sn)
        }
    }

    private val fragment = f
}
