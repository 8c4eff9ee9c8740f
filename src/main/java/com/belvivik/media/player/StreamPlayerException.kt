/*
 * Carries a native status code plus the name of the failing operation.
 */
package com.belvivik.media.player

class StreamPlayerException(val code: Int, message: String) : Exception(message) {
    override fun toString(): String {
        return "StreamPlayerException($code, $message)"
    }
}
