/*
 * Converts between epoch milliseconds, Date values, calendar fields and display strings. Months
 * are 1-based here: getCalendarField adds 1 and createDate subtracts it, and createDate takes its
 * defaults from getCalendarField. Each format call builds a new SimpleDateFormat, and
 * formatSeconds with padTwoDigits turns a count of seconds into clock text.
 */
package com.belvivik.android.store.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    // The forms some callers use
    val instance: DateUtils
        get() = this
    val timeZoneName: String
        /**
         * JvmName keeps this getter from clashing on the JVM with the getTimeZoneName function
         * below, which would compile to the same getTimeZoneName() signature.
         */
        @JvmName("timeZoneNameOf") get() = getTimeZoneName()

    fun showTimeText(seconds: Int) = formatSeconds(seconds)


    /**
     * @param dateFormat : Like as yyyy-MM-dd HH:mm:ss.SSS
     */
    fun formatCurrentTime(dateFormat: String): String {
        return formatTimestamp(System.currentTimeMillis(), dateFormat)
    }


    /**
     * into second
     */
    val currentTimestampSeconds: Long
        get() {
            var currentSeconds = System.currentTimeMillis()
            // Divides only when the value has more than 12 digits, e.g. 1700000000123 becomes
            // 1700000000.
            if (currentSeconds.toString().length > 12) {
                currentSeconds /= 1000
            }
            return currentSeconds
        }

    fun createDate(
        year: Int = getCalendarField(Date(), Calendar.YEAR),
        month: Int = getCalendarField(Date(), Calendar.MONTH),
        day: Int = getCalendarField(Date(), Calendar.DAY_OF_MONTH),
        hourOfDay: Int = 0,
        minute: Int = 0,
        second: Int = 0
    ): Date {
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, hence month - 1; the millisecond field keeps the value read
        // from the current time.
        calendar.set(year, month - 1, day, hourOfDay, minute, second)
        return calendar.time
    }

    fun formatTimestamp(
        timestamp: Long,
        dateFormat: String,
        local: Locale = Locale.getDefault(),
        timeZone: TimeZone? = null
    ): String {
        val date = Date(timestamp)
        val format: DateFormat = SimpleDateFormat(dateFormat, local)
        // With no zone given, the formatter keeps the default time zone.
        timeZone?.let {
            format.timeZone = it
        }
        return format.format(date)
    }

    fun formatDate(date: Date, dateFormat: String, local: Locale): String {
        val simpleDateFormat = SimpleDateFormat(dateFormat, local)
        return simpleDateFormat.format(date)
    }

    fun getCalendarField(date: Date, field: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return when (field) {
            Calendar.YEAR -> calendar.get(Calendar.YEAR)
            // Returns 1 to 12; any field not listed yields -1.
            Calendar.MONTH -> calendar.get(Calendar.MONTH) + 1
            Calendar.DAY_OF_MONTH -> calendar.get(Calendar.DAY_OF_MONTH)
            Calendar.DAY_OF_WEEK -> calendar.get(Calendar.DAY_OF_WEEK)
            Calendar.HOUR_OF_DAY -> calendar.get(Calendar.HOUR_OF_DAY)
            Calendar.MINUTE -> calendar.get(Calendar.MINUTE)
            else -> -1
        }
    }

    fun getTimeZoneName(): String {
        val timeZone = TimeZone.getDefault()
        // Short name in the PRC locale, daylight or standard according to whether the current
        // instant is in daylight time.
        return timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT, Locale.PRC)
    }

    fun formatSeconds(seconds: Int): String {
        if (seconds <= 0) return "00:00:00"
        var time = ""
        // Example: 3725 gives minute 62, so the else branch sets hour 1, minute 2 and second 3725
        // - 3600 - 120 = 5, giving 01:02:05; 125 gives 00:02:05.
        var minute = seconds / 60
        if (minute < 60) {
            val second = seconds % 60
            time = "00:" + padTwoDigits(minute) + ":" + padTwoDigits(second)
        } else {
            val hour = minute / 60
            minute %= 60
            val second = seconds - hour * 3600 - minute * 60
            time = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second)
        }
        return time
    }

    fun padTwoDigits(value: Int): String {
        val builder = StringBuilder()
        // Only 0 to 9 get a leading zero: 7 becomes 07, while 123 and -3 stay as they are.
        if (value in 0..9) {
            builder.append('0')
        } else {
            builder.append("")
        }
        builder.append(value)
        return builder.toString()
    }

}
