/*
 * Decodes a raw response payload as JSON into a response payload carrying a LightMode. A single
 * leading zero byte, if present, is removed first, and an empty payload is decoded as empty text.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.LightMode
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object LightOnPayloadParser : (P2PResponse) -> P2PResponsePayload<LightMode> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<LightMode> {
        // Drop a leading zero byte before decoding the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            // Only the first byte is dropped, so a payload starting with two zero bytes still
            // keeps one.
            it.payload.drop(1).toByteArray()
        } else it.payload
        return JsonConverter.instance.fromJson(
            String(data),
            TypeToken.getParameterized(P2PResponsePayload::class.java, LightMode::class.java).type
        )
    }
}
