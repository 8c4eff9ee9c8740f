/*
 * Builds a P2PResponsePayload<DeviceInfo> from a raw response by decoding its bytes as UTF-8 JSON
 * and parsing them against a type made from both classes.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

internal object DeviceInfoAsPayload : (P2PResponse) -> P2PResponsePayload<DeviceInfo> {
    /**
     * The cast is unchecked, so its generic argument is not verified here; only a leading 0 is
     * dropped, never later ones.
     */
    override fun invoke(it: P2PResponse): P2PResponsePayload<DeviceInfo> {
        // A leading zero byte is stripped before decoding the JSON text.
        return JsonConverter.fromJson(
            (if (it.payload.firstOrNull() == 0.toByte()) it.payload.drop(1).toByteArray() else it.payload)
                .decodeToString(),
            TypeToken.getParameterized(
                P2PResponsePayload::class.java,
                DeviceInfo::class.java
            ).type
        ) as P2PResponsePayload<DeviceInfo>
    }
}
