/*
 * Maps three sensitivity levels to and from per-kind integer settings. valueFor gives a level's
 * number for a Kind, and fromValue reverses it, so each level round-trips through its own kind's
 * number.
 */
package com.belvivik.android.store.model

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources

enum class Sensitivity {
    LOW, MEDIUM, HIGH;

    enum class Kind {
        MOTION, HUMAN, FACE, VOLUME
    }

    /**
     * HUMAN and FACE are inverted, so a smaller number means higher sensitivity. MOTION rises with
     * sensitivity, and VOLUME gives HIGH the lowest threshold, 35.
     */
    fun valueFor(type: Kind): Int {
        return when (type) {
            Kind.HUMAN, Kind.FACE -> when (this) {
                LOW -> 3
                MEDIUM -> 2
                HIGH -> 1
            }
            Kind.MOTION -> when (this) {
                LOW -> 0
                MEDIUM -> 1
                HIGH -> 2
            }
            Kind.VOLUME -> when (this) {
                LOW -> 55
                MEDIUM -> 45
                HIGH -> 35
            }
        }
    }

    companion object {
        fun fromValue(value: Int, type: Kind): Sensitivity? {
            return when (type) {
                // Values outside 1..3 give null.
                Kind.HUMAN, Kind.FACE -> when (value) {
                    1 -> HIGH
                    2 -> MEDIUM
                    3 -> LOW
                    else -> null
                }
                // Motion values are clamped to 0..2 before mapping
                Kind.MOTION -> when (0.coerceAtLeast(value.coerceAtMost(2))) {
                    0 -> LOW
                    1 -> MEDIUM
                    2 -> HIGH
                    else -> null
                }
                // Shared boundaries go to the first matching range, so 35 gives HIGH and 45 gives
                // MEDIUM. Negative values or values above 55 give null.
                Kind.VOLUME -> when (value) {
                    in 0..35 -> HIGH
                    in 35..45 -> MEDIUM
                    in 45..55 -> LOW
                    else -> null
                }
            }
        }
    }

    /**
     * Returns a string resource through StringUtils instead of the constant name.
     */
    override fun toString(): String {
        return when (this) {
            LOW -> StringUtils.getString(StringResources.settings_motion_low)
            MEDIUM -> StringUtils.getString(StringResources.settings_motion_medium)
            HIGH -> StringUtils.getString(StringResources.settings_motion_high)
        }
    }
}
