/*
 * Gson model of an older MQTT record, where only client_id differs from its field name.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

data class MQTTInfoOld(
    @SerializedName("client_id")
    val clientId: String,
    val b: String,
    val c: String
)
