/*
 * Pairs a device model with its last_active time and formats that time for display.
 */
package com.belvivik.android.store.model.bean

import com.belvivik.android.store.util.DateUtils
import com.google.gson.annotations.SerializedName

data class LoginDeviceBean(
    val model: String,
    @field:SerializedName("last_active")
    val lastActive: Long
) {
    fun timeString(): String {
        // Values shorter than 12 digits are in seconds
        val time = if (lastActive.toString().length < 12) {
            // Example: 1700000000 has 10 digits, so it becomes 1700000000000; a 13-digit value
            // passes through as is.
            lastActive * 1_000
        } else lastActive
        return DateUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm")
    }
}
