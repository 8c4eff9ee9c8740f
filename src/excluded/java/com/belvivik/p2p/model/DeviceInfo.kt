/*
 * Holds a snapshot of device status that Gson fills from JSON. @SerializedName maps JSON keys that
 * differ from the property names, for example "mdinfo" to pirInfo and "ir_mode" to
 * nightVisionMode. Most properties are nullable so that missing keys can be represented. The @Keep
 * annotation stops code shrinking from renaming or removing the fields Gson reads reflectively.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceInfo(
    var signal: Int,
    var battery: Int,
    @SerializedName(value = "usb_state")
    var usbState: Int,
    @SerializedName(value = "timezone")
    var timeZone: String?,
    @SerializedName(value = "recording_mode")
    var recordingMode: Int?,
    /**
     * 1 represents "flipped"
     */
    @SerializedName(value = "inversion")
    var inversion: Int,
    @SerializedName(value = "ir_mode")
    var nightVisionMode: Int?,
    var wifi: String?,
    var volume: Int?,
    @SerializedName(value = "mdinfo")
    var pirInfo: PIRInfo?,
    @SerializedName(value = "total_size")
    val totalSize: Long,
    @SerializedName(value = "free_size")
    val freeSize: Long,
    @SerializedName(value = "base_version")
    var baseVersion: String?,
    @SerializedName(value = "wifi_version")
    var wifiVersion: String?,
    @SerializedName(value = "t30_version")
    var dspVersion: String?,
    @SerializedName(value = "mc_version")
    var mcuVersion: String?
) {

    /**
     * The result is true only when inversion is exactly 1. Every other value, such as 0 or 2,
     * counts as not flipped.
     */
    fun isScreenFlipped(): Boolean {
        return inversion == 1
    }

}
