/*
 * Exception for live player failures, carrying a message and an optional cause.
 */
package com.belvivik.android.store.player

class LivePlayerException(message: String, e: Throwable? = null) : Exception(message, e)
