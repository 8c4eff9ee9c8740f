/*
 * Pairs each watermark setting with a code from 0 to 2 and a display label.
 */
package com.belvivik.p2p.model

enum class WatermarkMode(val value: Int) {
    NONE(0),
    TIME_ONLY(1),
    ALL(2);

    override fun toString(): String =
        when (this) {
            NONE -> "None"
            TIME_ONLY -> "Timestamp only"
            ALL -> "Logo and timestamp"
        }

    companion object {
        /**
         * Any code outside 0..2 gives null rather than a default mode.
         */
        fun fromValue(value: Int): WatermarkMode? =
            when (value) {
                0 -> NONE
                1 -> TIME_ONLY
                2 -> ALL
                else -> null
            }
    }
}
