/*
 * Describes one playback clip by its timestamp, duration, type and index.
 */
package com.belvivik.android.store.model.bean

data class PlaybackBean(val timeStamp: Int, val duration: Int, val type: Int, val index: Int) {
    /**
     * Joins all four fields, in order, into a path under /mnt; for example, values 100, 30, 1 and
     * 2 give /mnt/100_30_1_2.mov.
     */
    val videoName: String
        get() = "/mnt/${timeStamp}_${duration}_${type}_${index}.mov"
}
