/*
 * Decodes a raw P2P response into a typed payload holding B0110RingtoneInfo by dropping an
 * optional leading zero byte and parsing the rest as UTF-8 JSON.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.B0110RingtoneInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object B0110RingtoneInfoPayloadDecoder : (P2PResponse) -> P2PResponsePayload<B0110RingtoneInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<B0110RingtoneInfo> {
        // A leading zero byte is not part of the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // The full parameterized type keeps the data field typed as B0110RingtoneInfo instead of
        // an erased generic.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, B0110RingtoneInfo::class.java).type
        return JsonConverter.instance.fromJson(String(data, Charsets.UTF_8), type)
    }
}
