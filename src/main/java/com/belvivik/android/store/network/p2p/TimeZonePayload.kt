/*
 * Parses a raw P2P response into a payload carrying TimeZoneInfo data, by reading the payload
 * bytes as UTF-8 JSON and decoding them through the shared JsonConverter instance.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.TimeZoneInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

private object TimeZonePayload : (P2PResponse) -> P2PResponsePayload<TimeZoneInfo> {

    override fun invoke(response: P2PResponse): P2PResponsePayload<TimeZoneInfo> {
        // A leading zero byte is stripped before the payload is read as JSON
        val payloadString = response.payload.run {
            // Just the first byte is checked, so a payload of 0, 0 keeps one zero byte.
            if (firstOrNull() == 0.toByte()) drop(1).toByteArray() else this
        }.toString(Charsets.UTF_8)
        // Building the type with TimeZoneInfo as argument lets the converter create the nested
        // data object; the cast is unchecked.
        val type = TypeToken.getParameterized(
            P2PResponsePayload::class.java, TimeZoneInfo::class.java
        ).type
        return JsonConverter.instance.fromJson(
            payloadString, type
        ) as P2PResponsePayload<TimeZoneInfo>
    }
}
