package com.belvivik.p2p

/**
 * Represents a P2P request that targets a specific destination.
 *
 * Data handed to the request is forwarded to the attached [listener].
 *
 * @property id The identifier of the request.
 * @property method The P2P method being invoked.
 * @property payload The data to be sent in the request.
 * @property time A timestamp for the request, defaults to 0.
 * @property timeoutSeconds The timeout of the request. Defaults to -1.
 * @property responsive Whether the request is responsive.
 * @property extra Extra parameters for the request.
 * @property destination The destination this request is sent to.
 * @property listener The [P2PChannel] that data is forwarded to.
 */
class P2PTargetRequest(
    id: Int,
    method: P2PMethod,
    payload: ByteArray,
    time: Long = 0,
    timeoutSeconds: Int = -1,
    responsive: Boolean = true,
    extra: Map<String, Any> = emptyMap(),
    val destination: String,
    private val listener: P2PChannel? = null
) : P2PRequest(id, method, payload, time, timeoutSeconds, responsive, false, extra) {


    /**
     * Forwards the given data to the [listener] via [P2PChannel.send].
     *
     * @param data The raw byte data.
     */
    fun onDataReceived(data: ByteArray) {
        // Received data is forwarded through send, not write. With no listener the data is dropped
        // silently.
        listener?.send(data)
    }

    /**
     * Forwards the given data to the [listener] via [P2PChannel.write].
     *
     * @param data The raw byte data.
     */
    fun onDataSent(data: ByteArray) {
        // Sent data is forwarded through write. With no listener the call does nothing.
        listener?.write(data)
    }

    /**
     * Closes the associated listener.
     *
     * @return the listener's result, or `false` if there is no listener.
     */
    fun finishRequest(): Boolean {
        // A missing listener is reported as a failed close.
        return listener?.close() ?: false
    }

    /**
     * Opens the associated listener.
     *
     * @return the listener's result, or `false` if there is no listener.
     */
    fun openTarget(): Boolean {
        // A request built without a listener has nothing to open, so it is never started.
        return listener?.open() ?: false
    }
}
