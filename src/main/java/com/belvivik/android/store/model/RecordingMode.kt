/*
 * Recording modes coded 1 for continuous and 2 for event-only; fromInt returns null for any other
 * code, and toString returns the localized label from string resources.
 */
package com.belvivik.android.store.model

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources

/**
 * 录制模式
 */
enum class RecordingMode(val value: Int) {

    CONTINUOUS(1),

    EVENT(2);

    companion object {
        fun fromInt(value: Int) = RecordingMode.values().firstOrNull { it.value == value }
    }

    override fun toString(): String {
        return when (this) {
            CONTINUOUS -> StringUtils.getString(StringResources.recording_mode_continuous_recording)!!
            EVENT -> StringUtils.getString(StringResources.recording_mode_event_only)!!
        }
    }
}
