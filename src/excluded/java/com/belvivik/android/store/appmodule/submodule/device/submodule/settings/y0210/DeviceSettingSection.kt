/*
 * Describes one row of a sectioned device-settings list, either a header row or a row wrapping a
 * DeviceSetting. It also carries extra display state and the firmware data used to decide whether
 * an update is offered.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {

    var name: String? = null

    var isLast: Boolean = false

    var recordingDuration: Int? = null

    var firmware: Firmware? = null

    var latestFirmware: Firmware? = null

    /**
     * This is false when either firmware is unset. Otherwise it defers to isLessThan with the
     * current firmware first.
     */
    val hasNewVersion: Boolean
        get() {
            val firmware = this.firmware ?: return false
            val latestFirmware = this.latestFirmware ?: return false
            return isLessThan(firmware, latestFirmware)
        }

    /**
     * This returns true if any one of the three versions is lower, with each compared on its own.
     * For example, wifi 3 against 2 with dsp 1 against 2 still gives true.
     */
    fun isLessThan(firmware: Firmware, other: Firmware)
            = firmware.wifiVersion < other.wifiVersion

            || firmware.dspVersion < other.dspVersion

            || firmware.mcuVersion < other.mcuVersion

    /**
     * This builds a header row with an empty header.
     */
    constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

}
