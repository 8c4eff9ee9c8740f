/*
 * Wraps a DeviceSetting as a list section entry, carrying a display name and current and latest
 * firmware for comparison.
 */
package com.belvivik.android.store.devices.settings.b0110

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {
    var isLast = false
    var name: String? = null
    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null

    /**
     * Builds a header entry, which carries no setting data.
     */
    constructor() : super(true, "")
    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }
    
    val hasNewVersion: Boolean
        get() {
            val currentBase = firmware?.baseVersion
            val latestBase = latestFirmware?.baseVersion
            // False if either firmware or its base version is null; true only when the current
            // base sorts strictly below the latest one.
            return currentBase != null && latestBase != null && currentBase < latestBase
        }
}
