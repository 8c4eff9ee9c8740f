/*
 * Decodes a raw P2P response's payload bytes as JSON into a payload object whose data is a map.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object NightVisionPayloadParser : (P2PResponse) -> P2PResponsePayload<Map<String, Double>> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Map<String, Double>> {
        // A leading zero byte is skipped before the JSON is parsed
        val bytes = if (it.payload.firstOrNull()?.toInt() == 0) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // Map is given without key or value types, so the declared Double values rely on Gson
        // reading untyped JSON numbers as Double.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, Map::class.java).type
        return JsonConverter.instance.fromJson(String(bytes), type)
    }
}
