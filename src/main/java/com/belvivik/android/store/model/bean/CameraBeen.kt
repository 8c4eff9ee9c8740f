/*
 * Carries a camera's channel number and online flag through an Android Parcel, for passing between
 * components.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class CameraBeen(
    val channel: Int,
    val online: Int
) : Parcelable {
    /**
     * The write order, channel then online, must match the read order in createFromParcel;
     * changing only one side would swap the two values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channel)
        parcel.writeInt(online)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraBeen> {
        override fun createFromParcel(parcel: Parcel): CameraBeen {
            return CameraBeen(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<CameraBeen?> {
            return arrayOfNulls(size)
        }
    }
}
