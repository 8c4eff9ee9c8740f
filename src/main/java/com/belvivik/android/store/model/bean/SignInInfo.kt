package com.belvivik.android.store.model.bean

import ua.JsonName

data class SignInInfo (
    @JsonName("user_id") val id: String,
    val token: String,
    val username: String?,
    val email: String?,
    @JsonName("enable_two_factor_login") val isTwoFactorLoginEnabled: Boolean?,
    val mqtt: MQTTInfo?
)
