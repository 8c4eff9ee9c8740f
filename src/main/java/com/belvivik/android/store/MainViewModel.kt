/*
 * Serves the main screen: it loads an event video from EventApi, decides whether to offer an app
 * update, opens another app or its store page, and deletes old files. The update prompt depends on
 * two checks: hasNewerAppVersion compares parsed versions, and shouldShowUpdateToday compares a
 * stored day string. clearCache applies one 60-day age rule to both directories.
 */
package com.belvivik.android.store

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ThrowableUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.EventApi
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.UtilFile
import com.belvivik.common.SemVer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class MainViewModel : ViewModel() {

    companion object {
        private const val TAG = "MainViewModel"
        /**
         * 60 days in milliseconds: 60 × 24 × 60 × 60 × 1000 = 5,184,000,000, which is above
         * Int.MAX_VALUE, so the 60L literal keeps the product in Long and stops it overflowing.
         */
        private const val CACHE_EXPIRY_MS = 60L * 24 * 60 * 60 * 1000
    }

    private val disposables = CompositeDisposable()

    /**
     * checkError and extractData come after observeOn, so they run on the main thread. No request
     * is made until the caller subscribes, and the caller must dispose of that subscription.
     */
    fun fetchEventVideo(sn: String, timestamp: Int): Single<EventVideo> {
        return EventApi.instance
            .fetchNotificationEvent(sn, timestamp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
    }

    /**
     * Returns false when the remote version is missing or either string fails to parse. For
     * example, remote 1.3.0 against installed 1.2.9 gives true, and equal versions give false.
     */
    fun hasNewerAppVersion(): Boolean {
        val remoteVersion = Configuration.current.latestAndroidVersion ?: return false
        val remoteSemVer = SemVer.parse(remoteVersion) ?: return false
        val currentSemVer = SemVer.parse(AppUtils.getAppVersionName()) ?: return false
        return remoteSemVer > currentSemVer
    }

    /**
     * True when no date is stored or the stored date differs from today's yyyyMMdd string. This
     * method only reads the key, so today's date must be saved under it in the same format to stop
     * the prompt for the day.
     */
    fun shouldShowUpdateToday(): Boolean {
        val todayDate = DateUtils.formatCurrentTime("yyyyMMdd")
        val lastShownDate = SPStaticUtils.getString("show_app_update_time")
        return lastShownDate != todayDate
    }

    fun launchApp(context: Context, packageName: String) {
        // This is null when the package isn't installed or has no launcher activity, and then the
        // store page for that package opens instead.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            context.startActivity(intent)
        } else {
            openMarket(context, packageName)
        }
    }

    fun openMarket(context: Context, packageName: String? = null) {
        try {
            context.packageName?.let {
                val uri = Uri.parse("market://details?id=${packageName ?: context.packageName}")
                val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                // Pinning the intent to the Play Store app makes startActivity throw when that app
                // is absent, which sends control to the browser fallback in the catch block.
                marketIntent.setPackage("com.android.vending")
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(marketIntent)
            }
        } catch (e: Exception) {
            LogUtils.eTag(TAG, ThrowableUtils.getFullStackTrace(e))
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=${packageName ?: context.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun clearCache() {
        // This scope is not tied to the ViewModel's lifecycle, so deletion keeps running after
        // onCleared.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Delete files in both directories that are older than the expiry period
                val cacheDir = UtilFile.getCacheSubdir()
                FileUtils.deleteFilesInDirWithFilter(cacheDir) { file -> isStaleCacheFile(file) }
                val filesDir = UtilFile.getFilesSubdir()
                FileUtils.deleteFilesInDirWithFilter(filesDir) { file -> isStaleDataFile(file) }
            } catch (e: Exception) {
                LogUtils.eTag(TAG, ThrowableUtils.getFullStackTrace(e))
            }
        }
    }

    private fun isStaleCacheFile(file: File): Boolean {
        val now = System.currentTimeMillis()
        // A missing file reports lastModified 0 and counts as stale. A file modified exactly 60
        // days ago also counts as stale because the test is >=.
        return (now - file.lastModified()) >= CACHE_EXPIRY_MS
    }

    private fun isStaleDataFile(file: File): Boolean {
        val now = System.currentTimeMillis()
        return (now - file.lastModified()) >= CACHE_EXPIRY_MS
    }
}
