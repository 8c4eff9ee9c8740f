/*
 * Turns a raw P2P response into a P2PResponsePayload<Unit> by reading its bytes as UTF-8 JSON,
 * after removing one leading zero byte if there is one.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload

object SetRecordingModeAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    /**
     * Only the first byte is checked, so a payload that starts with two zero bytes keeps the
     * second one, and an empty payload is passed on as is.
     */
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // Strip a leading zero byte before decoding the JSON text
        val data = it.payload.firstOrNull().takeIf { firstByte -> firstByte == 0x00.toByte() }
            ?.let { _ -> it.payload.drop(1).toByteArray() }
            ?: it.payload
        return JsonConverter.instance.fromJson(
            data.toString(Charsets.UTF_8),
            TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type,
        ) as P2PResponsePayload<Unit>
    }
}
