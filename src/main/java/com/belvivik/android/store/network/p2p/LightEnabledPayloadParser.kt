/*
 * Turns a raw response's payload bytes into a response payload whose data is a
 * ToggleSettingResult. At most one leading zero byte is dropped, the rest is read as text, and the
 * text is parsed as JSON with an explicit parameterized type.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object LightEnabledPayloadParser :
    (P2PResponse) -> P2PResponsePayload<ToggleSettingResult> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<ToggleSettingResult> {
        // Drop a leading zero byte before decoding the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            // An empty payload has no first byte, so it skips this branch and is decoded as empty
            // text.
            it.payload.drop(1).toByteArray()
        } else it.payload
        // The bytes are read as UTF-8 text, the default for Kotlin's String(ByteArray).
        return JsonConverter.instance.fromJson(
            String(data),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                ToggleSettingResult::class.java
            ).type
        )
    }
}
