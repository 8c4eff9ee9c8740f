/*
 * Wraps a DeviceSetting as a row of a sectioned list, or makes a header entry when built with no
 * arguments. It also holds display fields and the installed and latest firmware, which
 * hasNewVersion compares.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {
    constructor(): super(true, "")
    constructor(data: DeviceSetting, isLast: Boolean = false): super(data) {
        this.isLast = isLast
    }

    var isLast = false

    var name: String? = null

    var recordingDuration: Int? = null

    var firmware: Firmware? = null

    var latestFirmware: Firmware? = null

    /**
     * True only when both firmware values are set and isLessThan reports the installed one as
     * behind.
     */
    val hasNewVersion: Boolean
        get() {
            firmware?.let { f ->
                latestFirmware?.let { lf ->
                    return isLessThan(f, lf)
                }
            }

            return false
        }

    /**
     * True if any one of the three versions is lower, whatever the others are: dsp 5 vs 4 with mcu
     * 1 vs 2 still gives true.
     */
    fun isLessThan(firmware: Firmware, other: Firmware) =
        firmware.wifiVersion < other.wifiVersion ||
                firmware.dspVersion < other.dspVersion ||
                firmware.mcuVersion < other.mcuVersion
}
