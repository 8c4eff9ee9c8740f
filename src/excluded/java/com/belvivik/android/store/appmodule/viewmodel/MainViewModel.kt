/*
 * Groups app-level chores in one view model: pruning old files, fetching an event video, deciding
 * about app updates, opening the store listing, registering notification channels and sending the
 * FCM token. Network work runs on the RxJava io scheduler, and each subscription is added to
 * compositeDisposable() from BaseViewModel. File cleanup instead runs as a coroutine in the
 * caller's lifecycleScope. The methods share no state of their own and can be called in any order,
 * each taking the Context or activity it needs.
 */
package com.belvivik.android.store.appmodule.viewmodel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.b0_2
import com.blankj.utilcode.util.o_2
import com.google.firebase.messaging.FirebaseMessaging
import com.belvivik.android.store.base.BaseViewModel
import com.belvivik.android.store.model.bean.Configuration
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.network.http.service.EventService
import com.belvivik.android.store.network.http.service.UserService
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.common.SemVer
import res.RawRes
import utils.AccountSession
import utils.addTo
import reporting.ErrorReporter
import rxutil.retryOnFailure
import rxutil.tag
import rxutil.wrap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel : BaseViewModel() {
    fun cleanCacheFiles(activity: ComponentActivity) {
        // Runs on Dispatchers.IO because the walk touches every file under both roots; the job is
        // launched in the activity's lifecycleScope, so it is tied to that activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // The cache directory is pruned before the files directory, and both follow the same
            // age rule.
            deleteOldFiles(File(UtilFile.getCacheFilePath()))
            deleteOldFiles(File(UtilFile.getFilePath()))
        }
    }

    /***
     * 清除最后修改时间超过60天的文件
     */
    private fun deleteOldFiles(file: File) {
        // A missing path is skipped, so a root that was never created causes no error.
        if (!file.exists()) return

        // Recursion is depth-first, and directories themselves are never deleted, even once empty;
        // only the regular files inside them are removed.
        if (file.isDirectory) {
            // listFiles() returns null when the directory cannot be read, and that case is treated
            // as having no children.
            for (child in file.listFiles() ?: emptyArray()) {
                if (child != null) {
                    deleteOldFiles(child)
                }
            }
        } else {
            val diff = System.currentTimeMillis() - file.lastModified()
            // 2*30*24*60*60 is 5,184,000 as an Int, and *1000L widens it to the Long 5,184,000,000
            // ms, which is beyond Int's range, so the L suffix keeps the product from overflowing.
            // A file exactly 60 days old is deleted, a file whose lastModified() reports 0 counts
            // as very old, and the result of delete() is ignored.
            if (diff >= 2 * 30 * 24 * 60 * 60 * 1000L) {
                file.delete()
            }
        }
    }

    /**
     * 获取视频信息
     */
    fun loadEventVideo(
        eventSn: String,
        authorId: Int,
        onSuccess: (eventVideo: EventVideo) -> Unit,
        onFailed: (Throwable) -> Unit
    ) {
        // The request is subscribed on the io scheduler and observed on the main thread, so both
        // onSuccess and onFailed run on the UI thread. wrap, retryOnFailure and tag are applied
        // after observeOn.
        val httpSubscription = EventService.getEventVideo(eventSn, authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .wrap()
            .retryOnFailure()
            .tag("EventVideoHttp")
            .subscribe({
                onSuccess(it)
            }, {
                onFailed(it)
            })

        // Stored in compositeDisposable() so the view model can dispose it together with its other
        // requests.
        httpSubscription.addTo(compositeDisposable())
    }

    /**
     * 获取是否存在新的版本更新
     */
    fun hasNewVersion(): Boolean {
        // Any missing input yields false: an unset latest version, or a string SemVer.parse cannot
        // read, means no update is reported.
        val latestVersionText = Configuration.current.latestAndroidVersion ?: return false
        val currentVersionText = AppUtils.getAppVersionName()

        val latestVersion = SemVer.parse(latestVersionText) ?: return false
        val currentVersion = SemVer.parse(currentVersionText) ?: return false

        // The comparison is strict, so equal versions report no update; the ordering comes from
        // SemVer's comparison operator.
        return latestVersion > currentVersion
    }

    fun shouldShowUpdateDialog(): Boolean {
        val todayDate = AccountSession.getValue("")
        // Compares the result for the show_app_update_time key with todayDate, and any mismatch
        // means the dialog should be shown.
        return b0_2.b("show_app_update_time") != todayDate
    }

    // 评分app
    fun openStoreListing(context: Context) {
        try {
            if (context.getPackageName() != null) {
                val uri = Uri.parse("market://details?id=" + context.getPackageName())
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.vending")
                // NEW_TASK is required because context may be an application context rather than
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" +
                            context.getPackageName())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun createNotificationChannels(context: Context) {
        // NotificationChannel exists only from API 26, so on older devices nothing is registered.
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channel ids are the sound file names. The system keeps a channel's sound, lights and
            // vibration from its first creation, so a repeat call with the same id leaves those
            // settings as they were.
            val notificationChannel1 = NotificationChannel("echo.wav", "Echo", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel1.description = ""
            notificationChannel1.enableLights(true)
            notificationChannel1.enableVibration(true)
            // The sound points at the packaged raw resource through an android.resource URI built
            // from the package name and resource id.
            notificationChannel1.setSound(Uri.parse("android.resource://${context.packageName}/${RawRes.echo}"), null)
            notificationManager.createNotificationChannel(notificationChannel1)

            val notificationChannel2 = NotificationChannel("guitar.wav", "Guitar", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel2.description = ""
            notificationChannel2.enableLights(true)
            notificationChannel2.enableVibration(true)
            notificationChannel2.setSound(Uri.parse("android.resource://${context.packageName}/${RawRes.guitar}"), null)
            notificationManager.createNotificationChannel(notificationChannel2)

            val notificationChannel3 = NotificationChannel("bell.wav", "Bell", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel3.description = ""
            notificationChannel3.enableLights(true)
            notificationChannel3.enableVibration(true)
            notificationChannel3.setSound(Uri.parse("android.resource://${context.packageName}/${RawRes.bell}"), null)
            notificationManager.createNotificationChannel(notificationChannel3)

            // This channel sets no custom sound, unlike the three above.
            val notificationChannel4 = NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel4.description = ""
            notificationChannel4.enableLights(true)
            notificationChannel4.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel4)
        }
    }

    fun updateFcmToken() {
        var systemLanguage: String = o_2.c().language
        if (systemLanguage == "") {
            systemLanguage = ""
        }
        // Token retrieval is asynchronous: the listener runs when the Firebase task completes,
        // using systemLanguage as captured at call time.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A successful task with a null result returns without sending anything and
                // without reporting an error.
                val fcmToken = task.result ?: return@addOnCompleteListener
                // No observeOn is needed because subscribe() gets no callbacks; the token and
                // language are sent on the io scheduler.
                val httpSubscription = UserService.updateToken(fcmToken, systemLanguage).subscribeOn(Schedulers.io())
                    .wrap()
                    .tag("UpdateFCMToken")
                    .subscribe()

                httpSubscription.addTo(compositeDisposable())
                return@addOnCompleteListener
            }

            // A failed task is printed and passed to ErrorReporter, and no retry is made here.
            task.exception?.printStackTrace()
            ErrorReporter.report("", task.exception)
        }
    }
}
