package com.belvivik.android.store

import android.os.Looper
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
