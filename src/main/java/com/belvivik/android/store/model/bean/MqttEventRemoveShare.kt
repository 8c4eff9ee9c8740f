/*
 * Pairs an event name with a DeviceRemoveInfo payload and parcels them by hand, event string
 * first, then the payload's own fields.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

data class MqttEventRemoveShare(
    val event: String,
    val data: DeviceRemoveInfo
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event)
        data.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's Parcel
     * looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<MqttEventRemoveShare> {
        override fun createFromParcel(parcel: Parcel): MqttEventRemoveShare {
            return MqttEventRemoveShare(
                parcel.readString()!!,
                DeviceRemoveInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<MqttEventRemoveShare?> {
            return arrayOfNulls(size)
        }
    }
}
