/*
 * Abstract P2PRequest base that passes false as the superclass's seventh constructor argument and
 * leaves response handling and headers to subclasses.
 */
package com.belvivik.p2p

abstract class ExtendedP2PRequest(
    id: Int,
    method: P2PMethod,
    payload: ByteArray,
    time: Long,
    timeoutSeconds: Int,
    responsive: Boolean,
    extra: Map<String, Any>
) : P2PRequest(id, method, payload, time, timeoutSeconds, responsive, false, extra) {
    abstract fun handleResponse(response: P2PResponse): Boolean

    abstract fun getHeaders(): Map<String, Any?>
}
