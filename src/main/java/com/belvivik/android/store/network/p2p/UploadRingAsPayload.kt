/*
 * Turns a raw P2P response into a P2PResponsePayload typed with Unit. A single leading zero byte
 * is removed when present, and the remaining bytes are decoded as UTF-8 JSON.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.P2PResponse

object UploadRingAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Only the first byte is tested, so bytes [0, 0, '{'] keep their second zero.
        val json = String((if (it.payload.firstOrNull() == 0.toByte())
            it.payload.drop(1).toByteArray()
        else it.payload), Charsets.UTF_8)
        return JsonConverter.instance.fromJson<P2PResponsePayload<Unit>>(
                json,
                TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
