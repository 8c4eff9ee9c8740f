/*
 * Wraps one integer that Gson maps to the JSON key recording_length.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RecordingDurationInfo(
        @SerializedName("recording_length") val duration: Int
    )
