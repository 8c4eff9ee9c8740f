/*
 * Runs a one-shot Wi-Fi scan as an RxJava Completable and publishes a filtered, de-duplicated,
 * strongest-first list of scan results to a shared view model, and separately works out the name
 * of the connected network. Subscribing to scanOnce registers a receiver for the scan-results
 * broadcast, then starts a scan. When the broadcast arrives, the list is rebuilt on the receiving
 * thread and handed to the UI thread, where the connected network is moved to the front before the
 * list and current SSID are stored. The shared wifiManager must be set by isWifiEnabled or
 * startScanWithReceiver before any list-building method runs.
 */
package com.belvivik.android.store.util

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ThreadUtils
import com.belvivik.android.store.model.bean.Store
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import android.content.BroadcastReceiver
import android.content.Intent

object WifiScanHelper {
    /**
     * Assigned only in isWifiEnabled and startScanWithReceiver; reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var wifiManager: WifiManager

    /**
     * The connection info reports the SSID wrapped in double quotes while scan results carry it
     * bare, so each result is quoted before comparing; for example scan SSID Shop matches "Shop".
     * Only the first match moves to index 0, the others keep their order, and with no match the
     * list is unchanged.
     */
    private fun moveConnectedToFront(list: ArrayList<ScanResult>) {
        val currentSsid = wifiManager.connectionInfo.ssid
        list.find {
            "\"${it.SSID}\"" == currentSsid
        }?.let {
            list.remove(it)
            list.add(0, it)
        }
    }

    /**
     * Tries three sources in turn, moving on whenever the previous one gave an empty value or the
     * <unknown ssid> placeholder: the current connection info, then the active network's extra
     * info, then the saved configuration with the current network id.
     */
    fun getCurrentSsid(context: Context): String? {
        var ssid: String? = null
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wm.connectionInfo
        if (wifiInfo != null) {
            ssid = wifiInfo.ssid?.trim()
        }
        if (!TextUtils.isEmpty(ssid)) {
            // Strips one pair of surrounding quotes, so "Shop" becomes Shop.
            if (ssid!![0] == '"' && ssid[ssid.length - 1] == '"') {
                ssid = ssid.substring(1, ssid.length - 1)
            }
        }
        if (TextUtils.isEmpty(ssid) || ssid!!.trim().equals("<unknown ssid>", true)) {
            val activeNetwork = getActiveNetworkInfo(context)
            if (null != activeNetwork) {
                if (activeNetwork.isConnected && activeNetwork.extraInfo != null) {
                    // This removes every quote character, not just the outer pair.
                    ssid = activeNetwork.extraInfo.replace("\"", "")
                }
            }
        }
        if (TextUtils.isEmpty(ssid) || ssid!!.trim().equals("<unknown ssid>", true)) {
            // The saved configuration's SSID is returned as stored, without the quote stripping
            // applied to the first source.
            ssid = getSavedSsid(context, wm)
        }
        return ssid
    }

    /**
     * Any exception from the lookup is printed and turned into null, so the caller just skips this
     * fallback.
     */
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        try {
            val connectivity = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivity.activeNetworkInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns an empty string when fine location permission is missing, and the placeholder when
     * mWifiManager is null or no saved configuration has the current network id.
     */
    private fun getSavedSsid(context: Context, mWifiManager: WifiManager?): String {
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (mWifiManager == null) return "<unknown ssid>"

        val wifiInfo = wm.connectionInfo
        val netWorkId = wifiInfo.networkId

        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }

        val configuredNetworks = mWifiManager.configuredNetworks
        for (config in configuredNetworks) {
            if (config.networkId == netWorkId) {
                return config.SSID
            }
        }
        return "<unknown ssid>"
    }

    /**
     * Orders by signal level mapped to 10 steps, with o2 and o1 swapped so higher levels come
     * first. Readings that map to the same step compare equal, and the stable sort keeps their
     * scan order.
     */
    private class StrongestFirstComparator : Comparator<ScanResult> {
        override fun compare(o1: ScanResult, o2: ScanResult): Int {
            return compareValues(
                WifiManager.calculateSignalLevel(o2.level, 10),
                WifiManager.calculateSignalLevel(o1.level, 10)
            )
        }
    }

    /**
     * Gives the same ordering as StrongestFirstComparator and is used when the broadcast reports
     * updated results.
     */
    private class StrongestFirstComparatorAlt : Comparator<ScanResult> {
        override fun compare(o1: ScanResult, o2: ScanResult): Int {
            return compareValues(
                WifiManager.calculateSignalLevel(o2.level, 10),
                WifiManager.calculateSignalLevel(o1.level, 10)
            )
        }
    }

    /**
     * Also sets the shared wifiManager from the application context, which the list-building
     * methods need.
     */
    fun isWifiEnabled(context: Context): Boolean {
        val applicationContext = context.applicationContext
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        return wifiManager.isWifiEnabled
    }

    /**
     * For a repeated SSID, the entry kept is whichever the platform listed first, not necessarily
     * the strongest, because duplicates are dropped before sorting. Ignored results survive only
     * when includeAll is true, while blocked ones are always dropped.
     */
    private fun refreshScanResults(includeAll: Boolean) {
        val list = ArrayList<ScanResult>()
        val results = wifiManager.scanResults
        val unique = ArrayList<String>()
        for (result in results) {
            // Skip blank SSIDs and those starting as below
            if (result.SSID.indexOf("cctvp2p-") == 0 || result.SSID.trim() == "" || result.SSID.indexOf(
                    "RouterSet-"
                ) == 0 ||
                result.SSID.indexOf("SmartBell-") == 0
            ) continue
            if (!includeAll && ScanResultFilter.isIgnored(result)) continue
            if (ScanResultFilter.isBlocked(result)) continue
            // Skip duplicates
            if (unique.contains(result.SSID)) continue
            list.add(result)
            unique.add(result.SSID)
        }
        list.sortWith(StrongestFirstComparator())
        // The reorder and both writes are posted together, so observers only ever see a list that
        // already has the connected network first.
        ThreadUtils.runOnUiThread {
            moveConnectedToFront(list)
            StoreViewModelHolder.instance.wifiScanResults.value = list
            // Stores the raw connection SSID, quotes included, unlike getCurrentSsid.
            Store.Dashboard.setCurrentSSID(wifiManager.connectionInfo.ssid)
        }
    }

    /**
     * Filters and publishes exactly as refreshScanResults does; only the comparator instance
     * differs.
     */
    private fun refreshFilteredScanResults(includeAll: Boolean) {
        val list = ArrayList<ScanResult>()
        val results = wifiManager.scanResults
        val unique = ArrayList<String>()
        for (result in results) {
            // Skip blank SSIDs and those starting as below
            if (result.SSID.indexOf("cctvp2p-") == 0 || result.SSID.trim() == "" || result.SSID.indexOf(
                    "RouterSet-"
                ) == 0 ||
                result.SSID.indexOf("SmartBell-") == 0
            ) continue
            if (!includeAll && ScanResultFilter.isIgnored(result)) continue
            if (ScanResultFilter.isBlocked(result)) continue
            // Skip duplicates
            if (unique.contains(result.SSID)) continue
            list.add(result)
            unique.add(result.SSID)
        }
        list.sortWith(StrongestFirstComparatorAlt())
        ThreadUtils.runOnUiThread {
            moveConnectedToFront(list)
            StoreViewModelHolder.instance.wifiScanResults.value = list
            Store.Dashboard.setCurrentSSID(wifiManager.connectionInfo.ssid)
        }
    }

    fun scanOnce(
        context: Context,
        includeAll: Boolean = false
    ): Completable {
        // Nothing runs until subscription, and each subscription registers its own receiver and
        // requests a fresh scan.
        return Completable.create { emitter: CompletableEmitter ->
            startScanWithReceiver(
                emitter,
                context,
                includeAll
            )
        }
    }

    private fun startScanWithReceiver(
        emitter: CompletableEmitter,
        context: Context,
        includeAll: Boolean
    ) {
        val applicationContext = context.applicationContext
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val receiver = ScanResultsReceiver(
            includeAll,
            emitter
        )

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // The receiver is registered before startScan, so a broadcast sent right after the request
        // still reaches it.
        applicationContext.registerReceiver(receiver, intentFilter)
        // RxJava runs this cancellable both on disposal and after onComplete, so the receiver is
        // unregistered either way.
        emitter.setCancellable { applicationContext.unregisterReceiver(receiver) }

        wifiManager.startScan()
    }

    // Refreshes the scan results and completes the emitter once a scan finishes
    private class ScanResultsReceiver(
        val includeAll: Boolean,
        val emitter: CompletableEmitter
    ) : BroadcastReceiver() {

        /**
         * Both branches rebuild from whatever scanResults currently holds and complete the
         * emitter, so subscribers get completion whether or not the results were updated.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            if (success) {
                refreshFilteredScanResults(includeAll)
                emitter.onComplete()
            } else {
                refreshScanResults(includeAll)
                // scan failure handling
                emitter.onComplete()
            }
        }
    }
}
