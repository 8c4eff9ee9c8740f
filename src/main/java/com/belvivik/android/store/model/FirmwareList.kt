/*
 * Maps a JSON object of per-model firmware entries onto one Firmware property per key, read by
 * Gson.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName

/**
 * The properties are non-null in type, but Gson skips Kotlin null checks, so a key missing from
 * the JSON leaves its property null at runtime.
 */
data class FirmwareList(
    @SerializedName("doorbell") val w0001: Firmware,
    @SerializedName("Y0310") val y0310: Firmware,
    @SerializedName("B0210") val b0210: Firmware,
    @SerializedName("Y0410") val y0410: Firmware,
    @SerializedName("Y0420") val y0420: Firmware,
    @SerializedName("Y0510") val y0510: Firmware,
    @SerializedName("Y0210") val y0210: Firmware,
    @SerializedName("Y0110") val y0110: Firmware,
    @SerializedName("B0110") val b0110: Firmware,
    @SerializedName("Y0910") val y0910: Firmware,
    @SerializedName("BA530") val ba530: Firmware,
    @SerializedName("BA531") val ba531: Firmware,
    @SerializedName("BA540") val ba540: Firmware
)
