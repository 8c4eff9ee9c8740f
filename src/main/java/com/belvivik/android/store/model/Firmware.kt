/*
 * Holds the firmware versions of a device's components, as Gson reads them from JSON, along with a
 * minimum version for each, and exposes every string as a parsed SemVer. The getters parse again
 * on every read, so a change to an underscore field shows at once. A null or unparsable string
 * reads as SemVer.zero(). Parcelize lets instances travel in Android bundles and intents.
 */
package com.belvivik.android.store.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvivik.common.SemVer
import kotlinx.parcelize.Parcelize

/**
 * Fields are nullable vars because Gson fills them by reflection and leaves any absent key null.
 * The minimum fields default to null, so an instance can be built from the five current versions
 * alone.
 */
@Parcelize
data class Firmware(
    @SerializedName("firmware_version") var _version: String?,
    @SerializedName("base_version") var _baseVersion: String?,
    @SerializedName("871_version") var _wifiVersion: String?,
    @SerializedName("t30_version") var _dspVersion: String?,
    @SerializedName("mc_version") var _mcuVersion: String?,
    @SerializedName("minimum_firmware_version") var _minimumVersion: String? = null,
    @SerializedName("minimum_base_version") var _minimumBaseVersion: String? = null,
    @SerializedName("minimum_871_version") var _minimumWifiVersion: String? = null,
    @SerializedName("minimum_t30_version") var _minimumDspVersion: String? = null,
    @SerializedName("minimum_mc_version") var _minimumMcuVersion: String? = null
) : Parcelable {
    /**
     * Firmware version
     */
    val version: SemVer
        get() = _version?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Base firmware version
     */
    val baseVersion: SemVer
        get() = _baseVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Wi-Fi firmware version
     */
    val wifiVersion: SemVer
        get() = _wifiVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * DSP firmware version
     */
    val dspVersion: SemVer
        get() = _dspVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * MCU firmware version
     */
    val mcuVersion: SemVer
        get() = _mcuVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Minimum firmware version
     */
    val minimumVersion: SemVer
        get() = _minimumVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Minimum version of base firmware
     */
    val minimumBaseVersion: SemVer
        get() = _minimumBaseVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Minimum version of wifi firmware
     */
    val minimumWifiVersion: SemVer
        get() = _minimumWifiVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Minimum version of dsp firmware
     */
    val minimumDspVersion: SemVer
        get() = _minimumDspVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Minimum version of mcu firmware
     */
    val minimumMcuVersion: SemVer
        get() = _minimumMcuVersion?.let { SemVer.parseOrNull(it) } ?: SemVer.zero()

    /**
     * Returns true when any one of the base, Wi-Fi, DSP or MCU versions is lower than the other's.
     * The overall version and the minimums take no part. With base 1.2.0 against 1.1.0 and Wi-Fi
     * 2.0.0 against 2.1.0 it returns true, so a.isLessThan(b) and b.isLessThan(a) can both hold.
     */
    fun isLessThan(other: Firmware) = baseVersion < other.baseVersion ||
        wifiVersion < other.wifiVersion ||
        dspVersion < other.dspVersion ||
        mcuVersion < other.mcuVersion
}
