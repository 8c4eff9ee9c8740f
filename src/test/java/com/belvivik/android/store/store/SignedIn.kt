package com.belvivik.android.store.store

import com.belvivik.android.store.LaunchActivity
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.network.http.service.AccountApi
import java.util.UUID
import org.robolectric.Robolectric

/**
 * A fresh verified user on the cloud stand-in, signed in as SignInFragment does it with the token
 * the stand-in's login issued, then the app started from LaunchActivity. Returns the e-mail.
 */
fun signInAndLaunch(): String {
    val email = "shop-${UUID.randomUUID()}@example.com"
    StubCloud.api.state().addUser(email, "password123", true)
    val info = AccountApi.login(email, "password123").blockingGet().data!!
    User.signIn(UserInfo(info.id, info.token, UserProfile(email = info.email!!, username = info.username), mqtt = info.mqtt!!))
    Robolectric.buildActivity(LaunchActivity::class.java).setup()
    return email
}
