/*
 * Wraps the time zone string that Gson maps to the JSON key timezone.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TimeZoneInfo(@SerializedName("timezone") val timeZone: String)
