/*
 * Turns a raw P2PResponse into a P2PResponsePayload<Unit>: the payload bytes are read as UTF-8
 * JSON and parsed through JsonConverter using a Gson type token for that generic payload type.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object P2PSessionSetRecordSoundAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // At most one leading zero byte is dropped before decoding. An empty payload has no first
        // byte and goes through unchanged.
        return JsonConverter.instance.fromJson(
            String(
                if (it.payload.firstOrNull() == 0x00.toByte()) {
                    // Drop a leading 0x00 byte before decoding.
                    it.payload.drop(1).toByteArray()
                } else {
                    it.payload
                },
                Charsets.UTF_8
            ),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
