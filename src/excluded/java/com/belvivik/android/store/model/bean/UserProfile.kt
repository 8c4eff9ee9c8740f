/*
 * Holds profile settings whose JSON names are set by `@SerializedName`. The Kotlin defaults turn
 * push, call and cloud on and two-factor and policy-read off.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

data class UserProfile(
    var email: String,
    var username: String?,

    @SerializedName("allow_push_notification")
    var isPushNotificationEnabled: Boolean = true,

    @SerializedName("allow_call_notification")
    var isCallNotificationEnabled: Boolean = true,

    @SerializedName("enable_two_factor_login")
    var isTwoFactorSignInEnabled: Boolean = false,

    @SerializedName("enable_cloud")
    var isCloudStorageEnabled: Boolean = true,

    @SerializedName("policy_read")
    var isPolicyRead: Boolean = false,
)
