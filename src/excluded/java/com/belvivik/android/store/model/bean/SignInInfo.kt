/*
 * Holds sign-in results that Gson fills from JSON, with two keys renamed to different property
 * names.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Only id and token are declared non-null; the other four properties may be null.
 */
data class SignInInfo (
    @SerializedName("user_id") val id: String,
    val token: String,
    val username: String?,
    val email: String?,
    @SerializedName("enable_two_factor_login") val isTwoFactorLoginEnabled: Boolean?,
    val mqtt: MQTTInfo?
)
