package com.belvivik.android.store.model.bean

import androidx.annotation.Keep
import com.belvivik.android.store.devices.settings.BulbRule
import lb.c_2

@Keep
data class LightsRulesBean(
    @field:c_2("device_sn")
    val sn: String,
    val tz: String,
    var condition: BulbRule? = null
)
