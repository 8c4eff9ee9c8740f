/*
 * Starts the application before any activity runs. It sets up file logging, crash and RxJava error
 * reporting, preferences, the shared UiStateViewModel, notification channels, billing, the P2P
 * connection layer and a Glide loader. It also listens for app status changes: coming to the
 * foreground asks for a device list reload, and going to the background releases the P2P session
 * and closes all P2P connections. The companion exposes the instance assigned in onCreate.
 * signOutToSignIn clears user state, swaps in a fresh view model and restarts at the sign-in
 * screen.
 */
package com.belvivik.android.store

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NotificationUtils
import com.bumptech.glide.Glide
import com.belvivik.android.store.account.SignInFragment
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.User
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.p2p.P2PModelLoaderFactory
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.util.ContextInitializer
import com.belvivik.android.store.util.CrashHandler
import com.belvivik.android.store.util.GooglePay
import com.belvivik.android.store.util.LogUploadScheduler
import com.belvivik.android.store.util.NotificationChannelManager
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.SentryReporter
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.p2p.P2PConnectionManager
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.nio.ByteBuffer
import kotlin.properties.Delegates

open class MainApplication : Application(), Utils.OnAppStatusChangedListener {
    // App came to the foreground
    override fun onForeground(activity: Activity?) {
        LogUtils.iTag(TAG, "${activity?.localClassName}.onForeground")
        // Assigning Unit carries no data; it only notifies observers of reloadDeviceList.
        StoreViewModelHolder.reloadDeviceList.value = Unit
    }

    // App went to the background
    override fun onBackground(activity: Activity?) {
        LogUtils.iTag(TAG, "${activity?.localClassName}.onBackground")
        P2PSession.release()
        P2PConnectionManager.disconnectAll()
    }

    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it, and so do context and appContext().
         */
        var instance: MainApplication by Delegates.notNull()

        // The forms some callers use
        fun instance() = instance
        fun appContext(): Context = instance.applicationContext
        val context: Context
            get() = instance.applicationContext
        private const val TAG = "MainApplication"
    }

    lateinit var viewModel: UiStateViewModel

    fun initLibraries() {
        // Logs go only to files with the wuuk prefix and the log extension; console output and log
        // headers are turned off.
        LogUtils.getConfig().setConsoleSwitch(false).setLogHeadSwitch(false).setLog2FileSwitch(true).setFilePrefix("wuuk").setFileExtension("log")

        SentryReporter.init(this)
        CrashHandler.installAsDefaultHandler()

        // Set a handler that will capture the exceptions
        // which can't be delivered to subscribers because of missing/incorrect OnError handler implementation
        RxJavaPlugins.setErrorHandler { throwable ->
            LogUtils.eTag(TAG, ThrowableUtils.getFullStackTrace(throwable))
            SentryReporter.capture("RxJava", throwable)
        }
        LogUploadScheduler.scheduleDailyLogUpload(this)
    }

    /**
     * Signs out and opens the sign-in screen in a new task
     */
    fun signOutToSignIn() {
        // The call service and notifications are stopped before sign-out. A new UiStateViewModel
        // then replaces the shared one, so no screen state carries over to the next user.
        CallForegroundService.stop(this)
        NotificationUtils.cancelAll()
        User.signOut()

        // recreate view model
        StoreViewModelHolder.store = UiStateViewModel(MainApplication.instance)
        ActivityUtils.finishAllActivities()
        val intent = Intent(this, FragmentContainerActivity::class.java)
            .putExtra("fragment_class", SignInFragment::class.java.name)
            .putExtra("arguments", null as Bundle?)
        // NEW_TASK is required because this starts an activity from the application context after
        // all activities have been finished.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    @Suppress("SpellCheckingInspection")
    override fun onCreate() {
        super.onCreate()
        // This must come before the UiStateViewModel construction below, which reads instance
        // through the companion.
        instance = this
        initLibraries()
        AppPreferences.init(this)

        viewModel = UiStateViewModel(MainApplication.instance)
        // The holder and the viewModel field share one object only until signOutToSignIn replaces
        // the holder's copy; the field keeps the old one.
        StoreViewModelHolder.store = viewModel
        ScreenUtils.setResources(resources)

        NotificationChannelManager.createNotificationChannels(this)

        ContextInitializer.initialize(applicationContext)
        GooglePay.initBillingClient(this)

        // Configuration of the application
        Configuration.update()
        val p2pLogPath = File(cacheDir, "p2p.log").path
        // The lambda returns a key for a device serial. It calls getDeviceDsk synchronously with
        // execute() and reads the entry stored under sn in the response data map. It returns null
        // when the body, data or entry is missing or when any exception is thrown, and the log
        // shows only whether a key was found.
        P2PConnectionManager.initialize(p2pLogPath) { sn ->
            try {
                val response = DeviceApi.getDeviceDsk(sn).execute()
                val data = response.body()?.data as HashMap<*, *>?
                val dsk = data?.get(sn) as String?
                LogUtils.iTag(TAG, "updateDSK(sn: $sn, dsk: ${if (dsk != null) "***" else null})")
                dsk
            } catch (e: Exception) {
                LogUtils.eTag(TAG, ThrowableUtils.getFullStackTrace(e))
                null
            }
        }
        // This lets Glide load String models as ByteBuffer data through the P2P loader factory.
        Glide.get(this).registry.append(
            String::class.java,
            ByteBuffer::class.java,
            P2PModelLoaderFactory()
        )
        // This registration is what drives onForeground and onBackground above.
        AppUtils.registerAppStatusChangedListener(this)
        LogUtils.iTag(TAG, "Init application finished")
    }

    override fun onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices this cleanup may
        // never run.
        GooglePay.endConnection()
        super.onTerminate()
    }
}
