/*
 * Gson model holding the PIR delay time, read from the delay_time field.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PIRDelayTimeInfo(
    //延时时间
    @SerializedName(value = "delay_time")
    val time: Int
)
