/*
 * Maps a mode's numeric deviceKind to a DeviceType through DeviceType.fromInt each time deviceType
 * is read.
 */
@file:JvmName("DeviceModeBeanKt")

package com.belvivik.android.store.model.bean

import com.belvivik.android.store.model.DeviceType

val DeviceModeBean.deviceType
    get() = DeviceType.fromInt(deviceKind)
