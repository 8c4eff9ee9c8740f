package com.belvivik.android.store.util

import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Gives 23:59:59 of that day in the default zone. CalendarDay (material-calendarview 1.4.3) counts
 * months from zero, as Calendar does.
 */
fun CalendarDay.toDate(): Date {
    val cal = Calendar.getInstance(Locale.getDefault()).apply {
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month)
        set(Calendar.DAY_OF_MONTH, day)
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
    }
    return cal.time
}
