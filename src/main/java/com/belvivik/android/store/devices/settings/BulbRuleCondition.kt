/*
 * Holds one time-and-weekday window for a bulb rule, mapped to snake_case JSON keys for Gson, and
 * turns its start and end clock times into minutes since midnight.
 */
package com.belvivik.android.store.devices.settings

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BulbRuleCondition(val allow: Boolean = true,
                             @SerializedName("start_hour")
                             val startHour: Int = 0,
                             @SerializedName("start_minute")
                             val startMinute: Int = 0,
                             @SerializedName("end_hour")
                             val endHour: Int = 23,
                             @SerializedName("end_minute")
                             val endMinute: Int = 59,
                             @SerializedName("week_day")
                             val weekDay: List<Int> = listOf(0, 1, 2, 3, 4, 5, 6)) {

    /**
     * Minutes since midnight, for example 7:30 gives 7 * 60 + 30 = 450; the defaults give 0.
     */
    val startTime: Int
        get() = startHour * 60 + startMinute

    /**
     * The default end of 23:59 gives 1439, the last minute of the day.
     */
    val endTime: Int
        get() = endHour * 60 + endMinute
}
