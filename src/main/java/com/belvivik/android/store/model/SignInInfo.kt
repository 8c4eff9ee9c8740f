/*
 * Gson-mapped sign-in result: JSON user_id fills id, and every field except id and token may be
 * null.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName

data class SignInInfo(
    @SerializedName("user_id") val id: String,
    val token: String,
    val username: String?,
    val email: String?,
    @SerializedName("enable_two_factor_login") val isTwoFactorLoginEnabled: Boolean?,
    val mqtt: MQTTInfo?
)
