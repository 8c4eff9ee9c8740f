/*
 * Represents one row of the device settings list, either a section header or a setting item. Each
 * row can also carry optional data such as firmware, device info, the SSID and a name. Whether an
 * update is available and the SD card sizes are computed from those fields each time they are
 * asked for.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection: SectionEntity<DeviceSetting> {

    /**
     * Header row with empty header text.
     */
    constructor() : super(true, "")
    /**
     * Item row wrapping a setting; isLast defaults to false.
     */
    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    var info: DeviceInfo? = null
    var isLast: Boolean = false
    var ssid: String? = null
    var name: String? = null
    var faceEnable: Boolean? = null

    /**
     * True only when both firmwares and both base versions are present and the current base
     * version compares lower than the latest; any missing value gives false.
     */
    fun getHasNewVersion(): Boolean {
        return if (firmware != null && latestFirmware != null) {
            val baseVersion = firmware!!.baseVersion
            val latestBaseVersion = latestFirmware!!.baseVersion
            return baseVersion != null && latestBaseVersion != null && baseVersion < latestBaseVersion
        } else {
            false
        }
    }

    fun getSdInfo(): SDInfo? {
        // Builds SD card sizes from info's totalSize and freeSize, or returns null when info is
        // not set.
        return if (info != null) SDInfo(info!!.totalSize, info!!.freeSize) else null
    }
}
