/*
 * Lists stream resolutions with codes, labels and Gson names. fromValue maps device codes back to
 * them and also accepts aliases for the two lowest sizes.
 */
package com.belvivik.p2p.model

import com.google.gson.annotations.SerializedName

enum class VideoResolution(val value: Int) {
    /**
     * R_UNKNOWN has no serialized name, so Gson uses its constant name, and fromValue never
     * returns it.
     */
    R_UNKNOWN(-1),
    @SerializedName("0")
    R_768_688(0),
    @SerializedName("1")
    R_1536_1376(1),
    @SerializedName("2")
    R_AUTO(2),
    @SerializedName("3")
    R_720P(3),
    @SerializedName("4")
    R_1080P(4),
    @SerializedName("5")
    R_2K(5);

    override fun toString(): String =
        when (this) {
            R_UNKNOWN -> "Unknown"
            R_768_688 -> "SD"
            R_1536_1376 -> "HD"
            R_AUTO -> "Auto"
            R_720P -> "720p"
            R_1080P -> "1080p"
            R_2K -> "2K"
        }

    companion object {
        fun fromValue(value: Int): VideoResolution? =
            when (value) {
                // 107 also maps to SD and 106 to HD. Any other unlisted code, including -1, gives
                // null.
                0, 107 -> R_768_688
                1, 106 -> R_1536_1376
                2 -> R_AUTO
                3 -> R_720P
                4 -> R_1080P
                5 -> R_2K
                else -> null
            }
    }
}
