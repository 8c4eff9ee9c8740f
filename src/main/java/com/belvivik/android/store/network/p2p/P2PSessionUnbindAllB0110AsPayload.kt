/*
 * Decodes a raw P2PResponse into a P2PResponsePayload<Unit>. It skips one leading zero byte if
 * present, then reads the bytes as UTF-8 JSON through JsonConverter using a type token that keeps
 * the Unit argument.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import java.lang.reflect.Type

object P2PSessionUnbindAllB0110AsPayload :
    (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        val payload = it.payload.firstOrNull()?.takeIf { byte -> byte == 0.toByte() }?.let { _ -> it.payload.drop(1).toByteArray() } ?: it.payload
        val type: Type = TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        return JsonConverter.instance.fromJson(String(payload), type)
    }
}
