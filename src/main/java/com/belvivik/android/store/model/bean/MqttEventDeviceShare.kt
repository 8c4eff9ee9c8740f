/*
 * Pairs an event name with a DeviceShareInfo payload and parcels them by hand, writing the event
 * string before the payload's own fields.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class MqttEventDeviceShare(
    val event: String,
    val data: DeviceShareInfo
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event)
        data.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MqttEventDeviceShare> {
        override fun createFromParcel(parcel: Parcel): MqttEventDeviceShare {
            // The payload creator comes from parcelize's parcelableCreator instead of a CREATOR
            // field. It must read back exactly what DeviceShareInfo.writeToParcel wrote after the
            // event string.
            return MqttEventDeviceShare(
                parcel.readString()!!,
                parcelableCreator<DeviceShareInfo>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<MqttEventDeviceShare?> {
            return arrayOfNulls(size)
        }
    }
}
