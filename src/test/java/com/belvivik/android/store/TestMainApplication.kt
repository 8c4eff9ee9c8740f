package com.belvivik.android.store

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The application Robolectric creates for tests and the start command (it picks "Test" + the
 * manifest's class). Robolectric runs no content provider, so this does what the manifest's providers
 * do on a device before MainApplication.onCreate: Firebase's init and androidx.startup's WorkManager
 * initializer (with an in-memory database). It runs as a device where the user has allowed exact alarms,
 * so MainActivity starts the realtime events (MQTT, on the broker of this machine), and registers the
 * phone's media store, [MediaStoreStandIn].
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        val executor = SynchronousExecutor()
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, Configuration.Builder().setExecutor(executor).build(),
            WorkManagerTaskExecutor(executor), true))
        FirebaseApp.initializeApp(this)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
            MediaStoreStandIn().apply { attachInfo(this@TestMainApplication, ProviderInfo().apply { authority = MediaStore.AUTHORITY }) })
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        if (System.getProperty("store.mqtt.url") == null) System.setProperty("store.mqtt.url", "tcp://127.0.0.1:1883")
        super.onCreate()
    }
}

/**
 * Stands in for the phone's media store (the gallery): a row the app inserts is a file named by its
 * DISPLAY_NAME in the public folder of its RELATIVE_PATH, and writing to the row's uri writes that
 * file. Robolectric's own stream for a uri goes through a ParcelFileDescriptor, whose close this
 * JDK refuses (java.io is not opened to it), so the row's stream is registered with Robolectric.
 */
class MediaStoreStandIn : ContentProvider() {
    private var rows = 0L

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        @Suppress("DEPRECATION")
        val folder = Environment.getExternalStoragePublicDirectory(values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val file = File(folder.apply { mkdirs() }, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        return ContentUris.withAppendedId(uri, ++rows).also { shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file.outputStream() } }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
