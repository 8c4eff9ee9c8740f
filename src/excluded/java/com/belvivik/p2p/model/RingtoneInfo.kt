/*
 * Holds a volume and a ringtone code, with the ringtone stored under the JSON key sound.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RingtoneInfo (var volume: Int, @SerializedName("sound") var ringtone: Int)
