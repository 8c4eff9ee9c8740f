/*
 * Pairs H264 and H265 with codes 0 and 1 and with the labels Standard and Advanced.
 */
package com.belvivik.p2p.model

import com.google.gson.annotations.SerializedName

enum class VideoCodec(val value: Int) {
    /**
     * Gson reads and writes these constants as the strings "0" and "1", not as their names.
     */
    @SerializedName("0")
    H264(0),
    @SerializedName("1")
    H265(1);

    override fun toString(): String =
        when (this) {
            H264 -> "Standard"
            H265 -> "Advanced"
        }

    companion object {
        fun fromValue(value: Int): VideoCodec? =
            when (value) {
                0 -> H264
                1 -> H265
                else -> null
            }
    }
}
