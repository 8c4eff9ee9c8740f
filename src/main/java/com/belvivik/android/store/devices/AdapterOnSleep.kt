/*
 * Sleep callback that acts only on a sleeping device by offering to turn sleep mode off; awake
 * devices are ignored.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.bean.Device

internal class AdapterOnSleep(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        if (it.isSleep) {
            fragment.showOffSleepMode(it)
        }
    }

    private val fragment = f
}
