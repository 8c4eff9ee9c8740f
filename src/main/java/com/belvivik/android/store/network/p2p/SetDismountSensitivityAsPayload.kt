/*
 * Turns a raw P2P response into a payload with no typed data by decoding its bytes as JSON through
 * the shared converter. The result has the type that the Unit-typed check classes accept.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter
import kotlin.jvm.internal.Lambda

object SetDismountSensitivityAsPayload : Lambda<P2PResponsePayload<Unit>>(1),
    Function1<P2PResponse, P2PResponsePayload<Unit>> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> {
        // A leading zero byte is skipped before the JSON is decoded
        val payload = if (it.payload.firstOrNull() == 0x00.toByte()) {
            // drop yields a List, so it is copied back into an array; an empty payload has no
            // first byte and is decoded as is.
            it.payload.drop(1).toByteArray()
        } else it.payload
        // The parameterized TypeToken keeps the Unit type argument that a plain class literal
        // would lose; String(payload) uses the default charset.
        return JsonConverter.instance.fromJson(
            String(payload), TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type
        )
    }
}
