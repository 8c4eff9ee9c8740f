/*
 * Pairs each night-vision setting with an integer code and a display label, and turns codes back
 * into settings.
 */
package com.belvivik.p2p.model

enum class NightVisionMode(val value: Int) {
    OFF(0),
    AUTO(1),
    ON(2);

    override fun toString(): String =
        when (this) {
            OFF -> "Off"
            AUTO -> "Automatic"
            ON -> "On"
        }

    companion object {
        /**
         * Codes outside 0..2 give null.
         */
        fun fromValue(value: Int): NightVisionMode? =
            when (value) {
                0 -> OFF
                1 -> AUTO
                2 -> ON
                else -> null
            }
    }
}
