/*
 * Describes watermark settings as a mode, which may be null, and a clock format that defaults to
 * 24-hour. Each enum maps to and from a stored integer through fromInt, which returns null for
 * unknown integers, and Mode renders itself as a localized label.
 */
package com.belvivik.android.store.model

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources

data class Watermark(
    val mode: Mode?,
    val timeFormat: TimeFormat = TimeFormat.F24
) {
    enum class Mode(val value: Int) {
        NONE(0), TIME_ONLY(1), ALL(2);

        /**
         * Matches on the integer, so ALL takes the else branch and gets the logo-and-timestamp
         * label.
         */
        override fun toString(): String {
            return when (value) {
                NONE.value -> StringUtils.getString(StringResources.none)
                TIME_ONLY.value -> StringUtils.getString(StringResources.watermark_setting_timestamp_only)
                else -> StringUtils.getString(StringResources.watermark_setting_logo_and_timestamp)
            }
        }

        companion object {
            /**
             * Reverses value: for example, 1 gives TIME_ONLY and 5 gives null.
             */
            fun fromInt(value: Int): Mode? = when (value) {
                NONE.value -> NONE
                TIME_ONLY.value -> TIME_ONLY
                ALL.value -> ALL
                else -> null
            }
        }
    }

    enum class TimeFormat(val value: Int) {
        F24(0), F12(1);

        companion object {
            fun fromInt(value: Int): TimeFormat? = when (value) {
                F24.value -> F24
                F12.value -> F12
                else -> null
            }
        }
    }
}
