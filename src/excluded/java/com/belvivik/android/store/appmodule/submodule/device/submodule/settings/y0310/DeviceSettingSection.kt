/*
 * Holds one row of a sectioned device settings list, either a header or an item wrapping a
 * DeviceSetting. The list fills in the mutable fields, and the derived properties read from them.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var info: DeviceInfo? = null
    var name: String? = null
    var ssid: String? = null
    var isLast: Boolean = false
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    /**
     * Null when info is null; otherwise built from the total and free sizes in info.
     */
    val sdInfo get() = info?.run { SDInfo(totalSize, freeSize) }

    val hasNewVersion: Boolean
        get() {
            val currentVersion = this.firmware?.baseVersion
            val latestVersion = this.latestFirmware?.baseVersion
            return when {
                // False unless both versions are known; otherwise true only when the current base
                // version sorts strictly below the latest.
                currentVersion != null && latestVersion != null -> currentVersion < latestVersion
                else -> false
            }
        }

    /**
     * Header row with an empty title; the data constructor makes an item row.
     */
    constructor() : super(true, "")
    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }
}
