/*
 * Decodes a raw P2P response into a payload carrying B0110RingtoneInfo by reading its bytes as
 * UTF-8 JSON. A parameterized type token tells the JSON converter the data field's class, which
 * erasure would otherwise hide.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.B0110RingtoneInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object RingtoneListPayloadParser :
    (P2PResponse) -> P2PResponsePayload<B0110RingtoneInfo>
{
    override fun invoke(it: P2PResponse): P2PResponsePayload<B0110RingtoneInfo> {
        val payload = it.payload
        val head = payload.firstOrNull()
        // A leading zero byte is skipped before decoding the JSON text
        val jsonBytes = when (head) {
            0.toByte() -> {
                // Only one byte is dropped. A payload starting 0, 0, '{' still has a zero in front
                // of the JSON.
                val bytes = payload.drop(1).toByteArray()
                bytes
            }
            else -> payload
        }
        val typeToken = TypeToken.getParameterized(
            P2PResponsePayload::class.java, B0110RingtoneInfo::class.java).type
        val r = JsonConverter.fromJson<P2PResponsePayload<B0110RingtoneInfo>>(
            String(jsonBytes, Charsets.UTF_8), typeToken)
        return r
    }
}
