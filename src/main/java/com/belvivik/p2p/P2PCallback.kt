package com.belvivik.p2p

/**
 * Interface for handling asynchronous P2P operations.
 * Provides callbacks for responses, statistics, events and errors.
 */
interface P2PCallback {
    /** Called when a response is received */
    fun onResponse(response: P2PResponse)

    /** Called with updated statistics */
    fun onStatistics(statistics: P2PStatistics) {}

    /** Called when a request fails */
    fun onRequestError(request: P2PRequest, error: P2PException)

    /** Called when an event occurs */
    fun onEvent(event: P2PEvent) {}

    /**
     * onConnectionClosed, onConnected and onConnectError default to no-ops, so implementers override only
     * the ones they need.
     */
    fun onConnectionClosed(error: P2PException) {}

    fun onConnected() {}

    fun onConnectError(error: P2PException) {}
}
