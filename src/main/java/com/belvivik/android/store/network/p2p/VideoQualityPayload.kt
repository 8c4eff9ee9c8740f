/*
 * Converts a raw P2P response into a payload with VideoQuality data, decoding the payload bytes as
 * UTF-8 JSON through the shared JsonConverter instance.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.VideoQuality
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

private object VideoQualityPayload: (P2PResponse) -> P2PResponsePayload<VideoQuality> {

    override fun invoke(response: P2PResponse): P2PResponsePayload<VideoQuality> {
        // A leading zero byte is stripped before the payload is read as JSON
        val payloadString = response.payload.run {
            // A single leading zero is removed at most; an empty byte array yields an empty
            // string.
            if (firstOrNull() == 0.toByte()) drop(1).toByteArray() else this
        }.toString(Charsets.UTF_8)
        // Passing VideoQuality as the type argument lets the converter build the data object
        // rather than a generic map; the final cast is unchecked.
        val type = TypeToken.getParameterized(
            P2PResponsePayload::class.java,
            VideoQuality::class.java
        ).type
        return JsonConverter.instance.fromJson(
            payloadString,
            type
        ) as P2PResponsePayload<VideoQuality>
    }
}
