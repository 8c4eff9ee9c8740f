package com.belvivik.android.store.util

import com.blankj.utilcode.util.a_2
import com.blankj.utilcode.util.d_2
import com.blankj.utilcode.util.j0_2
import com.blankj.utilcode.util.q_2
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashHandler : Thread.UncaughtExceptionHandler {

    /**
     * The crash is logged with its stack trace and recorded in Crashlytics before the last two
     * calls.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        q_2.l(
            "MainThreadCrashHandler",
            j0_2.a(e)
        )
        FirebaseCrashlytics.getInstance().recordException(e)
        a_2.c()
        d_2.g(true)
    }

    fun installAsDefaultHandler() {
        // Installs the handler only for the calling thread, not as the default for all threads, so
        // other threads are unaffected.
        Thread.currentThread().uncaughtExceptionHandler = this
    }

}
