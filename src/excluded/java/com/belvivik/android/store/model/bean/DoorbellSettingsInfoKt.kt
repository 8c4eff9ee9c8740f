/*
 * Gives doorbell settings a display name: the stored name if not blank, else a label chosen by the
 * category of the DeviceManager device with the same serial, with the shared label when nothing
 * matches.
 */
@file:JvmName("DoorbellSettingsInfoKt")

package com.belvivik.android.store.model.bean

import manager.DeviceManager

val DoorbellSettingsInfo.deviceName: String
    get() =
        deviceName?.takeIf(String::isNotBlank)
            ?: when (DeviceManager.devices().firstOrNull { it.sn == deviceSn }?.category) {
                "owned" -> "Smart doorbell"
                "shared" -> "Shard doorbell"
                else -> "Shard doorbell"
            }
