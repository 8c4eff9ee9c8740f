/*
 * Pairs a title with a numeric string value that can be rendered as a compact duration.
 */
package com.belvivik.android.store.devices.settings.power

data class PowerStatisticInfo(
    val title: String,
    val value: String,
) {
    /**
     * Formats [value], a number of seconds, as a duration:
     *  64 -> 1m4s
     *  9000 -> 2h30m
     *  104400 -> 1d5h
     */
    fun formatDuration(): String {
        // toLong throws NumberFormatException when value is not an integer string, and a negative
        // count falls into the first branch, as in "-5s".
        val seconds = value.toLong()
        return when {
            seconds < 60 -> "${seconds}s"
            seconds < 60 * 60 -> {
                val minutes = seconds / 60
                val s = seconds % 60
                "${minutes}m${s}s"
            }
            seconds < 60 * 60 * 24 -> {
                // Leftover seconds are dropped: 3725 gives 1 hour and 125 / 60 = 2 minutes,
                // "1h2m".
                val hours = seconds / (60 * 60)
                val minutes = (seconds % (60 * 60)) / 60
                "${hours}h${minutes}m"
            }
            else -> {
                // Here hours holds whole days and minutes holds leftover hours: 90061 gives 1 day
                // and 3661 / 3600 = 1, "1d1h".
                val hours = seconds / (60 * 60 * 24)
                val minutes = (seconds % (60 * 60 * 24)) / (60 * 60)
                "${hours}d${minutes}h"
            }
        }
    }
}
