/*
 * Parses the bytes of a raw P2P response as JSON into a P2PResponsePayload with a Unit result,
 * using the shared JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object CryDetectionPayloadDecoder : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> {
        // Only one leading zero byte is dropped; an empty payload has no first byte and stays
        // unchanged.
        val payload = if (response.payload.firstOrNull() == 0.toByte()) response.payload.drop(1).toByteArray() else response.payload
        return JsonConverter.instance.fromJson(String(payload), TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type)
    }
}
