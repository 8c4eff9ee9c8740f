package com.belvivik.p2p

/**
 * Describes a P2P event.
 */
class P2PEvent(
    val deviceId: String,
    val mode: String,
    val operation: String,
    var result: String,
    val duration: Long = 0,
    val detail: String = ""
)
