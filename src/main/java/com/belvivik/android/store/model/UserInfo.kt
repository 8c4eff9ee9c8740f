/*
 * Saved account record; tokenCreatedDate defaults to construction time in epoch milliseconds.
 */
package com.belvivik.android.store.model

data class UserInfo(
    var id: String,
    var token: String,
    var profile: UserProfile,
    var mqtt: MQTTInfo,
    var tokenCreatedDate: Long = System.currentTimeMillis()
)
