package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object DetectionZonePayloadDecoder : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> {
        // Strips at most one leading zero byte. An empty payload goes through untouched.
        val payload = if (response.payload.firstOrNull() == 0.toByte()) response.payload.drop(1).toByteArray() else response.payload
        // Decoded as UTF-8. The parameterized type keeps Unit as the type argument after erasure.
        return JsonConverter.instance.fromJson(String(payload), TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type)
    }
}
