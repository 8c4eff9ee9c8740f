/*
 * Turns a raw delete-video P2PResponse into P2PResponsePayload<Unit>. It strips one leading zero
 * byte when present, then parses the bytes as JSON through JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/** 删除视频 命令result转化为payload */
object P2PSessionDeleteVideoAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    // 去掉开头的0字节后按JSON解析
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> =
            response
                    .run {
                        // An empty payload has no first byte, so firstOrNull returns null and the
                        // payload is parsed as is.
                        takeIf {
                            payload.firstOrNull() == 0.toByte()
                        }
                                ?.run {
                                    // At most one byte goes, so [0, 0, '{'] still begins with a
                                    // zero.
                                    payload.drop(1)
                                            .toByteArray()
                                } ?: payload
                    }
                    .run {
                        // getParameterized supplies P2PResponsePayload<Unit> at runtime since
                        // generics are erased; String(bytes) decodes the bytes as UTF-8.
                        JsonConverter
                                .instance
                                .fromJson<P2PResponsePayload<Unit>>(
                                        String(this@run),
                                        TypeToken.getParameterized(
                                                P2PResponsePayload::class.java,
                                                Unit::class.java).type)
                    }
}
