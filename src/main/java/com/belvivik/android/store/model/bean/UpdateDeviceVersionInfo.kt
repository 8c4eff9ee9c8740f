/*
 * Carries two nullable version label strings and a badge flag between Android components through a
 * Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order to
 * round-trip correctly.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class UpdateDeviceVersionInfo(
    var versionLabel: String? = null,
    var versionLabelXM: String? = null,
    var showBadge: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(versionLabel)
        dest.writeString(versionLabelXM)
        // The Boolean goes into the parcel as 1 for true and 0 for false.
        dest.writeInt(if (showBadge) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<UpdateDeviceVersionInfo> {
        override fun createFromParcel(parcel: Parcel): UpdateDeviceVersionInfo {
            // Reads the fields in the order they were written: two strings, then an int that
            // becomes true when it is nonzero.
            return UpdateDeviceVersionInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UpdateDeviceVersionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
