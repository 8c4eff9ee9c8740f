/*
 * Motion sensitivity levels coded 0 to 2; fromInt returns null for other codes, and toString gives
 * lowercase names.
 */
package com.belvivik.android.store.model

/**
 * 运动灵敏度
 */
enum class MotionSensitivity(val value: Int) {
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    companion object {
        fun fromInt(value: Int) = MotionSensitivity.values().firstOrNull { it.value == value }
    }

    override fun toString(): String {
        return when (this) {
            LOW -> "low"
            MEDIUM -> "medium"
            HIGH -> "high"
        }
    }
}
