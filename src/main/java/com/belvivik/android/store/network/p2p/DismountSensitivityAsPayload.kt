/*
 * Decodes a raw P2PResponse's bytes as UTF-8 JSON and parses them into a
 * P2PResponsePayload<DismountSensitivity> through a type assembled at runtime.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.DismountSensitivity
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object DismountSensitivityAsPayload : (P2PResponse) -> P2PResponsePayload<DismountSensitivity> {
    /**
     * Example: the bytes 0, 0, '{' lose just the first 0, and firstOrNull keeps an empty payload
     * from failing at the check.
     */
    override fun invoke(it: P2PResponse): P2PResponsePayload<DismountSensitivity> {
        // A leading zero byte is stripped before decoding the JSON text.
        return JsonConverter.fromJson(
            (if (it.payload.firstOrNull() == 0.toByte()) it.payload.drop(1).toByteArray() else it.payload)
                .decodeToString(),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                DismountSensitivity::class.java
            ).type
        ) as P2PResponsePayload<DismountSensitivity>
    }
}
