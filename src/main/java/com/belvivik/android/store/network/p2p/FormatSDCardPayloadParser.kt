/*
 * Decodes a raw response's payload bytes as UTF-8 JSON into a P2PResponsePayload with Unit data,
 * using the shared JsonConverter instance.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter
import java.lang.reflect.Type

object FormatSDCardPayloadParser : (P2PResponse) -> P2PResponsePayload<Unit> {
    /**
     * Only one leading zero byte is removed, so [0x00, 0x00, '{'] still begins with 0x00. An empty
     * payload passes through because firstOrNull returns null.
     */
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // A leading 0x00 byte is dropped before decoding the JSON text.
        val json = (if (it.payload.firstOrNull()?.toInt() == 0x00) it.payload.drop(1).toByteArray() else it.payload).toString(Charsets.UTF_8)
        val type: Type = TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        return JsonConverter.instance.fromJson(
            json, type
        )
    }
}
