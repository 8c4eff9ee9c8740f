package com.belvivik.android.store.model

import androidx.annotation.Keep

import com.belvivik.common.SemVer

import lb.c_2

/**
 * Keep stops code shrinking from removing or renaming this class and its members. Nullable fields
 * may be absent; signal, battery, usbState, inversion, totalSize, freeSize and needFormat are
 * non-null.
 */
@Keep
data class DeviceInfo(
    var signal: Int,
    var battery: Int,
    @c_2("usb_state")
    var usbState: Int,
    @c_2("timezone")
    var timeZone: String?,
    @c_2("recording_mode")
    var recordingMode: Int?,
    @c_2("inversion")
    var inversion: Int,
    @c_2("ir_mode")
    var nightVisionMode: Int?,
    var wifi: String?,
    var volume: Int?,
    @c_2("watermark_mode")
    var watermarkMode: Int?,
    @c_2("total_size")
    val totalSize: Long,
    @c_2("free_size")
    val freeSize: Long,
    @c_2("base_version", alternate = ["version"])
    var baseVersion: SemVer?,
    @c_2("wifi_version")
    var wifiVersion: SemVer?,
    @c_2("t30_version")
    var dspVersion: SemVer?,
    @c_2("mc_version")
    var mcuVersion: SemVer?,
    var mac: String?,
    @c_2("time_format")
    var timeFormat: Int?,
    @c_2("live_channel")
    var liveChannel: Int?,
    @c_2("md_sense")
    var pirSensibility: Int?,
    @c_2("need_format")
    var needFormat: Int,
    var motion: Int?,
    var human: Int?,
    var pet: Int?,
    var vehicle: Int?,
    var tracking: Int?,
    @c_2("breath_light")
    var breathLight: Int?,
    @c_2("record_sound")
    var recordSound: Int?,
    @c_2("human_sensitivity")
    var humanSensibility: Int?,
    @c_2("motion_bulb_mode")
    var motionBulbMode: Int?,
    @c_2("human_bulb_mode")
    var humanBulbMode: Int?,
    @c_2("bulb_timer")
    var bulbTimer: Int?,
    @c_2("volume_detect")
    var volumeDetect: Int?,
    @c_2("vd_threshold")
    var vdThreshold: Int?,
    @c_2("htalarm_info")
    var alarmInfo: AlarmInfo?
) {
    // Only the exact value 1 counts as flipped; 0 and any other value read as not flipped.
    fun isScreenFlipped() = inversion == 1
}
