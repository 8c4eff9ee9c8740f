/*
 * Video record whose path joins all four fields, so timestamp 100, duration 5, type 1 and index 0
 * give /mnt/100_5_1_0.mov.
 */
package com.belvivik.android.store.model.bean

data class VideoRecord(val timestamp: Int, val duration: Int, val type: Int, val index: Int) {
    fun getFilePath(): String {
        return "/mnt/${timestamp}_${duration}_${type}_${index}.mov"
    }
}
