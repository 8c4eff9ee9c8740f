package com.belvivik.android.store.model

import lb.c_2

/**
 * Unless given, push, call and cloud are on, and two-factor and policy-read are off. Only username
 * may be null.
 */
data class UserProfile(
    var email:                      String,
    var username:                   String?,
    @c_2("allow_push_notification") var isPushNotificationEnabled   : Boolean = true,
    @c_2("allow_call_notification") var isCallNotificationEnabled   : Boolean = true,
    @c_2("enable_two_factor_login") var isTwoFactorSignInEnabled    : Boolean = false,
    @c_2("enable_cloud")            var isCloudStorageEnabled       : Boolean = true,
    @c_2("policy_read")             var isPolicyRead                : Boolean = false
)
