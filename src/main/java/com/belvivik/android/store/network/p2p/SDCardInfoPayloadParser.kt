/*
 * Reads a raw P2P response as UTF-8 JSON into a P2PResponsePayload typed with SDInfo, the input
 * type that SDCardInfoReader accepts.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.SDInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object SDCardInfoPayloadParser :
    (P2PResponse) -> P2PResponsePayload<SDInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<SDInfo> {
        val payload = it.payload
        // An empty payload gives null here, so it takes the else branch and is decoded as it is.
        val head = payload.firstOrNull()
        // A leading zero byte is skipped before decoding the JSON text
        val jsonBytes = when (head) {
            0.toByte() -> {
                val bytes = payload.drop(1).toByteArray()
                bytes
            }
            else -> payload
        }
        // Naming SDInfo in the parameterized type keeps the data class known at runtime, where a
        // plain class literal would lose it.
        val typeToken = TypeToken.getParameterized(
            P2PResponsePayload::class.java, SDInfo::class.java).type
        val r = JsonConverter.fromJson<P2PResponsePayload<SDInfo>>(
            String(jsonBytes, Charsets.UTF_8), typeToken)
        return r
    }
}
