/*
 * Maps a record's kind number to a DeviceType, or null.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.model.DeviceType

fun DeviceRecordBean.getDeviceType(): DeviceType? {
    return DeviceType.fromInt(kind)
}
