/*
 * Models one row of a sectioned device settings list. The no-argument constructor makes a header
 * row by passing true and an empty header to SectionEntity, and the other constructor makes an
 * item row that wraps a DeviceSetting. Optional firmware and device info are set as fields, and
 * the getters derive values from them.
 */
package com.belvivik.android.store.devices.settings.y0110

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {

    var name: String? = null

    var isLast: Boolean = false

    var firmware: Firmware? = null

    var latestFirmware: Firmware? = null

    var info: DeviceInfo? = null

    var faceEnable: Boolean? = null

    constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    /**
     * Returns true only when both baseVersion values are known and the installed one compares
     * lower. If either firmware or its version is null, the result is false.
     */
    fun getHasNewVersion(): Boolean {
        val baseVersion = firmware?.baseVersion
        val latestBaseVersion = latestFirmware?.baseVersion
        if (baseVersion != null && latestBaseVersion != null) {
            return baseVersion < latestBaseVersion
        }
        return false
    }

    /**
     * Null when info is unset. Otherwise a new SDInfo is built from the info's totalSize and
     * freeSize on each call.
     */
    fun getSdInfo(): SDInfo? {
        return info?.let { SDInfo(it.totalSize, it.freeSize) }
    }
}
