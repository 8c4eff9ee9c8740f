/*
 * Parses a raw P2P reply into a P2PResponsePayload<DownloadResult> by decoding the payload bytes
 * as UTF-8 JSON through the shared JsonConverter, so the download result lands in the payload's
 * data.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.DownloadResult
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object DownloadVideoAsPayload :
    (P2PResponse) -> P2PResponsePayload<DownloadResult> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<DownloadResult> {
        // A leading zero byte is skipped before the JSON is parsed
        val array = if (it.payload.firstOrNull() == 0.toByte()) {
            it.payload.drop(1).toByteArray()
        } else {
            it.payload
        }
        // A parameterized TypeToken is used so the converter knows the data field should become a
        // DownloadResult rather than a generic map.
        return JsonConverter.instance.fromJson(String(array),
            TypeToken.getParameterized(P2PResponsePayload::class.java, DownloadResult::class.java).type)
    }
}
