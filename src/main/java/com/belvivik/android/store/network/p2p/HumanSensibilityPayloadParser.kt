package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * Turns the raw response bytes into a payload whose data is typed as Unit.
 */
object HumanSensibilityPayloadParser : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        var payload = it.payload
        // A leading zero byte is not part of the JSON text
        if (payload.firstOrNull() == 0.toByte()) {
            // Only one byte is dropped, and only when it is zero.
            payload = payload.drop(1).toByteArray()
        }
        // Uses the platform default charset, which is UTF-8 on Android.
        val json = String(payload)
        return JsonConverter.fromJson(
            json,
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Unit::class.java
            ).type
        )
    }
}
