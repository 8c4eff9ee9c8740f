/*
 * Turns a string of milliseconds into mm:ss, rounded to the nearest second: "125600" gives 126
 * seconds, "02:06"; minutes are not capped.
 */
package com.belvivik.android.store.util

import kotlin.math.roundToInt

internal fun String.formatDuration(): String {
    val durationInt = Integer.parseInt(this)
    val totalSeconds = (durationInt / 1000.0).roundToInt()
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60

    return "${if (minutes < 10) "0$minutes" else minutes}:" +
            if (seconds < 10) "0$seconds"
            else seconds.toString()
}
