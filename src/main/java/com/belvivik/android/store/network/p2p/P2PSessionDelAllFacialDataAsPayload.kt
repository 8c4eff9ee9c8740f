/*
 * Turns a raw P2PResponse for the delete-all-faces command into P2PResponsePayload<Unit>. It
 * strips at most one leading zero byte and parses the rest as JSON through JsonConverter.
 */
package com.belvivik.android.store.network.p2p

import com.google.gson.reflect.TypeToken
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PResponsePayload
import app.util.JsonConverter

/** 删除全部人脸 命令result转化为payload */
object P2PSessionDelAllFacialDataAsPayload : (P2PResponse) -> P2PResponsePayload<Unit> {
    // 去掉开头的0字节后按JSON解析
    override fun invoke(response: P2PResponse): P2PResponsePayload<Unit> =
            response
                    .run {
                        // An empty payload gives null from firstOrNull, so it is parsed as is.
                        takeIf {
                            payload.firstOrNull() == 0.toByte()
                        }
                                ?.run {
                                    // Only one byte is dropped, so [0, 0, '{'] still starts with a
                                    // zero.
                                    payload.drop(1)
                                            .toByteArray()
                                } ?: payload
                    }
                    .run {
                        // getParameterized builds P2PResponsePayload<Unit> at runtime because the
                        // generic argument is erased; String(bytes) decodes the bytes as UTF-8.
                        JsonConverter
                                .instance
                                .fromJson<P2PResponsePayload<Unit>>(
                                        String(this@run),
                                        TypeToken.getParameterized(
                                                P2PResponsePayload::class.java,
                                                Unit::class.java).type)
                    }
}
