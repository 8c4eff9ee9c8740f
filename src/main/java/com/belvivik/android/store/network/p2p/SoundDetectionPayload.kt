package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * Turns a raw P2P response into a payload whose data is a String-to-Double map.
 */
private object SoundDetectionPayload: (P2PResponse) -> P2PResponsePayload<Map<String, Double>> {

    override fun invoke(response: P2PResponse): P2PResponsePayload<Map<String, Double>> {
        // A leading zero byte is stripped before the payload is read as JSON
        val payloadString = response.payload.run {
            // Only one byte is dropped; an empty payload stays empty and becomes an empty string.
            if (firstOrNull() == 0.toByte()) drop(1).toByteArray() else this
        }.toString(Charsets.UTF_8)
        // The parameterized runtime type lets the converter fill the generic data field; the cast
        // that follows is unchecked.
        val type = TypeToken.getParameterized(
            P2PResponsePayload::class.java,
            Map::class.java
        ).type
        return JsonConverter.instance.fromJson(
            payloadString,
            type
        ) as P2PResponsePayload<Map<String, Double>>
    }
}
