/*
 * Parses a raw response into a P2PResponsePayload holding a String-to-Double map. One optional
 * leading zero byte is removed before the UTF-8 JSON reaches JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter
import java.lang.reflect.Type

object GetCameraSwitchStatusPayloadParser :
    (P2PResponse) -> P2PResponsePayload<Map<String, Double>> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Map<String, Double>> {
        // A leading 0x00 byte is dropped before decoding the JSON text.
        val json = (if (it.payload.firstOrNull()?.toInt() == 0x00) it.payload.drop(1).toByteArray() else it.payload).toString(Charsets.UTF_8)
        // The raw Map class is used, so the token gives no key or value types. The declared String
        // keys and Double values depend on what the converter produces.
        val type: Type = TypeToken.getParameterized(P2PResponsePayload::class.java, Map::class.java).type
        return JsonConverter.instance.fromJson(
            json, type
        )
    }
}
