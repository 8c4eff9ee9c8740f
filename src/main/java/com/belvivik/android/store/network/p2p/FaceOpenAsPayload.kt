/*
 * Parses a raw P2P reply into a P2PResponsePayload<Unit> by decoding the payload bytes as UTF-8
 * text and converting that JSON with the shared JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object FaceOpenAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // A leading zero byte is skipped before the JSON is parsed
        val array = if (it.payload.firstOrNull() == 0.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // The TypeToken carries the Unit type argument, which the bare class object would lose to
        // erasure.
        return JsonConverter.instance.fromJson(String(array),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type)
    }
}
