package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.RingtoneInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * Strips at most one leading zero byte from a P2P response and reads the remaining bytes as UTF-8
 * JSON into a payload carrying RingtoneInfo.
 */
object RingtoneInfoPayloadDecoder : (P2PResponse) -> P2PResponsePayload<RingtoneInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<RingtoneInfo> {
        // A leading zero byte is not part of the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // Passing the parameterized type lets the parser build RingtoneInfo for the generic data
        // field.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, RingtoneInfo::class.java).type
        return JsonConverter.instance.fromJson(String(data, Charsets.UTF_8), type)
    }
}
