/*
 * Builds a Unit-data envelope from a raw P2PResponse: one leading zero byte is removed if present,
 * and the remaining bytes are read as UTF-8 JSON.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object SetLightsMotionStatusPayload : (P2PResponse) -> P2PResponsePayload<Unit> {

    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // getOrNull keeps an empty payload from throwing here; with no first byte, nothing is
        // dropped.
        val json = (if (it.payload.getOrNull(0) == 0.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }).toString(Charsets.UTF_8)
        return JsonConverter.fromJson(
            json,
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Unit::class.java
            ).type
        )
    }
}
