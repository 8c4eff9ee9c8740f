/*
 * Gson model holding the recording length, read from the recording_length JSON field.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordingDurationInfo(
        /**
         * 录制时长.
         */
        @SerializedName(value = "recording_length")
        val duration: Int
)
