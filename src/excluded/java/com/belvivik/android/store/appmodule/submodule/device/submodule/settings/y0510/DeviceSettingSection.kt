/*
 * Models one row of a sectioned settings list: the no-argument constructor makes a header, and the
 * other wraps a DeviceSetting. It also carries optional device details and derives storage info
 * and an update flag from them.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {

    var name: String? = null
    var info: DeviceInfo? = null
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    var ssid: String? = null

    var isLast = false

    constructor() : super(true, "")

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }

    /**
     * A new SDInfo is built from the total and free sizes on each read, and it is null when no
     * info is set.
     */
    val sdInfo: SDInfo?
        get() = info?.let { SDInfo(it.totalSize, it.freeSize) }

    val hasNewVersion: Boolean
        get() {
            // Returns false when either firmware or its base version is missing; otherwise the
            // installed and latest base versions are compared with <.
            val thisVersion = firmware?.baseVersion ?: return false
            val storeVersion = latestFirmware?.baseVersion ?: return false
            return thisVersion < storeVersion
        }
}
