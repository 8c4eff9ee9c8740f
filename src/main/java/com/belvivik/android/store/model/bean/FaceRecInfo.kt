/*
 * Models a face entry with mutable and mostly optional fields, including the flags check and
 * isSelectForDel, and parcels it through a companion object named CREATOR. Booleans cross the
 * parcel as ints, and null strings or a null tag list survive the round trip.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvivik.android.store.util.DateUtils
import java.util.Locale

data class FaceRecInfo(
    var name: String? = null,
    var timestamp: Long,
    var tags: List<String>? = null,
    var check: Boolean = false,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @SerializedName("profile_id")
    var profileID: String? = null,
    var isSelectForDel: Boolean = false
):Parcelable{

    /**
     * Uses the same seconds-to-milliseconds rule as FaceImageInfo.timeString before formatting.
     */
    fun timeString(): String? {
        // Timestamps shorter than 12 digits are in seconds
        var timeStamp = if (timestamp.toString().length < 12) timestamp * 1000 else timestamp
        return DateUtils.formatTimestamp(timeStamp, "MMM dd HH:mm", Locale.US)
    }

    fun nameString(): String? {
        // Falls back to "Unknown" only when name is null; an empty name is returned as it is.
        return name ?: "Unknown"
    }
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(name)
            writeLong(timestamp)
            writeStringList(tags)
            // Writes 1 for true and 0 for false; the reader treats any nonzero int as true.
            writeInt(if (check) 1 else 0)
            writeString(imageUrl)
            writeString(profileID)
            writeInt(if(isSelectForDel) 1 else 0)
        }
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<FaceRecInfo> {
        override fun createFromParcel(parcel: Parcel): FaceRecInfo {
            return FaceRecInfo(
                parcel.readString(),
                parcel.readLong(),
                parcel.createStringArrayList(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0)
        }
        override fun newArray(size: Int): Array<FaceRecInfo?> = arrayOfNulls(size)
    }
}
