/*
 * Exception carrying a numeric code; toString shows both code and message.
 */
package com.belvivik.android.store.network.http.exception

class HTTPServiceException(val code: Int, message: String) : Exception(message) {

    override fun toString(): String {
        return "HTTPServiceException($code, $message)"
    }
}
