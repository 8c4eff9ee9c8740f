/*
 * Gson reads and writes this profile, with each flag mapped to its snake_case JSON key.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

/**
 * a and b carry no SerializedName, so Gson uses the property names themselves as their JSON keys.
 */
data class UserProfileOld(
    var a: String,
    var b: String?,
    @SerializedName("allow_push_notification")
    var isPushNotificationEnabled: Boolean = true,
    @SerializedName("allow_call_notification")
    var isCallNotificationEnabled: Boolean = true,
    @SerializedName("enable_two_factor_login")
    var isTwoFactorSignInEnabled: Boolean = false,
    @SerializedName("enable_cloud")
    var isCloudStorageEnabled: Boolean = true,
    @SerializedName("policy_read")
    var isPolicyRead: Boolean = false
)
