/*
 * Parses a raw P2P response into a payload typed with WatermarkModeInfo: the bytes are decoded as
 * UTF-8 and the text is handed to JsonConverter with a runtime generic type.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.WatermarkModeInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object GetWatermarkModeAsPayload: (P2PResponse) -> P2PResponsePayload<WatermarkModeInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<WatermarkModeInfo> {
        // a leading zero byte is stripped before parsing
        val bytes = if (it.payload.isNotEmpty() && it.payload[0] == 0.toByte()) it.payload.drop(1).toByteArray() else it.payload
        // Only the first byte is inspected, so a second leading zero byte remains in the decoded
        // string.
        val reportStr = bytes.toString(Charsets.UTF_8)

        // getParameterized keeps the WatermarkModeInfo type argument that a bare class literal
        // would lose to erasure.
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, WatermarkModeInfo::class.java).type
        return JsonConverter.fromJson(reportStr, type)
    }
}
