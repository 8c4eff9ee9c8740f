/*
 * Reads a raw P2P reply as JSON and produces P2PResponsePayload<Unit>, after removing one optional
 * leading zero byte.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload

object SetCameraLightStatusPayloadParser : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // For example, [0x00, 'a'] becomes "a", while [0x00, 0x00] keeps one zero byte.
        val payload = it.payload.let { payload ->
            if (payload.firstOrNull() == 0x00.toByte()) payload.drop(1).toByteArray() else payload
        }
        // Building the type with TypeToken gives the converter the full generic type that erasure
        // strips from the class literal.
        return JsonConverter.instance.fromJson<P2PResponsePayload<Unit>>(
            String(payload),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Unit::class.java
            ).type
        )
    }
}
