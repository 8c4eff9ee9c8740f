/*
 * Turns a raw delete-face P2PResponse into P2PResponsePayload<Unit>. It removes at most one
 * leading zero byte and parses the remaining bytes as JSON with JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/** 删除人脸 命令result转化为payload */
object P2PSessionDelFacialDataAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    // 去掉开头的0字节后按JSON解析
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> =
            response
                    .run {
                        // firstOrNull is null for an empty payload, so the payload is parsed
                        // unchanged.
                        takeIf {
                            payload.firstOrNull() == 0.toByte()
                        }
                                ?.run {
                                    // Just one byte is removed, so a payload of [0, 0, '{'] keeps
                                    // its second zero.
                                    payload.drop(1)
                                            .toByteArray()
                                } ?: payload
                    }
                    .run {
                        // The parameterized type gives the parser P2PResponsePayload<Unit> despite
                        // erasure; String(bytes) decodes the bytes as UTF-8.
                        JsonConverter
                                .instance
                                .fromJson<P2PResponsePayload<Unit>>(
                                        String(this@run),
                                        TypeToken.getParameterized(
                                                P2PResponsePayload::class.java,
                                                Unit::class.java).type)
                    }
}
