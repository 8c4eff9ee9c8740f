/*
 * A device link contract: callers register P2PCallback listeners, send P2PRequest objects and
 * close the link, while its lifecycle is read from an AtomicReference holding one of the four
 * State values.
 */
package com.belvivik.p2p

import java.util.concurrent.atomic.AtomicReference

interface P2PConnection {
    enum class State {CONNECTING, CONNECTED, CLOSING, CLOSED;companion object {@JvmStatic fun all(): Array<State> = arrayOf(CONNECTING,CONNECTED,CLOSING,CLOSED)}}
    val connectParams: P2PConnectParams
    /**
     * Null unless an implementation overrides it; when set, it maps a device id to a string, or to
     * null.
     */
    val dskProvider: ((deviceId: String) -> String?)? get() = null
    val state: AtomicReference<State>
    val stats: P2PStatistics
    fun addListener(listener: P2PCallback)
    fun removeListener(listener: P2PCallback)
    fun send(request: P2PRequest)
    fun close()
    fun getTransportName(): String

    // The names some callers use for the members above
    fun sendRequest(request: P2PRequest) = send(request)
    /**
     * These aliases only forward, so overriding addListener or removeListener changes their
     * behaviour too.
     */
    fun addCallback(listener: P2PCallback) = addListener(listener)
    fun removeCallback(listener: P2PCallback) = removeListener(listener)
    fun removeConnectionListener(listener: P2PCallback) = removeListener(listener)
}
