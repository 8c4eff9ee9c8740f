/*
 * Holds a Wi-Fi network's SSID as an immutable value.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

@Keep
data class WiFiInfo(val ssid:String)
