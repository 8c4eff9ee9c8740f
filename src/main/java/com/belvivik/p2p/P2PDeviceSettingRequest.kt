/*
 * Merges replies to three device commands (control, sensitivity, human detection) into one result.
 * handleResponse takes only the first reply per command, folds its "result" into allOk and copies
 * one value into settings, returning true once all three have arrived in any order; getHeaders
 * then reports "r" from !allOk and the gathered values under "d".
 */
package com.belvivik.p2p

import app.util.toInt
import app.util.toJsonObject

/**
 * Specialized request that collects several device settings at once.
 */
class P2PDeviceSettingRequest(
    id: Int,
    method: P2PMethod,
    payload: ByteArray,
    time: Long = 0,
    timeoutSeconds: Int = 15,
    responsive: Boolean = true,
    extra: Map<String, Any> = emptyMap()
) : ExtendedP2PRequest(id, method, payload, time, timeoutSeconds, responsive, extra) {

    // Track completion status for three separate commands (control, sensitivity, human detection)
    private var pendingFlags = mutableMapOf<P2PMethod, Boolean>(
        P2PMethod.P2PMethodCodes2.control() to false,
        P2PMethod.P2PMethodCodes2.sensitivity() to false,
        P2PMethod.P2PMethodCodes2.humanDetection() to false
    )

    /**
     * Only ever turns false, so one failed reply fails the whole set.
     */
    private var allOk: Boolean = true
    private var settings = mutableMapOf<String, Any>()

    override fun getHeaders(): Map<String, Any> {
        return mapOf(
            "r" to ((!allOk).toInt()),
            "d" to settings
        )
    }

    /**
     * A payload that does not parse as JSON still marks its command received but adds nothing;
     * replies for other methods change nothing.
     */
    override fun handleResponse(response: P2PResponse): Boolean {
        if (response.method == P2PMethod.P2PMethodCodes2.control() && pendingFlags[P2PMethod.P2PMethodCodes2.control()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.control()] = true
            response.payload.toJsonObject()?.let {
                allOk = allOk && it.optString("result") == "ok"
                settings["status"] = it.optInt("ctrl")
            }
        }

        if (response.method == P2PMethod.P2PMethodCodes2.sensitivity() && pendingFlags[P2PMethod.P2PMethodCodes2.sensitivity()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.sensitivity()] = true
            response.payload.toJsonObject()?.let {
                allOk = allOk && it.optString("result") == "ok"
                settings["sensitivity"] = it.optInt("sensitivity")
            }
        }

        if (response.method == P2PMethod.P2PMethodCodes2.humanDetection() && pendingFlags[P2PMethod.P2PMethodCodes2.humanDetection()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.humanDetection()] = true
            response.payload.toJsonObject()?.let {
                allOk = allOk && it.optString("result") == "ok"
                // Option "1" stores 2; any other or missing value stores 0.
                settings["human_detection"] = when (it.optString("option")) {
                    "1" -> 2
                    else -> 0
                }
            }
        }

        // For example, after control and sensitivity replies this is still false, and a repeated
        // control reply cannot complete it.
        return !pendingFlags.values.contains(false)
    }
}
