/*
 * Holds the values produced when a device is bound and carries them between Android components as
 * a Parcelable. connectParams builds a new P2PConnectParams from sn, did, dsk and init_string on
 * every read. The Parcel constructor reads the seven fields in exactly the order writeToParcel
 * writes them, so both must change together.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.belvivik.p2p.P2PConnectParams

/**
 * 设备绑定的信息
 */
data class DeviceBoundInfo(
    /**
     * 设备的完整 SN
     */
    val sn: String,
    /**
     * 摄像头 ID
     */
    val did: String,
    /**
     * 摄像头密钥
     */
    val dsk: String,
    val token: String,
    /**
     * P2P 首次连接的密钥
     */
    val init_string: String,
    val device_name: String? = null,
    /**
     * 是否是初次连接
     */
    val first_time_pairing: Boolean = false
) : Parcelable {

    /**
     * 获取一个 P2P 连接参数的封装
     *
     * @return [P2PConnectParams]
     */
    val connectParams get() = P2PConnectParams(sn, did, dsk, init_string)

    /**
     * The five required strings are asserted non-null with !!, so a parcel holding null for any of
     * them throws NullPointerException; only device_name may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(sn)
            writeString(did)
            writeString(dsk)
            writeString(token)
            writeString(init_string)
            writeString(device_name)
            // The Boolean is stored as an Int, and the reader treats any nonzero value as true.
            writeInt(if (first_time_pairing) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceBoundInfo> {
            override fun createFromParcel(parcel: Parcel) = DeviceBoundInfo(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DeviceBoundInfo>(size)
        }
    }

}
