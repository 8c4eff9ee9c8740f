package com.belvivik.android.store.util

import android.net.wifi.ScanResult

/**
 * Which scanned Wi-Fi networks the pairing list leaves out. The cameras and doorbells join only
 * 2.4 GHz networks, so 5 GHz and 6 GHz ones are never offered; hidden networks (no readable name)
 * are offered only when the screen asks for every network.
 */
object ScanResultFilter {
    fun isIgnored(result: ScanResult): Boolean =
        result.SSID.isNullOrBlank() || result.SSID.all { it == '\u0000' } || result.SSID == "<unknown ssid>"

    fun isBlocked(result: ScanResult): Boolean = result.frequency > 4900
}
