/*
 * Parses a raw P2PResponse as UTF-8 JSON into a P2PResponsePayload<Unit>, using JsonConverter to
 * do the parsing.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object VideoQualityAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Skip a leading zero byte before parsing the JSON
        val payload = if (it.payload.firstOrNull()?.toInt() == 0) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }

        // A parameterized type token carries the Unit type argument to the JSON parser, which the
        // erased class alone could not.
        return JsonConverter.fromJson(
            payload.toString(Charsets.UTF_8),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
