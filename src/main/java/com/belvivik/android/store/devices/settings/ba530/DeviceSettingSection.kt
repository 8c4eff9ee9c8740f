/*
 * Holds one settings row: the no-argument constructor makes a header with an empty title, and the
 * other wraps a DeviceSetting item. Mutable fields carry the device data that the adapter reads.
 */
package com.belvivik.android.store.devices.settings.ba530

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var info: DeviceInfo? = null
    var name: String? = null
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    var ssid: String? = null
    var isLast = false

    constructor() : super(true, "")
    constructor(data: DeviceSetting, last: Boolean = false) : super(data) {
        isLast = last
    }

    /**
     * False unless both versions exist and the current one compares lower.
     */
    val hasNewVersion: Boolean
        get() = firmware?.baseVersion?.let { version ->
            latestFirmware?.baseVersion?.let {
                version < it
            }
        } ?: false

    /**
     * Rebuilt on each read, and null when info is null.
     */
    val sdInfo: SDInfo?
        get() = info?.let {
            SDInfo(it.totalSize, it.freeSize)
        }
}
