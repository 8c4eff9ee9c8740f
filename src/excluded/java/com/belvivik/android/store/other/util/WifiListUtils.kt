/*
 * Finds the name of the Wi-Fi network the device is on and turns Wi-Fi scans into a filtered,
 * ranked result list. A scan starts in startScanWifi, which registers a receiver and asks
 * WifiManager to scan. When the results broadcast arrives, processScanSuccess or
 * processScanFailure filters the results, drops repeated SSIDs, ranks them by signal and moves the
 * connected network to the front. The block passed to runOnMainThread then hands the list to the
 * scan results holder and records the current SSID. The shared wifiManager field must be set by
 * isWifiEnabled or startScanWifi before any processing method reads it.
 */
package com.belvivik.android.store.other.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.model.bean.Store
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

object WifiListUtils {
    /**
     * Shared by the processing methods; reading it before isWifiEnabled or startScanWifi assigns
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var wifiManager: WifiManager

    /**
     * Moves the first result whose SSID string equals the connection's SSID to index 0; if nothing
     * matches, the list is left unchanged.
     */
    private fun moveConnectedResultToTop(scanResults: MutableList<ScanResult>) {
        val currentSsid = wifiManager.connectionInfo.ssid
        val connectedResult =
            scanResults.find { "${it.SSID}" == currentSsid }
        connectedResult?.let {
            scanResults.remove(it)
            scanResults.add(0, it)
        }
    }

    /**
     * Tries three sources in turn and moves to the next only when the SSID is still empty or
     * "<unknown ssid>": the connection info, then the active network's extra info, then the saved
     * network configs. For example, a connection SSID of "\"Home\"" passes the quote check and
     * becomes Home, so no fallback runs.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentSsid(context: Context): String? {
        var ssid: String? = null
        val connManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = connManager.connectionInfo
        if (wifiInfo != null) {
            ssid = wifiInfo.ssid?.trim { it <= ' ' }

        }

        if (!TextUtils.isEmpty(ssid)) {
            if ((ssid!![0] == '"') && (ssid[ssid.length - 1] == '"')) {//strip leading and trailing quotes
                ssid = ssid.substring(1, ssid.length - 1)
            }
        }

        // fall back to the active network's extra info when the SSID is unknown
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid!!.trim { it <= ' ' }, ignoreCase = true)) {
            val nwInfo = getActiveNetworkInfo2(context)
            if (nwInfo != null && nwInfo.isConnected) {
                if (nwInfo.extraInfo != null) {
                    // Every double quote is removed here, not only the ones at the ends.
                    ssid = nwInfo.extraInfo.replace("\"", "")
                }
            }
        }

        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid!!.trim { it <= ' ' }, ignoreCase = true)) {
            // This may still return "" without location permission, or "<unknown ssid>" when no
            // saved network matches.
            ssid = getConfiguredSsid(context, connManager)

        }


        return ssid
    }


    /**
     * Any exception while reading the connectivity service is printed and turned into a null
     * result.
     */
    fun getActiveNetworkInfo2(context: Context): NetworkInfo? {try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    } catch (e: Exception) {
        e.printStackTrace()
    }
        return null
    }

    /**
     * The network id comes from a freshly fetched WifiManager, while the saved configs come from
     * wifiMgr. A null wifiMgr skips straight to "<unknown ssid>".
     */
    @SuppressLint("MissingPermission")
    fun getConfiguredSsid(context: Context, wifiMgr: WifiManager?): String {
        val wifiManager = context
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

        if (wifiMgr != null) {
            val netId = wifiManager.connectionInfo.networkId
            // if we don't have permission
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return ""
            }
            // The first config whose networkId equals the current one wins, and its SSID is
            // returned as stored.
            for (config in wifiMgr.configuredNetworks) {
                if (config.networkId == netId) {
                    return config.SSID
                }
            }
        }

        return "<unknown ssid>"
    }

    /**
     * Assigns the shared field as a side effect, so a call here also prepares it for the
     * processing methods.
     */
    fun isWifiEnabled(context: Context): Boolean {
        wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    /**
     * Runs when the broadcast says results were not updated, so it works on whatever results
     * WifiManager still holds. Its steps are the same as in processScanSuccess.
     */
    private fun processScanFailure() {
        val scanResults = wifiManager.scanResults
        val uniqueResults: MutableList<ScanResult> = mutableListOf()
        val seenSsid: MutableList<String> = mutableListOf()
        scanResults.forEach { scanResult ->
            val isSmartStoreSsid = (scanResult.SSID.indexOf("") == 0)
                    || "" == (scanResult.SSID.trim())
                    || scanResult.SSID.indexOf("RouterSet-") == 0
                    || scanResult.SSID.indexOf("SmartBell-") == 0
            // A result is kept only if it passes the name and filter checks and its SSID has not
            // been seen yet, so the first result for each SSID wins.
            if (!(isSmartStoreSsid
                        || ScanResultFilter.isHiddenNetwork(scanResult)
                        || ScanResultFilter.isUnsupported(scanResult))
                && !(scanResult.SSID in seenSsid)
            ) {
                uniqueResults.add(scanResult)
                seenSsid.add(scanResult.SSID)
            }
        }

        // calculateSignalLevel maps RSSI into ten buckets. For example, -50 dBm lands in a higher
        // bucket than -80 dBm and so sorts first. Results in the same bucket keep their scan order
        // because the sort is stable.
        if (uniqueResults.size > 1) {
            // strongest signal first
            uniqueResults.sortWith(Comparator { result1, result2 ->
                val value1 = WifiManager.calculateSignalLevel(result1.level, 10)
                val value2 = WifiManager.calculateSignalLevel(result2.level, 10)
                value2.compareTo(value1)
            })
        }

        // Ranking runs before the connected network is lifted, so the connected network stays at
        // index 0 regardless of its signal.
        MainApplication.instance().runOnMainThread {
            moveConnectedResultToTop(uniqueResults)
            DeviceBoundStore.Instance.scanResultsHolder().update(uniqueResults)
            Store.Dashboard.setCurrentSSID(wifiManager.connectionInfo.ssid)
        }
    }

    /**
     * Runs when the broadcast reports fresh results.
     */
    private fun processScanSuccess() {
        val scanResults = wifiManager.scanResults
        val uniqueResults: MutableList<ScanResult> = mutableListOf()
        val seenSsid: MutableList<String> = mutableListOf()
        scanResults.forEach { scanResult ->
            val isSmartStoreSsid = (scanResult.SSID.indexOf("") == 0)
                    || "" == (scanResult.SSID.trim())
                    || scanResult.SSID.indexOf("RouterSet-") == 0
                    || scanResult.SSID.indexOf("SmartBell-") == 0
            if (!(isSmartStoreSsid
                        || ScanResultFilter.isHiddenNetwork(scanResult)
                        || ScanResultFilter.isUnsupported(scanResult))
                && !(scanResult.SSID in seenSsid)
            ) {
                uniqueResults.add(scanResult)
                seenSsid.add(scanResult.SSID)
            }
        }

        if (uniqueResults.size > 1) {
            // strongest signal first
            uniqueResults.sortWith(Comparator { result1, result2 ->
                val value1 = WifiManager.calculateSignalLevel(result1.level, 10)
                val value2 = WifiManager.calculateSignalLevel(result2.level, 10)
                value2.compareTo(value1)
            })
        }

        MainApplication.instance().runOnMainThread {
            moveConnectedResultToTop(uniqueResults)
            DeviceBoundStore.Instance.scanResultsHolder().update(uniqueResults)
            Store.Dashboard.setCurrentSSID(wifiManager.connectionInfo.ssid)
        }
    }

    /**
     * Each subscription calls startScanWifi again, which registers another receiver and starts
     * another scan.
     */
    @SuppressLint("CheckResult")
    fun observeScanResults(context: Context): Completable {
        return Completable.create { emitter ->
            startScanWifi(emitter, context)
        }
    }



    fun startScanWifi(emitter: CompletableEmitter, context: Context) {
        wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Both outcomes complete the emitter, so subscribers learn only that a scan finished, not
        // whether its results are fresh.
        val wifiScanReceiver: BroadcastReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                val success = intent.getBooleanExtra(
                    WifiManager.EXTRA_RESULTS_UPDATED,
                    false
                )
                if (success) {
                    processScanSuccess()
                    emitter.onComplete()
                } else {
                    // scan failure handling
                    processScanFailure()
                    emitter.onComplete()
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // The receiver is registered before the scan starts, so a quick results broadcast is not
        // missed. Registering on the application context ties it to the process rather than the
        // caller.
        context.applicationContext.registerReceiver(wifiScanReceiver, intentFilter)

        // Only the receiver completes the Completable; if no results broadcast arrives, it never
        // completes.
        wifiManager.startScan()
    }
}
