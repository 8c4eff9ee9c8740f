/*
 * Groups two strings with old-format profile and MQTT data, plus a timestamp.
 */
package com.belvivik.android.store.model.bean

data class UserInfoOldCacheBean(
    val a: String,
    val b: String,
    var c: UserProfileOld,
    var d: MQTTInfoOld,
    val e: Long = System.currentTimeMillis()
)
