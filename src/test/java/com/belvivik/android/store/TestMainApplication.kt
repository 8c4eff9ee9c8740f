package com.belvivik.android.store

import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.p2p.P2PConnectionManager
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The application Robolectric creates for tests and the start command (it picks "Test" + the
 * manifest's class). Robolectric runs no content provider, so this does what the manifest's providers
 * do on a device before MainApplication.onCreate: Firebase's init and androidx.startup's WorkManager
 * initializer (with an in-memory database). It runs as a device where the user has allowed exact alarms,
 * so MainActivity starts the realtime events (MQTT, on the broker of this machine).
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        val executor = SynchronousExecutor()
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, Configuration.Builder().setExecutor(executor).build(),
            WorkManagerTaskExecutor(executor), true))
        FirebaseApp.initializeApp(this)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        if (System.getProperty("store.mqtt.url") == null) System.setProperty("store.mqtt.url", "tcp://127.0.0.1:1883")
        StubCloud.api // the cloud runs before the app starts, so onCreate's Configuration.update gets the remote config
        super.onCreate()
    }

    /** Robolectric ends the app after each test: its camera links close, as when the app leaves the foreground. */
    override fun onTerminate() {
        P2PSession.release()
        P2PConnectionManager.disconnectAll()
        settle()
        super.onTerminate()
    }

    /**
     * Runs what the ended test's late answers (network, MQTT, links) post to the main thread until none has
     * come for a while, or for a second at most where a stream keeps posting. Robolectric would run them as
     * it sets up the next test, before that test's app exists, and laying out a text then fails.
     */
    private fun settle() {
        val mainLooper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 1_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 250 && System.currentTimeMillis() < end) {
            if (!mainLooper.isIdle) {
                mainLooper.idle()
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(5)
        }
    }
}
