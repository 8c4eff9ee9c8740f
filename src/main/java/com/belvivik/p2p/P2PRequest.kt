package com.belvivik.p2p

/**
 * Base class representing a P2P request.
 * Contains the information needed to send a request to a peer.
 */
open class P2PRequest(
    val id: Int,
    val method: P2PMethod,
    val payload: ByteArray,
    var time: Long = 0,
    val timeoutSeconds: Int = 60,
    val responsive: Boolean = true,
    val lowPriority: Boolean = false,
    val extra: Map<String, Any> = emptyMap()
) {

    override fun toString(): String {
        // Method is printed as hex, padded to at least two digits; a value of 10 prints as 0x0a.
        return "P2PRequest(id: $id, method: 0x%02x)".format(method.value)
    }
}
