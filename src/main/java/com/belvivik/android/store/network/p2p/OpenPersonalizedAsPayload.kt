/*
 * Parses a raw P2P response as JSON into a P2PResponsePayload<Unit>, after removing one leading
 * zero byte if present and decoding the remaining bytes as UTF-8 text.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object OpenPersonalizedAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> {
        // On an empty payload this is null rather than zero, so the empty array is decoded
        // unchanged.
        val cmdChar = response.payload.firstOrNull()
        // A leading zero byte is stripped before the JSON body is parsed
        val jsonParam = if (cmdChar == 0.toByte()) response.payload.drop(1).toByteArray() else response.payload
        val json = jsonParam.toString(Charsets.UTF_8)
        return JsonConverter.instance.fromJson(json, TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type)
    }
}
