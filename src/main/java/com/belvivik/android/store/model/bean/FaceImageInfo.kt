/*
 * Holds one face image record with its ids, URLs and event fields. Gson fills it from the JSON
 * keys in the annotations, and timestamp, having no annotation, maps to a key of the same name.
 * timeString turns that timestamp into display text, and writeToParcel together with CREATOR moves
 * the object between Android components. Parcel values are positional, so the write order and the
 * read order must match field for field.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvivik.android.store.util.DateUtils
import java.util.Locale

data class FaceImageInfo(
    @SerializedName("face_id")
    val faceID: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("profile_id")
    val profileID: String,
    @SerializedName("video_url_v2")
    val videoUrl: String?,
    @SerializedName("event_uuid")
    val eventId: String,
    @SerializedName("event_filename")
    val eventFilename:String,
    @SerializedName("event_version")
    val eventVersion: Int,
    @SerializedName("event_timezone")
    val eventTimeZone: String,
    @SerializedName("event_timestamp")
    val eventTimestamp: Long,
    @SerializedName("did")
    val did: String,
    @SerializedName("dsk")
    val dsk: String,
    @SerializedName("init_string")
    val server: String,
    val timestamp: Long,
): Parcelable {
    /**
     * Scales timestamp to milliseconds before formatting, and uses timestamp rather than
     * eventTimestamp. For example, 1700000000 has 10 digits and becomes 1700000000000, while a
     * 13-digit value passes through unchanged.
     */
    fun timeString(): String? {
        // Timestamps shorter than 12 digits are in seconds
        var timeStamp = if (timestamp.toString().length < 12) timestamp * 1000 else timestamp
        return DateUtils.formatTimestamp(timeStamp, "MMM dd HH:mm", Locale.US)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order; createFromParcel reads them back in exactly this
     * sequence, so adding or reordering a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(faceID)
            writeString(imageUrl)
            writeString(profileID)
            // videoUrl is the only nullable field, and it is also the only one the reader takes
            // without a non-null assertion.
            writeString(videoUrl)
            writeString(eventId)
            writeString(eventFilename)
            writeInt(eventVersion)
            writeString(eventTimeZone)
            writeLong(eventTimestamp)
            writeString(did)
            writeString(dsk)
            writeString(server)
            writeLong(timestamp)
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<FaceImageInfo> = object : Parcelable.Creator<FaceImageInfo>{
            override fun createFromParcel(parcel: Parcel): FaceImageInfo {
                // Every readString except the fourth is asserted with !!, so a null in any other
                // string slot throws NullPointerException.
                return FaceImageInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<FaceImageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
