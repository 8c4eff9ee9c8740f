/*
 * Converts a raw P2PResponse into a P2PResponsePayload<Unit> by reading its bytes as UTF-8 JSON
 * with JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object VolumeDetectionAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Skip a leading zero byte before parsing the JSON
        val payload = if (it.payload.firstOrNull()?.toInt() == 0) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }

        // The parameterized type token keeps the Unit type argument visible to the JSON parser at
        // runtime, which a plain class reference would lose.
        return JsonConverter.fromJson(
            payload.toString(Charsets.UTF_8),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
