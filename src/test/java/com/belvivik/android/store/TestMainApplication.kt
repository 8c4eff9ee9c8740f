package com.belvivik.android.store

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.FirebaseApp

/**
 * The application Robolectric creates for tests and the start command (it picks "Test" + the
 * manifest's class). Robolectric runs no content provider, so this does what the manifest's providers
 * do on a device before MainApplication.onCreate: Firebase's init and androidx.startup's WorkManager
 * initializer (with an in-memory database).
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        val executor = SynchronousExecutor()
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, Configuration.Builder().setExecutor(executor).build(),
            WorkManagerTaskExecutor(executor), true))
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
