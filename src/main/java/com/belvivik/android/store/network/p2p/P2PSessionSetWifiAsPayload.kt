/*
 * Turns a raw P2PResponse into a P2PResponsePayload<Unit> by stripping an optional leading zero
 * byte and parsing the rest as JSON.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import java.lang.reflect.Type

object P2PSessionSetWifiAsPayload :
    (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Only one zero is stripped, so bytes 00 00 7B keep one zero. A payload with a nonzero
        // first byte, or an empty payload, passes through unchanged.
        val payload = it.payload.firstOrNull()?.takeIf { byte -> byte == 0.toByte() }?.let { _ -> it.payload.drop(1).toByteArray() } ?: it.payload
        val type: Type = TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        return JsonConverter.instance.fromJson(String(payload), type)
    }
}
