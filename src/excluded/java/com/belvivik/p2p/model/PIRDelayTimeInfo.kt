/*
 * Wraps one integer that Gson maps to the JSON key delay_time.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PIRDelayTimeInfo(@SerializedName("delay_time") val time: Int)
