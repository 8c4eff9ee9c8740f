/*
 * Alarm settings as JSON: an on/off switch plus low and high limits for temperature and humidity,
 * which Gson maps to snake_case keys.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AlarmInfo(
        var enable: Boolean, // 布防开关
        @field:SerializedName("low_temp_thd") var lowTemp: Int,  //低温
        @field:SerializedName("high_temp_thd") var highTemp: Int, //高温
        @field:SerializedName("low_humidity_thd") var lowHumidity: Int, // 干燥
        @field:SerializedName("high_humidity_thd") var highHumidity: Int // 潮湿
)
