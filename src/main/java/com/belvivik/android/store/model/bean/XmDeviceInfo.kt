/*
 * Holds device information that Gson fills from JSON, with the SerializedName keys mapped onto the
 * properties, and combines the four optional component versions into one version string.
 * versionCompute can index 0 to 2 without checks because getSplitArray always returns three
 * numbers. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order.
 * The camera list is stored as a count, followed by each element's own parcel form.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class XmDeviceInfo(
        val result: String,
        @SerializedName("hardver")
        val hardVer: String,
        @SerializedName("dspsoftver")
        val dspSoftVer: String?,
        @SerializedName("wifisoftver")
        val wifiSoftVer: String?,
        @SerializedName("mcusoftver")
        val mcuSoftVer: String?,
        @SerializedName("softver")
        val softVer: String?,
        @SerializedName("language")
        val language: String,
        @SerializedName("sdstatus")
        val sdStatus: String,
        @SerializedName("signal")
        val signal: Int,
        @SerializedName("cameralist")
        val cameraList: List<CameraBeen>
) : Parcelable {
    // Splits a dotted version into three numbers; missing or malformed versions give 0.0.0
    private fun getSplitArray(version: String?): List<Int> {
        // Null or empty input gives three zeros without splitting, so the result always has size
        // 3.
        return if (version == null || version.isEmpty()) {
            Array(3) { 0 }.toList()
        } else {
            version.split(".").map {
                // A part that is not a number becomes 0, so "1.x.3" gives 1, 0, 3.
                try {
                    it.toInt()
                } catch (e: Exception) {
                    0
                }
            }.let {
                if (it.size != 3) {
                    Array(3) { 0 }.toList()
                } else {
                    it
                }
            }
        }
    }

    // Adds the parts of all four component versions place by place
    fun versionCompute(): String {
        val dspSoftVerInt = getSplitArray(dspSoftVer)
        val wifiSoftVerInt = getSplitArray(wifiSoftVer)
        val mcuSoftVerInt = getSplitArray(mcuSoftVer)
        val softVerInt = getSplitArray(softVer)
        // For example, dsp "1.2.3", wifi "0.1.0", mcu null and soft "2.0.10" sum to "3.3.13".
        // Places are not carried over, so a place can exceed 9.
        return "${dspSoftVerInt[0] + wifiSoftVerInt[0] + mcuSoftVerInt[0] + softVerInt[0]}."
                .plus("${dspSoftVerInt[1] + wifiSoftVerInt[1] + mcuSoftVerInt[1] + softVerInt[1]}.")
                .plus("${dspSoftVerInt[2] + wifiSoftVerInt[2] + mcuSoftVerInt[2] + softVerInt[2]}")
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where the Android framework
         * looks for a Parcelable's creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<XmDeviceInfo> {
            override fun newArray(size: Int): Array<XmDeviceInfo?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): XmDeviceInfo {
                // The !! relies on writeToParcel having stored non-null values for these four
                // fields; a null read here throws NullPointerException.
                val result = parcel.readString()!!
                val hardVer = parcel.readString()!!
                val dspSoftVer = parcel.readString()
                val wifiSoftVer = parcel.readString()
                val mcuSoftVer = parcel.readString()
                val softVer = parcel.readString()
                val language = parcel.readString()!!
                val sdStatus = parcel.readString()!!
                val signal = parcel.readInt()
                val cameraList = mutableListOf<CameraBeen>().apply {
                    // The count written by writeToParcel gives the number of CameraBeen entries
                    // that follow.
                    repeat(parcel.readInt()) {
                        add(CameraBeen.CREATOR.createFromParcel(parcel))
                    }
                }
                return XmDeviceInfo(
                        result,
                        hardVer,
                        dspSoftVer,
                        wifiSoftVer,
                        mcuSoftVer,
                        softVer,
                        language,
                        sdStatus,
                        signal,
                        cameraList)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must match the read order in createFromParcel.
        dest.writeString(result)
        dest.writeString(hardVer)
        dest.writeString(dspSoftVer)
        dest.writeString(wifiSoftVer)
        dest.writeString(mcuSoftVer)
        dest.writeString(softVer)
        dest.writeString(language)
        dest.writeString(sdStatus)
        dest.writeInt(signal)
        with(dest) {
            writeInt(cameraList.size)
            cameraList.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }
}
