/*
 * Holds the status-bar and navigation-bar heights and makes them Parcelable. writeToParcel writes
 * the two ints in a fixed order, and Creator reads them back in that same order. Changing one side
 * without the other would swap the values.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceBuildInfo(val statusBarHeight: Int,
                            val navBarHeight: Int) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeviceBuildInfo> = Creator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(statusBarHeight)
        writeInt(navBarHeight)
    }

    class Creator : Parcelable.Creator<DeviceBuildInfo> {

        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            DeviceBuildInfo(
                    statusBarHeight = readInt(),
                    navBarHeight = readInt()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<DeviceBuildInfo>(size)
    }
}
