/*
 * Turns a raw P2P response into a payload typed with ToggleSettingResult: the bytes are decoded as
 * UTF-8 text, which JsonConverter parses using a generic type built at runtime.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.ToggleSettingResult
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object DismountAlertAsPayload: (P2PResponse) -> P2PResponsePayload<ToggleSettingResult> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<ToggleSettingResult> {
        // a leading zero byte is stripped before parsing
        val bytes = if (it.payload.isNotEmpty() && it.payload[0] == 0.toByte()) it.payload.drop(1).toByteArray() else it.payload
        // Only the first byte is checked, so a payload starting with two zero bytes keeps the
        // second one in the text.
        val reportStr = bytes.toString(Charsets.UTF_8)

        // Building the type with getParameterized keeps the ToggleSettingResult argument, which a
        // plain class literal would lose to erasure.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, ToggleSettingResult::class.java).type
        return JsonConverter.fromJson(reportStr, type)
    }
}
