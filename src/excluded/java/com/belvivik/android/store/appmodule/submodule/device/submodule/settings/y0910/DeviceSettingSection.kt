/*
 * Wraps a device setting for a sectioned list, carrying firmware, device info, name, SSID and face
 * flag for display, and derives an update flag and SD card info from them.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting>{

    /**
     * Builds a section header entry with an empty title.
     */
    constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    // 是否是 section 的最后一条
    var isLast = false

    // 固件版本
    var firmware: Firmware? = null

    // 最新的固件版本
    var latestFirmware: Firmware? = null

    var info: DeviceInfo? = null

    var name: String? = null

    var ssid: String? = null

    var faceEnable: Boolean? = null

    // 是否有新版本
    val hasNewVersion
        get(): Boolean {
            val baseVersion = firmware?.baseVersion
            val latestBaseVersion = latestFirmware?.baseVersion
            // False unless both base versions are known and the current one is lower.
            return baseVersion != null && latestBaseVersion != null && baseVersion < latestBaseVersion
        }

    // SD 卡信息
    val sdInfo
        get(): SDInfo? {
            // Null when device info is absent.
            return info?.let {
                SDInfo(it.totalSize, it.freeSize)
            }
        }

}
