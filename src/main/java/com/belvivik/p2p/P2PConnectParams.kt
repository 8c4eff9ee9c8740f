/*
 * Holds what is needed to reach one device and carries it between Android components as a
 * Parcelable. The did field may carry a dsk after a colon, and baseDid, fullDid and updateDsk read
 * and rewrite that suffix.
 */
package com.belvivik.p2p

import android.os.Parcel
import android.os.Parcelable

data class P2PConnectParams(
    val deviceId: String,
    var did: String,
    var dsk: String,
    val server: String,
    val version: P2PVersion = P2PVersion.V2
) : Parcelable {
    val baseDid: String
        get() = when {
            did.contains(":") -> did.split(":")[0]
            else -> did
        }

    /**
     * Example: did "ABC" with dsk "K1" gives "ABC:K1"; once did holds a colon it is returned as
     * is, and the dsk field is ignored.
     */
    val fullDid: String
        get() = when {
            dsk == "" || did.contains(":") -> did
            else -> "${baseDid}:$dsk"
        }

    /**
     * Rewrites did, not dsk, so after updateDsk("K2") fullDid is "ABC:K2".
     */
    fun updateDsk(newDsk: String) {
        did = when {
            newDsk.isNotEmpty() -> "${baseDid}:$newDsk"
            else -> baseDid
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match the reads in createFromParcel; version travels as its enum name and
     * is read back with valueOf.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(did)
        dest.writeString(dsk)
        dest.writeString(server)
        dest.writeString(version.name)
    }

    companion object CREATOR : Parcelable.Creator<P2PConnectParams> {
        override fun createFromParcel(parcel: Parcel): P2PConnectParams {
            return P2PConnectParams(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                P2PVersion.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<P2PConnectParams?> {
            return arrayOfNulls(size)
        }
    }

}
