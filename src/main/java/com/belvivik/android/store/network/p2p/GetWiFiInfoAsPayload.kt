/*
 * Parses a raw P2P response into a payload typed with WiFiInfo by decoding the bytes as UTF-8 and
 * passing the text to JsonConverter with a runtime generic type.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.WiFiInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object GetWiFiInfoAsPayload: (P2PResponse) -> P2PResponsePayload<WiFiInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<WiFiInfo> {
        // a leading zero byte is stripped before parsing
        val bytes = if (it.payload.isNotEmpty() && it.payload[0] == 0.toByte()) it.payload.drop(1).toByteArray() else it.payload
        // Only the first byte is tested, so a second leading zero byte stays in the text.
        val reportStr = bytes.toString(Charsets.UTF_8)

        // getParameterized keeps the WiFiInfo type argument that erasure would strip from a class
        // literal.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, WiFiInfo::class.java).type
        return JsonConverter.fromJson(reportStr, type)
    }
}
