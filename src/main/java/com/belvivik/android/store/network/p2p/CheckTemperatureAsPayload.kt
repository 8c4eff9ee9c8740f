/*
 * Parses a raw P2P response into a P2PResponsePayload carrying Temperature data, building the
 * generic type at runtime. The result goes to the temperature check step and then to data
 * extraction.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.Temperature
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/**
 * A payload with no bytes skips stripping and is parsed as an empty string.
 */
object CheckTemperatureAsPayload : (P2PResponse) -> P2PResponsePayload<Temperature> {
    // A leading zero byte is stripped before the payload is parsed as JSON.
    override fun invoke(it: P2PResponse): P2PResponsePayload<Temperature> =
        JsonConverter.instance.fromJson(
            String(if (it.payload.firstOrNull() == 0x00.toByte()) it.payload.drop(1).toByteArray() else it.payload),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                Temperature::class.java
            ).type
        )
}
