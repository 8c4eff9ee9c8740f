/*
 * Turns a raw P2P response into a payload object holding PIRDelayTimeInfo by decoding its bytes as
 * JSON text.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.PIRDelayTimeInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object PIRDelayTimePayloadParser : (P2PResponse) -> P2PResponsePayload<PIRDelayTimeInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<PIRDelayTimeInfo> {
        // A leading zero byte is skipped before the JSON is parsed
        val bytes = if (it.payload.firstOrNull()?.toInt() == 0) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // The parameterized type lets the converter build data as PIRDelayTimeInfo instead of an
        // untyped object.
        val type =
            TypeToken.getParameterized(P2PResponsePayload::class.java, PIRDelayTimeInfo::class.java)
                .type
        // String(bytes) decodes using the platform default charset.
        return JsonConverter.instance.fromJson(String(bytes), type)
    }
}
