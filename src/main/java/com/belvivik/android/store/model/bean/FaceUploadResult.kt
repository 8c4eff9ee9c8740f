/*
 * Holds an upload response made of a uuid, an upload URL, and an S3 bucket and key, all read by
 * Gson from the JSON keys in the annotations. It moves between Android components as a Parcelable,
 * and every field is a non-null String.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FaceUploadResult(
    val uuid: String,
    @SerializedName("upload_url")
    val uploadUrl: String,
    @SerializedName("s3_bucket")
    val bucket: String,
    @SerializedName("s3_key")
    val key: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the four strings in declaration order. createFromParcel reads them back in that same
     * order and asserts each one with !!, so a field that arrives as null makes unparcelling
     * throw.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(uuid)
            writeString(uploadUrl)
            writeString(bucket)
            writeString(key)
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<FaceUploadResult> = object : Parcelable.Creator<FaceUploadResult> {
            override fun createFromParcel(parcel: Parcel): FaceUploadResult {
                return FaceUploadResult(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FaceUploadResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
