/*
 * Exception for live-player failures, carrying a message and an optional cause.
 */
package com.belvivik.android.store.other.player

class LivePlayerException(message: String, ex: Throwable? = null) : Exception(message, ex)
