/*
 * Decodes a raw P2P response into a P2PResponsePayload with a Unit body by reading its bytes as
 * UTF-8 JSON. The result has the type that the error checks take as input.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

object TemHumDetectionPayloadParser : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // A leading zero byte is skipped before decoding the JSON text
        val firstByte = it.payload.firstOrNull()
        // The type is built with TypeToken because a plain class would lose the generic argument.
        // Only one leading 0x00 is removed, so a payload starting with two zero bytes keeps one.
        return JsonConverter.instance.fromJson<P2PResponsePayload<Unit>>(
            String((if (firstByte != null && firstByte == 0x00.toByte()) it.payload.drop(1)
                .toByteArray() else it.payload), Charsets.UTF_8),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Unit::class.java
            ).type
        )
    }
}
