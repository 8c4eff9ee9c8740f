/*
 * Decodes a raw P2P response's payload bytes as JSON into a payload object whose data is a
 * PIRInfo.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.PIRInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object PIRInfoPayloadParser : (P2PResponse) -> P2PResponsePayload<PIRInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<PIRInfo> {
        // A leading zero byte is skipped before the JSON is parsed
        val bytes = if (it.payload.firstOrNull()?.toInt() == 0) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // Naming PIRInfo here makes the converter build data as that class rather than a generic
        // map.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, PIRInfo::class.java).type
        return JsonConverter.instance.fromJson(String(bytes), type)
    }
}
