/*
 * Describes a call from a device: its id, optional name, type and P2P connection parameters. It is
 * written to a Parcel field by field, and CREATOR rebuilds it by reading the values in exactly
 * that order.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PConnectParams

data class Call(
    val deviceId: String,
    val deviceName: String?,
    val deviceType: DeviceType,
    val connectParams: P2PConnectParams
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(deviceName)
        // The enum is stored as its name and restored with valueOf, which throws if no constant
        // has that name.
        parcel.writeString(deviceType.name)
        parcel.writeParcelable(connectParams, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Call(deviceId='$deviceId', deviceName=$deviceName, deviceType=$deviceType, connectParams='$connectParams')"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Call> {
            override fun createFromParcel(parcel: Parcel): Call {
                // The deviceId, type name and connectParams are forced non-null with !!, so a
                // parcel without them throws; only deviceName may be null.
                return Call(
                    parcel.readString()!!,
                    parcel.readString(),
                    DeviceType.valueOf(parcel.readString()!!),
                    parcel.readParcelable<P2PConnectParams>(Call::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Call?> {
                return arrayOfNulls(size)
            }
        }
    }
}
