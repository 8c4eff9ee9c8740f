/*
 * Turns a raw P2P response into a P2PResponsePayload with Unit data, so only envelope fields such
 * as the code matter; the result feeds the matching check step.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * An empty payload has no first byte and reaches the parser unchanged.
 */
object BindB0110AsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    // A leading zero byte is stripped before the payload is parsed as JSON.
    override fun invoke(it: P2PResponse): P2PResponsePayload<Unit> =
        JsonConverter.instance.fromJson(
            String(if (it.payload.firstOrNull() == 0x00.toByte()) it.payload.drop(1).toByteArray() else it.payload),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Unit::class.java
            ).type
        )
}
