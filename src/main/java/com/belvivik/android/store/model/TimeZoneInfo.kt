/*
 * A time zone name that Gson reads from the JSON key timezone.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TimeZoneInfo(@SerializedName("timezone") val timeZone: String)
