/*
 * Turns a raw directional-control P2PResponse into P2PResponsePayload<Unit>. It drops one leading
 * zero byte if present and parses the rest as JSON through JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/** 方向控制 命令result转化为payload */
object P2PSessionDirectionalControlAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    // 去掉开头的0字节后按JSON解析
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> =
            response
                    .run {
                        // For an empty payload firstOrNull yields null, so the bytes are parsed
                        // unchanged.
                        takeIf {
                            payload.firstOrNull() == 0.toByte()
                        }
                                ?.run {
                                    // A single byte is dropped, so [0, 0, '{'] still starts with a
                                    // zero.
                                    payload.drop(1)
                                            .toByteArray()
                                } ?: payload
                    }
                    .run {
                        // The runtime parameterized type keeps the Unit argument that erasure
                        // would lose; String(bytes) decodes the bytes as UTF-8.
                        JsonConverter
                                .instance
                                .fromJson<P2PResponsePayload<Unit>>(
                                        String(this@run),
                                        TypeToken.getParameterized(
                                                P2PResponsePayload::class.java,
                                                Unit::class.java).type)
                    }
}
