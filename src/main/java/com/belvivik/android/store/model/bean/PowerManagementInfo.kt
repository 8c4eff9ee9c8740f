/*
 * Carries one power-management record whose JSON keys Gson maps through the annotations, and
 * passes it between Android components as a Parcelable. writeToParcel and the CREATOR companion
 * are a pair that must write and read the five fields in the same order.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.belvivik.android.store.util.DateUtils

import com.google.gson.annotations.SerializedName

data class PowerManagementInfo (
    val timestamp: Long,
    val battery: Int,
    @SerializedName("pir_trigger") val pirTrigger: Int,
    @SerializedName("human_detection") val humanDetection: Int,
    @SerializedName("live_view_duration") val liveViewDuration: Long,
        ) : Parcelable {
    fun timestampLabel(): String {
        // timestamp is in seconds, the formatter expects milliseconds
        return DateUtils.formatTimestamp(timestamp * 1000, "MM/dd")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes long, int, int, int, long. Any field added or reordered here must be mirrored in
     * createFromParcel, or every later value is read from the wrong bytes.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeLong(timestamp)
        out.writeInt(battery)
        out.writeInt(pirTrigger)
        out.writeInt(humanDetection)
        out.writeLong(liveViewDuration)
    }

    companion object CREATOR : Parcelable.Creator<PowerManagementInfo> {
        override fun createFromParcel(parcel: Parcel): PowerManagementInfo {
            // The named arguments are still evaluated top to bottom, so their written order is
            // what must match writeToParcel.
            return PowerManagementInfo(
                timestamp = parcel.readLong(),
                battery = parcel.readInt(),
                pirTrigger = parcel.readInt(),
                humanDetection = parcel.readInt(),
                liveViewDuration = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PowerManagementInfo?> {
            return arrayOfNulls(size)
        }
    }
}
