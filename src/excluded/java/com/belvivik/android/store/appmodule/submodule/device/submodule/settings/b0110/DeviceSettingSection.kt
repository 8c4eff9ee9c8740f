/*
 * Models one row of a sectioned settings list. The no-argument constructor makes a header with an
 * empty title, and the other wraps a DeviceSetting. Mutable fields carry time zone, name, firmware
 * and SD card data for the row to show.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {

    constructor() : super(true, "")

    /**
     * Only the data constructor sets this, so headers always keep false.
     */
    var isLast = false

    constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
        this.isLast = isLast
    }


    var timeZone: String? = null
    var name: String? = null

    var firmware: Firmware? = null
    var latestFirmware: Firmware? = null
    var sdInfo: SDInfo? = null


    /**
     * True only when both baseVersion values are present and the current one is lower. For
     * example, 3 against 5 gives true, 5 against 5 gives false, and any null gives false.
     */
    val hasNewVersion: Boolean
        get() {
            val fw = firmware
            val fwInt = fw?.baseVersion
            val latestFwInt = latestFirmware?.baseVersion
            return fwInt != null && latestFwInt != null && fwInt < latestFwInt
        }
}
