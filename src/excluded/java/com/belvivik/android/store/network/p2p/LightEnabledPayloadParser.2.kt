/*
 * Turns a raw P2P response into a payload typed as ToggleSettingResult: it drops one leading zero
 * byte, decodes the bytes to text and lets JsonConverter build the object.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object LightEnabledPayloadParser : (P2PResponse) -> P2PResponsePayload<ToggleSettingResult> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<ToggleSettingResult> {
        var payload = it.payload
        // A leading zero byte is not part of the JSON text
        if (payload.firstOrNull() == 0.toByte()) {
            // Only the first zero byte goes; an empty payload gives null from firstOrNull and is
            // left as is.
            payload = payload.drop(1).toByteArray()
        }
        val json = String(payload)
        return JsonConverter.fromJson(
            json,
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                ToggleSettingResult::class.java
            ).type
        )
    }
}
