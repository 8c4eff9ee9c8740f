/*
 * Holds an upload URL with its S3 bucket, key and uuid, mapped from snake_case JSON names by Gson,
 * and passes it through Android Parcels. writeToParcel writes the four strings in declaration
 * order and createFromParcel reads them back in that same order, with no null markers.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UploadURLInfo(
    @SerializedName("upload_url") val uploadUrl: String,
    @SerializedName("s3_bucket") val bucket: String,
    @SerializedName("s3_key") val key: String,
    val uuid: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uploadUrl)
        out.writeString(bucket)
        out.writeString(key)
        out.writeString(uuid)
    }

    class Creator : Parcelable.Creator<UploadURLInfo> {
        /**
         * Each !! asserts that the string is present, so a null read from the parcel throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): UploadURLInfo = UploadURLInfo(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        override fun newArray(size: Int): Array<UploadURLInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UploadURLInfo> = Creator()
    }
}
