/*
 * Holds one row of the settings list. The no-argument constructor makes a header with empty text;
 * the other constructor makes a DeviceSetting entry that carries the values the adapters show for
 * it.
 */
package com.belvivik.android.store.devices.settings.y0210

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var isLast = false
    var recordingDuration: Int? = null
    var name: String? = null
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null

    constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    val hasNewVersion: Boolean
        get() {
            // Without both the installed and the latest firmware, no update badge is shown.
            val firmware = firmware ?: return false
            val newFirmware = latestFirmware ?: return false
            return isLessThan(firmware, newFirmware)
        }

    // true when any of the wifi, dsp or mcu versions of firmware is older than in other
    fun isLessThan(firmware: Firmware, other: Firmware): Boolean {
        // Each part is compared on its own, so a newer wifi version with an older dsp version
        // still counts as an update.
        return firmware.wifiVersion.compareTo(other.wifiVersion) < 0
                || firmware.dspVersion.compareTo(other.dspVersion) < 0
                || firmware.mcuVersion.compareTo(other.mcuVersion) < 0
    }
}
