/*
 * Pairs an event name with a DeviceBoundInfo payload and parcels them by hand. writeToParcel
 * writes the event string and then lets the payload append its own fields, and createFromParcel
 * reads them back in that same order.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class MqttEventDeviceAlready(
    val event: String,
    val data: DeviceBoundInfo
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event)
        data.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MqttEventDeviceAlready> {
        override fun createFromParcel(parcel: Parcel): MqttEventDeviceAlready {
            // The !! does not fail on data written by writeToParcel, since event is non-nullable.
            return MqttEventDeviceAlready(
                parcel.readString()!!,
                DeviceBoundInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<MqttEventDeviceAlready?> {
            return arrayOfNulls(size)
        }
    }
}
