/*
 * Represents one entry of a sectioned device-settings list, either a header or a DeviceSetting
 * item, and carries mutable display values such as SSID, name, time zone, recording duration, SD
 * info and firmware versions.
 */
package com.belvivik.android.store.devices.settings.w0001

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection :
    SectionEntity<DeviceSetting> {

    /**
     * Header entry: passes true as the isHeader flag to SectionEntity.
     */
    constructor() : super(true, "")

    var isLast: Boolean = false
    var ssid: String? = null

    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null

    /**
     * False when either firmware is unknown; otherwise the comparison is left to
     * Firmware.isLessThan.
     */
    val hasNewVersion: Boolean
        get() {
            val currentVersion = this.firmware ?: return false
            val latestVersion = this.latestFirmware ?: return false
            return currentVersion.isLessThan(latestVersion)
        }

    var name: String? = null
    var timeZone: String? = null
    var recordingDuration: Int? = null
    var sdInfo: SDInfo? = null

    constructor(
        data: DeviceSetting,
        isLast: Boolean = false
    ) : super(data) {
        this.isLast = isLast
    }
}
