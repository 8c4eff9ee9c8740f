/*
 * Wraps a DeviceSetting as a row of a sectioned list, or builds a header row. It carries optional
 * firmware, SD card, name and time zone data, and reports whether newer firmware exists.
 */
package com.belvivik.android.store.devices.settings.b0210

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    var sdInfo: SDInfo? = null
    var name: String? = null
    var timeZone: String? = null

    /**
     * Defaults to false; only the data constructor sets it.
     */
    var isLast: Boolean = false

    /**
     * Builds a header entry with no DeviceSetting attached.
     */
    constructor() : super(true, "")
    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    /**
     * False unless both firmwares have a baseVersion and the installed one compares lower; equal
     * versions give false.
     */
    val hasNewVersion: Boolean
        get() {
            val currentVer = firmware?.baseVersion
            val latestVer = latestFirmware?.baseVersion
            return currentVer != null && latestVer != null && currentVer < latestVer
        }

}
