/*
 * Account settings read through Gson; each flag is mapped to its snake_case JSON key.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName

/**
 * email and username carry no SerializedName, so their JSON keys match the property names; the
 * defaults apply when Kotlin code calls the constructor.
 */
data class UserProfile(
    var email:                      String,
    var username:                   String?,
    @SerializedName("allow_push_notification") var isPushNotificationEnabled   : Boolean = true,
    @SerializedName("allow_call_notification") var isCallNotificationEnabled   : Boolean = true,
    @SerializedName("enable_two_factor_login") var isTwoFactorSignInEnabled    : Boolean = false,
    @SerializedName("enable_cloud")            var isCloudStorageEnabled       : Boolean = true,
    @SerializedName("policy_read")             var isPolicyRead                : Boolean = false
)
