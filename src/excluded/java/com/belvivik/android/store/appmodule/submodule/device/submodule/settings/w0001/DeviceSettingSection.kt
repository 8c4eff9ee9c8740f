/*
 * Holds one row of a sectioned device-settings list: either a header entry or an item wrapping a
 * DeviceSetting, along with optional device details that the row may show.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import com.chad.library.adapter.base.entity.SectionEntity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.SDInfo
import com.belvivik.android.store.model.bean.DeviceSetting

class DeviceSettingSection : SectionEntity<DeviceSetting> {

  /**
   * False when either firmware is unknown; otherwise true only if the current firmware compares
   * lower than the latest one.
   */
  val hasNewVersion: Boolean
    get() {
      val firmware = firmware ?: return false
      val latestFirmware = latestFirmware ?: return false
      return firmware.isLessThan(latestFirmware)
    }

  constructor() : super(true, "") {

  }

  constructor(data: DeviceSetting, isLast: Boolean = false) : super(data) {
    this.isLast = isLast
  }

  var ssid: String? = null
  var timeZone: String? = null
  var firmware: Firmware? = null
  var latestFirmware: Firmware? = null
  var sdInfo: SDInfo? = null
  var recordingDuration: Int? = null
  var name: String? = null
  var isLast: Boolean = false
}
