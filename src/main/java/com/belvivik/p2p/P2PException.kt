/*
 * Error type for the P2P layer: a Throwable, not an Exception, so catch (e: Exception) misses it,
 * carrying an integer code and a message. Named negative codes are grouped below, and p2pError
 * also fills code with positive device result codes.
 */
package com.belvivik.p2p

open class P2PException(
    val code: Int,
    message: String = ""
) : Throwable(message) {
    /**
     * message is empty when the constructor got none.
     */
    override fun toString(): String {
        return "P2PException(code: $code, message: $message)"
    }

    companion object {
        const val ERROR_NOT_INITIALIZED = -1
        const val ERROR_ALREADY_INITIALIZED = -2
        /**
         * WKP2PConnection's read loop treats this read result as no data yet and keeps reading.
         */
        const val ERROR_TIMEOUT = -3
        const val ERROR_INVALID_ID = -4
        const val ERROR_INVALID_PARAMETER = -5
        const val ERROR_DEVICE_NOT_ONLINE = -6
        const val ERROR_RESOLVE_NAME_FAILED = -7
        const val ERROR_INVALID_PREFIX = -8
        const val ERROR_ID_OUT_OF_DATE = -9
        const val ERROR_NO_RELAY_SERVER_AVAILABLE = -10
        const val ERROR_INVALID_SESSION_HANDLE = -11
        const val ERROR_SESSION_CLOSED_REMOTE = -12
        const val ERROR_SESSION_CLOSED_TIMEOUT = -13
        const val ERROR_SESSION_CLOSED_CALLED = -14
        const val ERROR_REMOTE_SITE_BUFFER_FULL = -15
        const val ERROR_USER_LISTEN_BREAK = -16
        const val ERROR_MAX_SESSION = -17
        const val ERROR_BIND_UDP_PORT_FAILED = -18
        const val ERROR_USER_CONNECT_BREAK = -19

        // Insufficient memory
        const val ERROR_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20
        const val ERROR_INVALID_API_LICENSE = -21
        const val ERROR_CREATE_THREAD_FAILED = -22
        /**
         * A connect result of this value makes WKP2PConnection fetch a new dsk and retry once.
         */
        const val ERROR_INVALID_DSK = -23
        const val ERROR_FAILED_TO_CONNECT_TCP_RELAY = -24
        const val ERROR_FAIL_TO_ALLOCATE_MEMORY = -25
        /**
         * The -1000 range is kept apart from the -1 to -25 range; WKP2PConnection raises
         * ERROR_CLOSING, ERROR_CLOSED and ERROR_REQUEST_TIMEOUT itself.
         */
        const val ERROR_CLOSING = -1000
        const val ERROR_CLOSED = -1001
        const val ERROR_REQUEST_TIMEOUT = -1002
        const val ERROR_UNSUPPORTED_DEVICE = -1003
        const val ERROR_SERVICE = -1004
        const val ERROR_XM_INVALID_FIELD = -1005
    }
}
