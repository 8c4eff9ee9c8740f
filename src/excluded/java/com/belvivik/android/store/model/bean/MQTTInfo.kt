/*
 * Holds an MQTT client id, username and password read from JSON by Gson, with client_id mapped to
 * clientId.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

data class MQTTInfo(
    @SerializedName("client_id")
    val clientId: String,
    val username: String,
    val password: String,
)
