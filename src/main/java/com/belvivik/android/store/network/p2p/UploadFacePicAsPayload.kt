/*
 * Decodes a raw P2P response into a P2PResponsePayload of ProfileInfo. One leading zero byte is
 * skipped if present, and the rest is read as UTF-8 JSON and parsed by JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import app.util.JsonConverter
import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.ProfileInfo
import com.belvivik.p2p.P2PResponsePayload
import com.belvivik.p2p.P2PResponse

object UploadFacePicAsPayload : (P2PResponse) -> P2PResponsePayload<ProfileInfo> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<ProfileInfo> {
        val json = String((if (it.payload.firstOrNull() == 0.toByte())
            it.payload.drop(1).toByteArray()
        else it.payload), Charsets.UTF_8)
        // The parameterised type keeps ProfileInfo, which erasure would drop from a plain class
        // literal.
        return JsonConverter.instance.fromJson<P2PResponsePayload<ProfileInfo>>(
                json,
                TypeToken.getParameterized(P2PResponsePayload::class.java, ProfileInfo::class.java).type
        )
    }
}
