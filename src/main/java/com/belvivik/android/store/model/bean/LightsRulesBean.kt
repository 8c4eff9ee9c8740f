/*
 * Gson model linking a device serial, named device_sn in JSON, and a time zone string to an
 * optional BulbRule condition.
 */
package com.belvivik.android.store.model.bean

import androidx.annotation.Keep
import com.belvivik.android.store.devices.settings.BulbRule
import com.google.gson.annotations.SerializedName

@Keep
data class LightsRulesBean(
    @field:SerializedName("device_sn")
    val sn: String,
    val tz: String,
    var condition: BulbRule? = null
)
