package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object MoveFacialDataPayloadParser : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Drop a leading zero byte before decoding the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            // Only one leading byte is removed; an empty payload passes unchanged.
            it.payload.drop(1).toByteArray()
        } else it.payload
        // Generics are erased at runtime, so the explicit type makes data decode as
        // Unit.
        return JsonConverter.instance.fromJson(
            String(data),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
