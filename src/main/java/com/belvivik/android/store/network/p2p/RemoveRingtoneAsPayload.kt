package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util2.JsonConverter

object RemoveRingtoneAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    override fun invoke(p1: P2PResponse): P2PResponsePayload<Unit> {
        // An empty payload gives null here, so it is parsed unchanged.
        val cmdChar = p1.payload.firstOrNull()
        // A leading zero byte is stripped before the JSON body is parsed
        val jsonParam = if (cmdChar == 0.toByte()) p1.payload.drop(1).toByteArray() else p1.payload
        val json = jsonParam.toString(Charsets.UTF_8)
        // The parameterized type keeps the Unit argument, which erasure would otherwise drop.
        return JsonConverter.instance.fromJson(json, TypeToken.getParameterized(P2PResponsePayload::class.java, Unit::class.java).type)
    }
}
