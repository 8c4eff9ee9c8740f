/*
 * Decodes a raw P2P response as UTF-8 JSON into a payload whose data is a map with string keys.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object SignalPayloadParser1 : (P2PResponse) -> P2PResponsePayload<Map<String, Double>> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Map<String, Double>> {
        val payload = it.payload
        val head = payload.firstOrNull()
        // A leading zero byte is skipped before decoding the JSON text
        val jsonBytes = when (head) {
            0.toByte() -> {
                // drop yields a List<Byte> that is copied back into a new array, so five bytes in
                // give four out.
                val bytes = payload.drop(1).toByteArray()
                bytes
            }
            else -> payload
        }
        // The token names only the raw Map class, so the map's value types come from how the
        // converter parses untyped JSON.
        val typeToken = TypeToken.getParameterized(
            P2PResponsePayload::class.java, Map::class.java).type
        val r = JsonConverter.fromJson<P2PResponsePayload<Map<String, Double>>>(
            String(jsonBytes, Charsets.UTF_8), typeToken)
        return r
    }
}
