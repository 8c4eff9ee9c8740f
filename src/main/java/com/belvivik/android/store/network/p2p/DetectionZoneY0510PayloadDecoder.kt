/*
 * Converts the bytes of a P2P response into a P2PResponsePayload<Unit> by parsing them as JSON
 * with JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object DetectionZoneY0510PayloadDecoder : (P2PResponse) -> P2PResponsePayload<Unit> {

    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> {
        // Strips one leading zero byte when present; an empty payload, or one that starts with any
        // other byte, is parsed unchanged.
        val payload = if (response.payload.firstOrNull() == 0.toByte()) response.payload.drop(1).toByteArray() else response.payload

        return JsonConverter.instance.fromJson(String(payload), TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type)
    }
}
