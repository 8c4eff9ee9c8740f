/*
 * Holds a subscription's id, status and end time, and formats the end time as a date.
 */
package com.belvivik.android.store.model.bean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.gson.annotations.SerializedName

data class Subscription (
    @SerializedName("subscription_id") val id: String,
    val status: Int,
    val end: Long
) {
    // end is in seconds
    val expiresDate: String
        get() {
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            // Seconds to milliseconds, for example end 1000 becomes 1000000; the date uses the
            // default time zone.
            val timeInMillis = end * 1000
            return sdf.format(Date(timeInMillis))
        }
}
