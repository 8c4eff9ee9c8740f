package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.VolumeInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * Decodes a raw P2P response into a payload holding VolumeInfo, reading the bytes as UTF-8 JSON
 * via the shared JsonConverter instance.
 */
private object VolumePayload : (P2PResponse) -> P2PResponsePayload<VolumeInfo> {

    override fun invoke(it: P2PResponse): P2PResponsePayload<VolumeInfo> {
        // A leading zero byte is stripped before the payload is read as JSON
        val payloadString = it.payload.run {
            // Just one zero byte is removed, and only at the start; an empty array gives an empty
            // string.
            if (firstOrNull() == 0.toByte()) drop(1).toByteArray() else this
        }.toString(Charsets.UTF_8)
        // The type argument VolumeInfo tells the converter how to build the data field; the cast
        // is unchecked.
        val type = TypeToken.getParameterized(
            P2PResponsePayload::class.java, VolumeInfo::class.java
        ).type
        return JsonConverter.instance.fromJson(
            payloadString, type
        ) as P2PResponsePayload<VolumeInfo>
    }
}
