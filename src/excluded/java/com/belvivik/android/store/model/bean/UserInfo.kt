/*
 * Holds the mutable session record that is saved; `tokenCreatedDate` defaults to the time of
 * construction when none is given.
 */
package com.belvivik.android.store.model.bean

data class UserInfo(
    var id: String,
    var token: String,
    var profile: UserProfile,
    var mqtt: MQTTInfo,
    var tokenCreatedDate: Long = System.currentTimeMillis(),
) {
    override fun toString(): String {
        return "UserInfo(id=$id, token=$token, profile=$profile$mqtt, tokenCreatedDate=$tokenCreatedDate)"
    }
}
