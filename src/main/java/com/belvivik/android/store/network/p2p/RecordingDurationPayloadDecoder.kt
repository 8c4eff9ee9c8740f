/*
 * Parses a P2P response body as UTF-8 JSON into a payload whose data is a RecordingDurationInfo,
 * the same payload type that RecordingDurationErrorChecker accepts.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.RecordingDurationInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object RecordingDurationPayloadDecoder : (P2PResponse) -> P2PResponsePayload<RecordingDurationInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<RecordingDurationInfo> {
        // A leading zero byte is not part of the JSON text
        val data = if (it.payload.firstOrNull() == 0x00.toByte()) {
            // Only one zero byte is dropped, and an empty payload has no first byte, so it is
            // passed on as is.
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        val type = TypeToken.getParameterized(P2PResponsePayload::class.java, RecordingDurationInfo::class.java).type
        return JsonConverter.instance.fromJson(String(data, Charsets.UTF_8), type)
    }
}
