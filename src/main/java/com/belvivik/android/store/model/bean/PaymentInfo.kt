/*
 * Subscription details for a device serial, read from JSON through Gson field names and passed
 * between components as a hand-written Parcelable. subscriptionEndTitle formats the end time as a
 * yyyy-MM-dd date.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.belvivik.android.store.util.DateUtils
import java.util.Locale
import com.google.gson.annotations.SerializedName

data class PaymentInfo(
    @field:SerializedName("subscription_id")
    val subscriptionId: String?,
    @field:SerializedName("subscription_end")
    val subscriptionEnd: Long,
    val sn: String,
    val name: String?
) : Parcelable {

    /**
     * Write order is the parcel format: createFromParcel reads the same four values in this order,
     * so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subscriptionId)
        parcel.writeLong(subscriptionEnd)
        parcel.writeString(sn)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentInfo> {
        override fun createFromParcel(parcel: Parcel): PaymentInfo {
            // Only sn is asserted non-null; subscriptionId and name may come back null.
            return PaymentInfo(
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaymentInfo?> {
            return arrayOfNulls(size)
        }
    }

    fun subscriptionEndTitle(): String {
        // Values shorter than 12 digits are in seconds
        val time = if (subscriptionEnd.toString().length < 12) {
            // Example: 1735000000 has 10 digits and becomes 1735000000000.
            subscriptionEnd * 1_000
        } else subscriptionEnd

        return DateUtils.formatTimestamp(
            time,
            "yyyy-MM-dd",
            Locale.US
        )
    }
}
