package com.belvivik.android.store.model

import androidx.annotation.Keep
import lb.c_2

/**
 * Temperature and humidity alarm thresholds; enable is the arming switch.
 */
@Keep
data class AlarmInfo(
        var enable: Boolean, // 布防开关
        @field:c_2("low_temp_thd") var lowTemp: Int,  //低温
        @field:c_2("high_temp_thd") var highTemp: Int, //高温
        @field:c_2("low_humidity_thd") var lowHumidity: Int, // 干燥
        @field:c_2("high_humidity_thd") var highHumidity: Int // 潮湿
)
