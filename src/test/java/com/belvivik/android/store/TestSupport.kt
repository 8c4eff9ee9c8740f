package com.belvivik.android.store

import android.app.Activity
import android.os.Looper
import android.view.View
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.server.CloudApi

/** The cloud API stand-in, started once per test JVM; the app's base URL setting points at it. */
object StubCloud {
    val api: CloudApi by lazy {
        CloudApi.start(0).also { System.setProperty("store.api.url", it.url()) }
    }
}

/** Runs the main looper until [done] holds: network answers arrive on other threads. */
fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** The on-screen tops of the views [ids], in that order: a screen that reads from the top has them rising. */
fun Activity.tops(vararg ids: Int): List<Int> = ids.map { IntArray(2).also(findViewById<View>(it)::getLocationOnScreen)[1] }
