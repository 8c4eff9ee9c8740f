/*
 * Carries two nullable URLs mapped from the JSON keys alexa_url and lwa_url, with Parcelable
 * written by hand.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AlexaInfo(
    @field:SerializedName("alexa_url")
    val alexaUrl: String?,
    @field:SerializedName("lwa_url")
    val lwaUrl: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(alexaUrl)
            writeString(lwaUrl)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlexaInfo> {
        /**
         * Reads the strings back in the order they were written, so alexaUrl must come first in
         * both methods; either value may be null.
         */
        override fun createFromParcel(parcel: Parcel): AlexaInfo {
            return AlexaInfo(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<AlexaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
