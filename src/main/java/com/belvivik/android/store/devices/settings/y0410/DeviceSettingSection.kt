/*
 * Models one row of a sectioned settings list for this device model, holding the values the
 * adapter shows and a firmware comparison that flags an available update.
 */
package com.belvivik.android.store.devices.settings.y0410

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var name: String? = null
    var recordingDuration: Int? = null
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    var isLast = false

    internal constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    val hasNewVersion: Boolean
        get() {
            val currentFW = firmware ?: return false
            val latestFW = latestFirmware ?: return false
            return isLessThan(currentFW, latestFW)
        }

    /**
     * True when any one component is lower, e.g. wifi 2 against 3 gives true even if the dsp
     * version is higher.
     */
    fun isLessThan(firmware: Firmware, other: Firmware): Boolean {
        return (firmware.wifiVersion < other.wifiVersion ||
                firmware.dspVersion < other.dspVersion ||
                firmware.mcuVersion < other.mcuVersion)
    }
}
