/*
 * Describes a firmware release as version strings: one for the whole package, one each for the
 * base, wifi, DSP and MCU components, and optional minimum versions for each. Gson maps JSON keys
 * such as "871_version" and "t30_version" onto these properties. Each parsed* property turns its
 * string into a Version through VersionParser every time it is read, and falls back to a zero
 * version when the string is null. isOlderThan uses four of those parsed values. The class is
 * Parcelable, and writeToParcel and ParcelCreator must move the ten strings in the same order.
 */
package com.belvivik.p2p.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import parsing.VersionParser
import versioning.Version

class Firmware(
    @SerializedName(value = "firmware_version") var firmwareVersion: String?,
    @SerializedName(value = "base_version") var baseVersion: String?,
    @SerializedName(value = "871_version") var wifiVersion: String?,
    @SerializedName(value = "t30_version") var dspVersion: String?,
    @SerializedName(value = "mc_version") var mcuVersion: String?,
    @SerializedName(value = "minimum_firmware_version") var minimumVersion: String? = null,
    @SerializedName(value = "minimum_base_version") var minimumBaseVersion: String? = null,
    @SerializedName(value = "minimum_871_version") var minimumWifiVersion: String? = null,
    @SerializedName(value = "minimum_t30_version") var minimumDspVersion: String? = null,
    @SerializedName(value = "minimum_mc_version") var minimumMcuVersion: String? = null
) : Parcelable {
    /**
     * Returns true as soon as any one of the four component versions is lower than the other
     * firmware's, even if the rest are higher. For example, base 2 against 1 with wifi 1 against 2
     * gives true. Neither firmwareVersion nor the minimum versions take part in this comparison. A
     * null component is compared as the zero version.
     */
    fun isOlderThan(firmware: Firmware): Boolean {
        return parsedBaseVersion < firmware.parsedBaseVersion ||
                parsedWifiVersion < firmware.parsedWifiVersion ||
                parsedDspVersion < firmware.parsedDspVersion ||
                parsedMcuVersion < firmware.parsedMcuVersion
    }

    /**
     * This getter is recomputed on every read and never cached. A null string yields
     * VersionParser.zero instead of being parsed.
     */
    val parsedBaseVersion: Version
        get() = baseVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedDspVersion: Version
        get() = dspVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedMcuVersion: Version
        get() = mcuVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedMinimumBaseVersion: Version
        get() = minimumBaseVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedMinimumDspVersion: Version
        get() = minimumDspVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedMinimumMcuVersion: Version
        get() = minimumMcuVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedMinimumWifiVersion: Version
        get() = minimumWifiVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    /**
     * Built the same way as the component versions, but isOlderThan does not read it.
     */
    val parsedFirmwareVersion: Version
        get() = firmwareVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    val parsedWifiVersion: Version
        get() = wifiVersion?.let {
            VersionParser.parse(Version.scheme, it)
        } ?: VersionParser.zero(Version.scheme)

    /**
     * Returning 0 declares that no special objects such as file descriptors are flattened into the
     * parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the ten strings in constructor order, and createFromParcel reads them back in exactly
     * this order. Adding, removing or reordering a property means changing both methods together,
     * or values will land in the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(firmwareVersion)
        out.writeString(baseVersion)
        out.writeString(wifiVersion)
        out.writeString(dspVersion)
        out.writeString(mcuVersion)
        out.writeString(minimumVersion)
        out.writeString(minimumBaseVersion)
        out.writeString(minimumWifiVersion)
        out.writeString(minimumDspVersion)
        out.writeString(minimumMcuVersion)
    }

    /**
     * Compares the ten raw strings rather than the parsed versions. Two nulls in the same field
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Firmware) return false

        if (firmwareVersion != other.firmwareVersion) return false
        if (baseVersion != other.baseVersion) return false
        if (wifiVersion != other.wifiVersion) return false
        if (dspVersion != other.dspVersion) return false
        if (mcuVersion != other.mcuVersion) return false
        if (minimumVersion != other.minimumVersion) return false
        if (minimumBaseVersion != other.minimumBaseVersion) return false
        if (minimumWifiVersion != other.minimumWifiVersion) return false
        if (minimumDspVersion != other.minimumDspVersion) return false
        if (minimumMcuVersion != other.minimumMcuVersion) return false

        return true
    }

    /**
     * Hashes the same ten fields that equals compares, multiplying by 31 at each step and counting
     * null as 0, so equal objects hash alike. For example, with only firmwareVersion set, the
     * result is that string's hash times 31 to the ninth power, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = firmwareVersion?.hashCode() ?: 0
        result = 31 * result + (baseVersion?.hashCode() ?: 0)
        result = 31 * result + (wifiVersion?.hashCode() ?: 0)
        result = 31 * result + (dspVersion?.hashCode() ?: 0)
        result = 31 * result + (mcuVersion?.hashCode() ?: 0)
        result = 31 * result + (minimumVersion?.hashCode() ?: 0)
        result = 31 * result + (minimumBaseVersion?.hashCode() ?: 0)
        result = 31 * result + (minimumWifiVersion?.hashCode() ?: 0)
        result = 31 * result + (minimumDspVersion?.hashCode() ?: 0)
        result = 31 * result + (minimumMcuVersion?.hashCode() ?: 0)
        return result
    }

    /**
     * String concatenation prints any null field as "null".
     */
    override fun toString(): String {
        return "Firmware(_version=" + firmwareVersion + ", _baseVersion=" + baseVersion +
                ", _wifiVersion=" + wifiVersion + ", _dspVersion=" + dspVersion +
                ", _mcuVersion=" + mcuVersion + ", _minimumVersion=" + minimumVersion +
                ", _minimumBaseVersion=" + minimumBaseVersion +
                ", _minimumWifiVersion=" + minimumWifiVersion +
                ", _minimumDspVersion=" + minimumDspVersion +
                ", _minimumMcuVersion=" + minimumMcuVersion + ")"
    }

    companion object {

        /**
         * Rebuilds a Firmware from a parcel. Each readString may return null, which passes
         * straight into the nullable properties.
         */
        private class ParcelCreator : Parcelable.Creator<Firmware> {
            override fun createFromParcel(parcel: Parcel): Firmware {
                return Firmware(
                    firmwareVersion = parcel.readString(),
                    baseVersion = parcel.readString(),
                    wifiVersion = parcel.readString(),
                    dspVersion = parcel.readString(),
                    mcuVersion = parcel.readString(),
                    minimumVersion = parcel.readString(),
                    minimumBaseVersion = parcel.readString(),
                    minimumWifiVersion = parcel.readString(),
                    minimumDspVersion = parcel.readString(),
                    minimumMcuVersion = parcel.readString()
                )
            }

            /**
             * Returns an all-null array of the requested size, which the framework then fills.
             */
            override fun newArray(size: Int): Array<Firmware?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Firmware> = ParcelCreator()
    }
}
