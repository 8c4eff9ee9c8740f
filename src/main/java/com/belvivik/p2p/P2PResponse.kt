package com.belvivik.p2p

/**
 * A P2P response with its id, method and payload.
 * JSON payloads are printed as text, others by their size.
 */
class P2PResponse(
        val id: Int,
        val method: P2PMethod,
        val payload: ByteArray
) {
    override fun toString(): String{
        // Only payloads whose first byte is '{' are decoded as UTF-8 text. Others, including empty
        // ones, print just their size.
        return if (payload.firstOrNull() == '{'.code.toByte()) "P2PResponse(id: $id, method: $method, payload: ${String(payload, Charsets.UTF_8)})"
        else "P2PResponse(id: $id, method: $method, payload: ${payload.size} Bytes)"
    }
}
