/*
 * Lists the human-detection modes and maps stored integer codes to them.
 */
package com.belvivik.android.store.model

enum class HumanDetectionMode {
    NORMAL,
    ALERT,
    POWER_SAVING;

    companion object {
        /**
         * Codes 0 to 2 match declaration order, and any other value returns null.
         */
        fun fromInt(value: Int): HumanDetectionMode? {
            return when(value) {
                0 -> NORMAL
                1 -> ALERT
                2 -> POWER_SAVING
                else -> null
            }
        }
    }
}
