/*
 * Holds the signed-in session as a `User` wrapped around a mutable `UserInfo`, kept in the single
 * companion slot `current`. `signIn` fills that slot, then starts a profile fetch and an FCM token
 * upload, saves the info and tells the error reporter and session listener. `signOut` cancels
 * pending Rx work, clears saved info and tokens, and sends the same notices with null. Each setter
 * changes the shared `userInfo` and saves the whole object through `AppPrefs`. The username and
 * call-notification setters also post to `AppEventBus` so that observers see the new value.
 */
package com.belvivik.android.store.model.bean

import report.ErrorReporter
import android.content.Context
import com.blankj.utilcode.util.LanguageUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.store.other.util.AppEventBus
import com.belvivik.android.store.other.util.AppPrefs
import dialog.addTo
import com.google.android.gms.tasks.Task
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import rx.withLoading
import rx.withRetry
import rx.withTag
import session.UserSessionListener

class User(private val userInfo: UserInfo) {

    companion object {
        /**
         * `current` is assigned before the requests start, so their callbacks write into this new
         * instance's `userInfo`. The info is saved at once and saved again when the fetched
         * profile arrives.
         */
        fun signIn(context: Context, userInfo: UserInfo) {
            current = User(userInfo)
            current?.fetchProfile()
            current?.updateFCMToken()
            AppPrefs.Instance.saveUserInfo(userInfo)
            ErrorReporter.Instance.setUser(current)
            UserSessionListener.Instance.onSessionChanged(current)
        }

        fun signOut() {
            // Clearing disposes this user's in-flight Rx requests, so a late profile response
            // cannot save the signed-out user's info back to prefs.
            current?.disposables?.clear()
            current = null

            AppPrefs.Instance.saveUserInfo(null)
            AppPrefs.Instance.setAccessToken(null)
            AppPrefs.Instance.setRefreshToken(null)
            ErrorReporter.Instance.setUser(null)
            UserSessionListener.Instance.onSessionChanged(null)
        }

        /**
         * The only session slot, where null means signed out; `signIn` and `signOut` are the
         * methods here that change it.
         */
        var current: User? = null
    }

    /**
     * Collects this user's Rx subscriptions. `signOut` uses `clear()`, which disposes them but
     * leaves the composite able to take new ones.
     */
    val disposables = CompositeDisposable()

    val email: String
        get() = userInfo.profile.email

    val id: String
        get() = userInfo.id

    val mqtt: MQTTInfo
        get() = userInfo.mqtt

    val token: String
        get() = userInfo.token

    val tokenCreatedDate: Long
        get() = userInfo.tokenCreatedDate

    val username: String?
        get() = userInfo.profile.username

    /**
     * Read from `AppPrefs` rather than `userInfo`, so this flag is not part of the saved
     * `UserInfo`; `setAecEnabled` writes the same pref.
     */
    val isAecEnabled: Boolean
        get() = AppPrefs.Instance.isAecEnabled()

    val isCallNotificationEnabled: Boolean
        get() = userInfo.profile.isCallNotificationEnabled

    val isCloudStorageEnabled: Boolean
        get() = userInfo.profile.isCloudStorageEnabled

    val isPolicyRead: Boolean
        get() = userInfo.profile.isPolicyRead

    val isPushNotificationEnabled: Boolean
        get() = userInfo.profile.isPushNotificationEnabled

    val isTwoFactorSignInEnabled: Boolean
        get() = userInfo.profile.isTwoFactorSignInEnabled

    /**
     * Loads the profile on the io scheduler and handles the result on the main thread. Errors are
     * only printed, and the cached profile stays unchanged.
     */
    fun fetchProfile() {
        val disposable = UserService.Instance.profile
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withRetry()
            .withLoading()
            .withTag("FetchProfile")
            .subscribe({ profile ->
                userInfo.profile = profile

                AppEventBus.Instance.usernameLiveData().post(profile.username)
                AppEventBus.Instance.callNotificationLiveData()
                    .post(profile.isCallNotificationEnabled)

                AppPrefs.Instance.saveUserInfo(userInfo)
            }, { it.printStackTrace() })

        disposable.addTo(disposables)
    }

    fun setAecEnabled(enabled: Boolean) {
        AppPrefs.Instance.setAecEnabled(enabled)
    }

    /**
     * These setters change only the local copy and prefs; none of them calls the server.
     */
    fun setCallNotificationEnabled(enabled: Boolean) {
        userInfo.profile.isCallNotificationEnabled = enabled

        AppEventBus.Instance.callNotificationLiveData().post(enabled)
        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    fun setCloudStorageEnabled(enabled: Boolean) {
        userInfo.profile.isCloudStorageEnabled = enabled

        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    fun setMqtt(value: MQTTInfo) {
        userInfo.mqtt = value

        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    fun setPolicyRead(enabled: Boolean) {
        userInfo.profile.isPolicyRead = enabled

        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    fun setPushNotificationEnabled(enabled: Boolean) {
        userInfo.profile.isPushNotificationEnabled = enabled

        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    fun setTwoFactorSignInEnabled(enabled: Boolean) {
        userInfo.profile.isTwoFactorSignInEnabled = enabled

        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    fun setUsername(value: String?) {
        userInfo.profile.username = value

        AppEventBus.Instance.usernameLiveData().post(value)
        AppPrefs.Instance.saveUserInfo(userInfo)
    }

    // Sends the current FCM token together with the system language to the server
    fun updateFCMToken() {
        // Takes the language code of the system locale, which is sent with the token.
        var language = LanguageUtils.getSystemLanguage().language
        if (language == "")
            language = ""

        // The token arrives asynchronously, so this listener may run after `signOut` has already
        // cleared `current`.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task: Task<String> ->
                if (task.isSuccessful) {
                    // A successful task with a null token ends quietly, with nothing printed or
                    // reported.
                    val token = task.result ?: return@addOnCompleteListener

                    // There is no `observeOn` because the success callback is empty, so nothing
                    // needs the main thread.
                    val disposable = UserService.Instance.updateFcmToken(token, language)
                        .subscribeOn(Schedulers.io())
                        .withRetry()
                        .withTag("UpdateFCMToken")
                        .subscribe({ }, { it.printStackTrace() })

                    disposable.addTo(disposables)
                }
                else {
                    task.exception?.printStackTrace()
                    ErrorReporter.Instance.report("", task.exception)
                }
            }
    }

    override fun toString(): String {
        return "User(id='$id', token='$token', profile=${userInfo.profile}" +
                "$mqtt, tokenCreatedDate=$tokenCreatedDate)"
    }
}
