/*
 * Reads a raw P2PResponse's bytes as a JSON document and returns it as a P2PResponsePayload<Unit>.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object PIRDelayTimeAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        val payload = if (it.payload.firstOrNull() == 0.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }

        // Kotlin's String(ByteArray) decodes the bytes as UTF-8 before the JSON conversion.
        return JsonConverter.fromJson(
            String(payload),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
