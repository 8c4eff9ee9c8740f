/*
 * Turns an uncaught throwable into a restart: it logs the full stack trace, records the throwable
 * in Crashlytics, finishes all activities, and then relaunches the app, killing the process.
 * Recording happens before the relaunch for that reason.
 */
package com.belvivik.android.store.util

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogUtils.eTag(
            "MainThreadCrashHandler",
            ThrowableUtils.getFullStackTrace(e)
        )
        FirebaseCrashlytics.getInstance().recordException(e)
        ActivityUtils.finishAllActivities()
        AppUtils.relaunchApp(true)
    }

    fun installAsDefaultHandler() {
        // Sets the handler only on the calling thread; other threads keep their own handlers.
        Thread.currentThread().uncaughtExceptionHandler = this
    }

}
