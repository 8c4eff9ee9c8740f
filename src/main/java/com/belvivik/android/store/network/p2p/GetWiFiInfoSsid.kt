/*
 * Returns the ssid of a WiFiInfo as a non-null String, unchanged.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.WiFiInfo

internal object GetWiFiInfoSsid: (WiFiInfo) -> String {
    override fun invoke(it: WiFiInfo): String {
        return it.ssid
    }
}
