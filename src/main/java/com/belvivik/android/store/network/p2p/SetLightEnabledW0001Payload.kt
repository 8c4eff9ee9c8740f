/*
 * Converts a raw P2PResponse into an envelope holding a ToggleSettingResult by decoding its bytes
 * as UTF-8 JSON.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object SetLightEnabledW0001Payload :
    (P2PResponse) -> P2PResponsePayload<ToggleSettingResult> {

    override fun invoke(it: P2PResponse): P2PResponsePayload<ToggleSettingResult> {
        // Only one leading zero byte is dropped. An empty payload gives null here and is decoded
        // unchanged.
        val json = (if (it.payload.getOrNull(0) == 0.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }).toString(Charsets.UTF_8)
        // getParameterized keeps the ToggleSettingResult argument available at runtime, which a
        // plain class literal would lose to erasure.
        val type =
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                ToggleSettingResult::class.java
            ).type
        return JsonConverter.fromJson(json, type)
    }
}
