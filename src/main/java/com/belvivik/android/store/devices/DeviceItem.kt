/*
 * Wraps a Device so the multi-type list adapter can choose a row layout from the device's type
 * value.
 */
package com.belvivik.android.store.devices

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvivik.android.store.model.bean.Device

class DeviceItem(val device: Device) :
  MultiItemEntity {
  override fun getItemType(): Int = device.type.value
}
