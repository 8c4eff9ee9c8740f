package com.belvivik.android.store.devices.settings

import androidx.annotation.Keep
import lb.c_2

@Keep
data class BulbRuleCondition(val allow: Boolean = true,
                             @c_2("start_hour")
                             val startHour: Int = 0,
                             @c_2("start_minute")
                             val startMinute: Int = 0,
                             @c_2("end_hour")
                             val endHour: Int = 23,
                             @c_2("end_minute")
                             val endMinute: Int = 59,
                             @c_2("week_day")
                             val weekDay: List<Int> = listOf(0, 1, 2, 3, 4, 5, 6)) {

    /**
     * Minutes since midnight, e.g. 7:30 gives 7 * 60 + 30 = 450; the defaults span 0 to 1439, the
     * whole day.
     */
    val startTime: Int
        get() = startHour * 60 + startMinute

    val endTime: Int
        get() = endHour * 60 + endMinute
}
