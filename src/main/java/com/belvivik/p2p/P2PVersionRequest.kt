/*
 * Merges replies to two commands, version info and battery status, into one result. handleResponse
 * accepts the first reply of each, folds its "result" into allOk and copies fields into settings,
 * returning true once both have arrived in either order; getHeaders reports "r" from !allOk and
 * the values under "d".
 */
package com.belvivik.p2p

import app.util.toInt
import app.util.toJsonObject

/**
 * Specialized request for fetching firmware versions and hardware status.
 */
class P2PVersionRequest(
    id: Int,
    method: P2PMethod,
    payload: ByteArray,
    time: Long = 0,
    timeoutSeconds: Int = 15,
    responsive: Boolean = true,
    extra: Map<String, Any> = emptyMap()
) : ExtendedP2PRequest(id, method, payload, time, timeoutSeconds, responsive, extra) {

    // Track completion status for version info and battery status
    var pendingFlags = mutableMapOf<P2PMethod, Boolean>(
        P2PMethod.P2PMethodCodes2.versionInfo() to false,
        P2PMethod.P2PMethodCodes2.batteryStatus() to false
    )

    /**
     * Public and mutable, unlike in P2PDeviceSettingRequest; allOk only ever turns false within
     * handleResponse.
     */
    var allOk: Boolean = true
    var settings = mutableMapOf<String, Any>()

    override fun getHeaders(): Map<String, Any> {
        return mapOf(
            "r" to ((!allOk).toInt()),
            "d" to settings
        )
    }

    override fun handleResponse(response: P2PResponse): Boolean {
        if (response.method == P2PMethod.P2PMethodCodes2.versionInfo() && pendingFlags[P2PMethod.P2PMethodCodes2.versionInfo()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.versionInfo()] = true
            // An unparsable payload still marks version info received but stores none of its six
            // fields.
            response.payload.toJsonObject()?.let {
                allOk = allOk && it.optString("result") == "ok"
                settings["base_version"] = it.optString("softver")
                settings["wifi_version"] = it.optString("wifisoftver")
                settings["t30_version"] = it.optString("dspsoftver")
                settings["mc_version"] = it.optString("mcusoftver")
                settings["signal"] = it.optInt("signal")
                settings["timezone"] = it.optString("timezone")
            }
        }

        if (response.method == P2PMethod.P2PMethodCodes2.batteryStatus() && pendingFlags[P2PMethod.P2PMethodCodes2.batteryStatus()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.batteryStatus()] = true
            response.payload.toJsonObject()?.let {
                // A usb_status of 0xFF fails the result even when "result" is "ok", though battery
                // and usb_state are still stored.
                allOk = allOk && it.optString("result") == "ok" && it.optInt("usb_status") != 0xFF
                settings["battery"] = it.optInt("usb_battery")
                settings["usb_state"] = it.optInt("usb_status")
            }
        }

        // Replies for other methods only re-run this check, which needs both flags true.
        return !pendingFlags.values.contains(false)
    }
}
