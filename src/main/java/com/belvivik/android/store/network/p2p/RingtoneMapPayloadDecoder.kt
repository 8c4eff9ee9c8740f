package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * Strips one optional leading zero byte, then parses the rest as a UTF-8 JSON envelope. An empty
 * payload is passed through unchanged.
 */
object RingtoneMapPayloadDecoder : (P2PResponse) -> P2PResponsePayload<Map<String, Int>> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Map<String, Int>> {
        // A leading zero byte is not part of the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // The Map key and value types are given, so the parser builds integer entries.
        val mapType = TypeToken.getParameterized(Map::class.java, String::class.java, Int::class.javaObjectType).type
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, mapType).type
        return JsonConverter.instance.fromJson(String(data, Charsets.UTF_8), type)
    }
}
