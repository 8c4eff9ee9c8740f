/*
 * Carries a numeric player error code, with the failing operation's name as message.
 */
package com.belvivik.media.player

class WkPlayerException(val code: Int, message: String) : Exception(message) {
    companion object {
        const val ERROR_RECORD_NOT_START = -1000
    }

    override fun toString(): String {
        return "WkPlayerException($code, $message)"
    }
}
