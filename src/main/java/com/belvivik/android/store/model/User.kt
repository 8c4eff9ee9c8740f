/*
 * Wraps the signed-in account's UserInfo. Some setters also push their value to
 * StoreViewModelHolder, so observers see the change. signIn makes the shared current instance,
 * starts a profile refresh and a push-token upload, saves the record and tags both crash
 * reporters. signOut cancels pending requests, clears the stored user and ad data, and removes the
 * reporters' user. Both network calls add their subscriptions to this instance's disposables,
 * which signOut clears.
 */
package com.belvivik.android.store.model

import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.AccountApi
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.CrashlyticsUserHelper
import com.belvivik.android.store.util.SentryReporter
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds the signed-in account. Each setter that changes userInfo writes the whole UserInfo back
 * through AppPreferences.user, so the stored copy matches memory.
 */
class User(
    private val userInfo: UserInfo
) {

    val id: String
        get() = userInfo.id

    val token: String
        get() = userInfo.token

    val email: String
        get() = userInfo.profile.email

    var username: String?
        get() = userInfo.profile.username
        set(value) {
            userInfo.profile.username = value
            // Mirrors the new name so observers of StoreViewModelHolder.username update without
            // reloading the user.
            StoreViewModelHolder.username.value = value
            AppPreferences.user = userInfo
        }

    var isPushNotificationEnabled: Boolean
        get() = userInfo.profile.isPushNotificationEnabled
        set(value) {
            userInfo.profile.isPushNotificationEnabled = value
            AppPreferences.user = userInfo
        }

    var isCallNotificationEnabled: Boolean
        get() = userInfo.profile.isCallNotificationEnabled
        set(value) {
            userInfo.profile.isCallNotificationEnabled = value
            StoreViewModelHolder.callNotificationEnabled.value = value
            AppPreferences.user = userInfo
        }

    var isTwoFactorSignInEnabled: Boolean
        get() = userInfo.profile.isTwoFactorSignInEnabled
        set(value) {
            userInfo.profile.isTwoFactorSignInEnabled = value
            AppPreferences.user = userInfo
        }

    var isCloudStorageEnabled: Boolean
        get() = userInfo.profile.isCloudStorageEnabled
        set(value) {
            userInfo.profile.isCloudStorageEnabled = value
            AppPreferences.user = userInfo
        }

    var isPolicyRead: Boolean
        get() = userInfo.profile.isPolicyRead
        set(value) {
            userInfo.profile.isPolicyRead = value
            AppPreferences.user = userInfo
        }

    /**
     * Kept directly in AppPreferences rather than in userInfo, so it is not part of the saved
     * UserInfo record.
     */
    var isAecEnabled: Boolean
        get() = AppPreferences.isAecEnabled
        set(value) {
            AppPreferences.isAecEnabled = value
        }

    var mqtt: MQTTInfo
        get() = userInfo.mqtt
        set(value) {
            userInfo.mqtt = value
            AppPreferences.user = userInfo
        }

    val tokenCreatedDate: Long
        get() = userInfo.tokenCreatedDate

    /**
     * Holds the subscriptions that fetchProfile and updateFCMToken create; signOut clears it on
     * the outgoing user.
     */
    val disposables = CompositeDisposable()

    companion object {

        private const val TAG = "User"

        // Null while signed out. The JvmName gives Java the getter currentUser, which avoids a
        // clash with the explicit getCurrent() below.
        var current: User? = null
            @JvmName("currentUser") get

        // The form some callers use
        fun getCurrent() = current

        fun signIn(userInfo: UserInfo) {
            LogUtils.iTag(TAG, "signIn: " + userInfo.profile.email)

            // Assigned before the two calls below, so the reporters further down receive this
            // instance rather than null.
            current = User(userInfo)
            current?.fetchProfile()
            current?.updateFCMToken()

            // Saves the sign-in data at once; fetchProfile saves again later with the refreshed
            // profile.
            AppPreferences.user = userInfo

            SentryReporter.setUser(current)
            CrashlyticsUserHelper.setUserInfo(current)
        }

        fun signOut() {
            LogUtils.iTag(TAG, "signOut: " + current?.email)

            // Cancels in-flight requests so a late fetchProfile result cannot write the old user
            // back after the record is set to null below.
            current?.disposables?.clear()
            current = null

            AppPreferences.user = null
            AppPreferences.setAdCache(null)
            AppPreferences.adClose = null

            SentryReporter.setUser(null)
            CrashlyticsUserHelper.setUserInfo(null)
        }
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread. It replaces
     * the whole profile, mirrors username and the call flag, then saves.
     */
    fun fetchProfile() {
        AccountApi.fetchAccountSettings()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe { profile ->
                userInfo.profile = profile
                StoreViewModelHolder.username.value = profile.username
                StoreViewModelHolder.callNotificationEnabled.value = profile.isCallNotificationEnabled
                AppPreferences.user = userInfo
            }
            .addToComposite(disposables)
    }

    /**
     * Asks Firebase for the current registration token. On success it sends the token with the
     * system language code, for example "en", and logs the outcome. A failed token task is logged
     * and sends nothing.
     */
    fun updateFCMToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val language = LanguageUtils.getSystemLanguage().language
                // There is no observeOn here, so the success and error callbacks below run on an
                // io thread.
                AccountApi.updatePushToken(task.result, language)
                    .subscribeOn(Schedulers.io())
                    .checkError()
                    .collectError("FCMToken")
                    .subscribe({
                        LogUtils.iTag("FirebaseMessaging", task.result)
                    }, {
                        LogUtils.eTag("FirebaseMessaging", ThrowableUtils.getFullStackTrace(it))
                    })
                    .addToComposite(disposables)
            } else {
                LogUtils.eTag("FirebaseMessaging", ThrowableUtils.getFullStackTrace(task.exception))
            }
        }
    }

    override fun toString(): String {
        return "User(id='$id', token='$token', profile=${userInfo.profile}, mqtt=$mqtt, tokenCreatedDate=$tokenCreatedDate)"
    }
}
