package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName

/**
 * MQTT登录信息.
 */
data class MQTTInfo(

    /**
     * 客户端ID.
     */
    @SerializedName("client_id")
    val clientId: String,

    /**
     * 用户名.
     */
    val username: String,

    /**
     * 密码.
     */
    val password: String
)
