/*
 * Copies the signed-in user into Firebase Crashlytics as the user ID plus "email" and "name"
 * custom keys. Passing null sets all three to empty strings, so later crash reports no longer
 * carry the previous user.
 */
package com.belvivik.android.store.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belvivik.android.store.model.User

object CrashlyticsUserHelper {

    fun setUserInfo(user: User?) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (user != null) {
            crashlytics.setUserId(user.id)
            crashlytics.setCustomKey("email", user.email)
            crashlytics.setCustomKey("name", user.username.orEmpty())
        } else {
            crashlytics.setUserId("")
            crashlytics.setCustomKey("email", "")
            crashlytics.setCustomKey("name", "")
        }
    }
}
