/*
 * Pairs each recording setting with a code and a label. Codes start at 1, and fromValue gives null
 * for any code other than 1 or 2.
 */
package com.belvivik.p2p.model

enum class RecordingMode(val value: Int) {
    CONTINUOUS(1),
    EVENT(2);

    override fun toString(): String =
        when (this) {
            CONTINUOUS -> "Continuous Recording"
            EVENT -> "Event Only"
        }

    companion object {
        fun fromValue(value: Int): RecordingMode? =
            when (value) {
                1 -> CONTINUOUS
                2 -> EVENT
                else -> null
            }
    }
}
