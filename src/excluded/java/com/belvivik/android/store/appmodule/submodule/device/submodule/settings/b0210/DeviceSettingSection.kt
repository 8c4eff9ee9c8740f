/*
 * Holds the data for one entry of a sectioned device-settings list. The no-argument constructor
 * makes a header entry, and the other wraps a DeviceSetting item and marks whether it is the last
 * one. The nullable fields carry extra details for the list, and hasNewVersion compares the
 * installed and latest firmware.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

internal class DeviceSettingSection : SectionEntity<DeviceSetting> {
  var name: String? = null
  var firmware: Firmware? = null
  var latestFirmware: Firmware? = null
  var sdInfo: SDInfo? = null
  var timeZone: String? = null
  var isLast: Boolean = false

  val hasNewVersion: Boolean
    get() {
      val version = firmware?.baseVersion
      val latestVersion = latestFirmware?.baseVersion

      // False whenever either firmware or its base version is missing; true only when the
      // installed base version sorts strictly below the latest.
      return version != null && latestVersion != null && version < latestVersion
    }

  constructor() : super(true, "")
  constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
    this.isLast = isLast
  }
}
