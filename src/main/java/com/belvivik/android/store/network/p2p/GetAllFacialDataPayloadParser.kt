/*
 * Turns a raw response into a P2PResponsePayload of AllFacialData by stripping one optional
 * leading zero byte, reading the rest as UTF-8 and handing it to the shared JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.android.store.model.AllFacialData
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter
import java.lang.reflect.Type

object GetAllFacialDataPayloadParser : (P2PResponse) -> P2PResponsePayload<AllFacialData> {
    override fun invoke(it: P2PResponse): P2PResponsePayload<AllFacialData> {
        // A leading 0x00 byte is dropped before decoding the JSON text.
        val json = (if (it.payload.firstOrNull()?.toInt() == 0x00) it.payload.drop(1).toByteArray() else it.payload).toString(Charsets.UTF_8)
        // The full generic type, with AllFacialData as the argument, is given to the converter so
        // the data field can be typed as AllFacialData.
        val type: Type = TypeToken.getParameterized(P2PResponsePayload::class.java, AllFacialData::class.java).type
        return JsonConverter.instance.fromJson(
            json, type
        )
    }
}
