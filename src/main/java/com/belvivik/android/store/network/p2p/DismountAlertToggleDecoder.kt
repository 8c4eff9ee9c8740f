/*
 * Parses the bytes of a P2P response as JSON into a P2PResponsePayload carrying a
 * ToggleSettingResult, using JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object DismountAlertToggleDecoder: (P2PResponse) -> P2PResponsePayload<ToggleSettingResult> {
    override fun invoke(response: P2PResponse): P2PResponsePayload<ToggleSettingResult> {
        val payload = if (response.payload.firstOrNull() == 0.toByte()) response.payload.drop(1).toByteArray() else response.payload
        // The parameterized TypeToken keeps the ToggleSettingResult type argument at runtime, so
        // Gson builds the nested result object instead of a generic map.
        return JsonConverter.instance.fromJson(String(payload), TypeToken.getParameterized(P2PResponsePayload::class.java, ToggleSettingResult::class.java).type)
    }
}
