/*
 * Models one row of a sectioned device settings list: a header or a setting item, carrying device
 * values that callers assign after construction and that the derived properties recompute on every
 * read.
 */
package com.belvivik.android.store.devices.settings.y0310

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var name: String? = null
    var info: DeviceInfo? = null
    var firmware: Firmware? = null
    var ssid: String? = null
    var latestFirmware: Firmware? = null
    var isLast = false

    internal constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    val sdInfo: SDInfo?
        get() {
            return info?.let { SDInfo(it.totalSize, it.freeSize) }
        }

    /**
     * True only when both versions exist and the current base version is lower; any missing
     * firmware gives false.
     */
    val hasNewVersion: Boolean
        get() {
            val currentVer = firmware?.baseVersion?.takeIf { current ->
                val latestVer = latestFirmware?.baseVersion
                latestVer != null && current < latestVer
            }
            return currentVer != null
        }
}
