/*
 * Carries a kind code, a name and a serial number as a Parcelable, written and read back as one
 * Int followed by two Strings.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceRecordBean(
    val kind: Int,
    val name: String,
    val sn: String
) : Parcelable {
    /**
     * The read order must match writeToParcel, and a null name or sn in the parcel throws because
     * of !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(kind)
        parcel.writeString(name)
        parcel.writeString(sn)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceRecordBean> {
            override fun createFromParcel(parcel: Parcel) = DeviceRecordBean(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DeviceRecordBean>(size)
        }
    }

}
