/*
 * Decodes the raw P2P reply to an unbind-all-cameras command into a P2PResponsePayload<Unit>. It
 * does this by stripping an optional leading zero byte and parsing the rest as JSON text.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object UnbindAllCamerasPayloadDecoder : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Skip a leading zero byte before decoding the JSON body
        val payload = if (it.payload.firstOrNull() == 0.toByte()) {
            // Only one leading zero is removed; a payload starting 0x00 0x00 keeps its second
            // zero.
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // Kotlin's String(ByteArray) decodes as UTF-8. An empty payload skips the strip because
        // firstOrNull is null.
        return JsonConverter.instance.fromJson(
            String(payload),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Unit::class.java
            ).type
        )
    }
}
