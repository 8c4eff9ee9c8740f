/*
 * Turns a raw P2PResponse into a map-typed P2PResponsePayload by decoding the bytes as UTF-8 JSON
 * and parsing them with a type built at runtime.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object ConnectionModeAsPayload : (P2PResponse) -> P2PResponsePayload<Map<String, Double>> {
    /**
     * Example: the bytes 0, '{', '}' parse as {}, while an empty payload has no first byte and is
     * decoded unchanged.
     */
    override fun invoke(it: P2PResponse): P2PResponsePayload<Map<String, Double>> {
        // A leading zero byte is stripped before decoding the JSON text.
        return JsonConverter.fromJson(
            (if (it.payload.firstOrNull() == 0.toByte()) it.payload.drop(1).toByteArray() else it.payload)
                .decodeToString(),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Map::class.java
            ).type
        ) as P2PResponsePayload<Map<String, Double>>
    }
}
