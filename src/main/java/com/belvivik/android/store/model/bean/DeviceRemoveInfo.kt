/*
 * Wraps a single serial number as a Parcelable, written and read back as one String.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceRemoveInfo(
    val sn: String
) : Parcelable {
    /**
     * A null string in the parcel throws NullPointerException because of !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sn)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceRemoveInfo> {
            override fun createFromParcel(parcel: Parcel) = DeviceRemoveInfo(parcel)

            // Returns an array of the requested size in which every element is null.
            override fun newArray(size: Int) = arrayOfNulls<DeviceRemoveInfo>(size)
        }
    }

}
