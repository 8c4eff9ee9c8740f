/*
 * Pairs a DeviceRecordBean with a mutable selection flag and an image resource id. The nested
 * record is written inline at the head of the same parcel, followed by the flag as 1 or 0 and then
 * the id.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceRecordSelectBean(
    val data: DeviceRecordBean,
    var seletct: Boolean,
    var imgRes: Int  /*图片对应的资源id*/
) : Parcelable {
    /**
     * The nested bean is read first through its own CREATOR because writeToParcel writes data
     * before the two Ints, so reordering either side shifts every field after it.
     */
    constructor(parcel: Parcel) : this(
        DeviceRecordBean.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
        parcel.writeInt(if (seletct) 1 else 0)
        parcel.writeInt(imgRes)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceRecordSelectBean> {
            override fun createFromParcel(parcel: Parcel) = DeviceRecordSelectBean(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DeviceRecordSelectBean>(size)
        }
    }

}
