/*
 * Date extensions that copy the receiver into a fresh Calendar in the default time zone, read or
 * change it, and return a new Date, so the receiver itself never changes.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Only the time of day changes, to 23:59:59 in the default zone; the calendar date stays.
 */
fun Date.endOfDay(): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    cal.set(
        Calendar.HOUR_OF_DAY,
        23
    )
    cal.set(
        Calendar.MINUTE,
        59
    )
    cal.set(
        Calendar.SECOND,
        59
    )
    return cal.time
}

/**
 * field is a Calendar constant; for example Calendar.MONTH counts from 0, so March gives 2.
 */
fun Date.getField(field: Int): Int {
    val cal = Calendar.getInstance()
    cal.time = this
    return cal.get(field)
}

fun Date.tomorrow(): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    // add carries into month and year: Dec 31 becomes Jan 1 of the next year.
    cal.add(
        Calendar.DAY_OF_MONTH,
        1
    )
    return cal.time
}

fun Date.yesterday(): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    cal.add(
        Calendar.DAY_OF_MONTH,
        -1
    )
    return cal.time
}

fun Date.formatDate(
    format: String,
    locale: Locale = Locale.getDefault()
): String {
    val formatter = SimpleDateFormat(
        format,
        locale
    )
    return formatter.format(this)
}
