/*
 * Holds one status snapshot of a device, filled from JSON by Gson reflection: each @SerializedName
 * ties a property to its JSON key, and base version also accepts the key "version" as an
 * alternate. Nullable types mark values the code lets be absent or null, such as firmware
 * versions, sensor settings and alarm info. The class reads image flip state through a helper
 * instead of the raw integer.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

import com.belvivik.common.SemVer

import com.google.gson.annotations.SerializedName

@Keep
data class DeviceInfo(
    var signal: Int,
    var battery: Int,
    @SerializedName("usb_state")
    var usbState: Int,
    @SerializedName("timezone")
    var timeZone: String?,
    @SerializedName("recording_mode")
    var recordingMode: Int?,
    @SerializedName("inversion")
    var inversion: Int,
    @SerializedName("ir_mode")
    var nightVisionMode: Int?,
    var wifi: String?,
    var volume: Int?,
    @SerializedName("watermark_mode")
    var watermarkMode: Int?,
    @SerializedName("total_size")
    val totalSize: Long,
    @SerializedName("free_size")
    val freeSize: Long,
    @SerializedName("base_version", alternate = ["version"])
    var baseVersion: SemVer?,
    @SerializedName("wifi_version")
    var wifiVersion: SemVer?,
    @SerializedName("t30_version")
    var dspVersion: SemVer?,
    @SerializedName("mc_version")
    var mcuVersion: SemVer?,
    var mac: String?,
    @SerializedName("time_format")
    var timeFormat: Int?,
    @SerializedName("live_channel")
    var liveChannel: Int?,
    @SerializedName("md_sense")
    var pirSensibility: Int?,
    @SerializedName("need_format")
    var needFormat: Int,
    var motion: Int?,
    var human: Int?,
    var pet: Int?,
    var vehicle: Int?,
    var tracking: Int?,
    @SerializedName("breath_light")
    var breathLight: Int?,
    @SerializedName("record_sound")
    var recordSound: Int?,
    @SerializedName("human_sensitivity")
    var humanSensibility: Int?,
    @SerializedName("motion_bulb_mode")
    var motionBulbMode: Int?,
    @SerializedName("human_bulb_mode")
    var humanBulbMode: Int?,
    @SerializedName("bulb_timer")
    var bulbTimer: Int?,
    @SerializedName("volume_detect")
    var volumeDetect: Int?,
    @SerializedName("vd_threshold")
    var vdThreshold: Int?,
    @SerializedName("htalarm_info")
    var alarmInfo: AlarmInfo?
) {
    // The screen counts as flipped only when inversion is exactly 1, so values such as 0 or 2 both
    // return false.
    fun isScreenFlipped() = inversion == 1
}
