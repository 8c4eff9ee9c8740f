/*
 * Parses a raw P2P response as UTF-8 JSON into a P2PResponsePayload of Unit. When the first byte
 * is zero, it is dropped before the bytes are decoded.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.P2PResponse

object UploadRingB0210AsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // An empty payload has no first byte, so firstOrNull gives null and the empty array is
        // decoded as is.
        val json = String((if (it.payload.firstOrNull() == 0.toByte())
            it.payload.drop(1).toByteArray()
        else it.payload), Charsets.UTF_8)
        return JsonConverter.instance.fromJson<P2PResponsePayload<Unit>>(
                json,
                TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
