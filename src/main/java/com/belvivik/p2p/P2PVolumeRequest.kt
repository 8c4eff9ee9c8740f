/*
 * Merges replies to the volume and tone commands into one result: handleResponse takes the first
 * reply of each, folds its "result" into allOk and stores one value in settings, returning true
 * once both have arrived; getHeaders reports "r" from !allOk and the values under "d".
 */
package com.belvivik.p2p

import app.util.toInt
import app.util.toJsonObject

/**
 * Specialized request for reading device volume and sound settings.
 */
class P2PVolumeRequest(
    id: Int,
    method: P2PMethod,
    payload: ByteArray,
    time: Long = 0,
    timeoutSeconds: Int = 15,
    responsive: Boolean = true,
    extra: Map<String, Any> = emptyMap()
) : ExtendedP2PRequest(id, method, payload, time, timeoutSeconds, responsive, extra) {

    // Track completion status for two separate commands (Volume and Sound/Tone)
    var pendingFlags = mutableMapOf<P2PMethod, Boolean>(
        P2PMethod.P2PMethodCodes2.volume() to false,
        P2PMethod.P2PMethodCodes2.tone() to false
    )

    /**
     * Only ever turns false inside handleResponse, so one failed reply fails both.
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
        if (response.method == P2PMethod.P2PMethodCodes2.volume() && pendingFlags[P2PMethod.P2PMethodCodes2.volume()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.volume()] = true
            response.payload.toJsonObject()?.let {
                allOk = allOk && it.optString("result") == "ok"
                // Volume is stored as a string while sound below is an int, so readers of "d" see
                // different types.
                settings["volume"] = it.optString("volume")
            }
        }

        if (response.method == P2PMethod.P2PMethodCodes2.tone() && pendingFlags[P2PMethod.P2PMethodCodes2.tone()] == false) {
            pendingFlags[P2PMethod.P2PMethodCodes2.tone()] = true
            response.payload.toJsonObject()?.let {
                allOk = allOk && it.optString("result") == "ok"
                settings["sound"] = it.optInt("toneid")
            }
        }

        // For example, a tone reply alone leaves the volume flag false, so this returns false.
        return !pendingFlags.values.contains(false)
    }
}
