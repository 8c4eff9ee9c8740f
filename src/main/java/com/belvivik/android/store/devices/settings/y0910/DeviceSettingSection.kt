/*
 * Holds one row of this settings list: the no-argument constructor makes a header, the other wraps
 * a DeviceSetting, and the adapter reads info, name, firmware and faceEnable from it.
 */
package com.belvivik.android.store.devices.settings.y0910

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {

    constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    var isLast = false

    var info: DeviceInfo? = null

    var name: String? = null

    var firmware: Firmware? = null

    var latestFirmware: Firmware? = null

    /**
     * Null means unknown; the adapter then leaves the facial subtitle empty.
     */
    var faceEnable: Boolean? = null

    /**
     * @return
     * true:need update
     * false:updated
     */
    val hasNewVersion: Boolean
        get() = firmware?.baseVersion?.let { local ->
            latestFirmware?.baseVersion?.let { latest ->
                local < latest
            }
        } ?: false

    /**
     * A new SDInfo per read, built from info's total and free sizes; null without info.
     */
    val sdInfo: SDInfo?
        get() = info?.let { info -> SDInfo(info.totalSize, info.freeSize) }

}
