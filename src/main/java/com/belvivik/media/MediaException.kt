package com.belvivik.media

/**
 * Pairs a numeric code with a message, and toString shows both.
 */
class MediaException(val code: Int, message: String) : Exception(message) {
    override fun toString(): String {
        return "MediaException($code, $message)"
    }
}
