/*
 * Wraps a native echo canceller loaded from speexaec. playback feeds far-end audio, capture
 * returns processed microphone audio, and release frees the handle. All three synchronize on the
 * instance, so they never overlap, and release cannot free the handle in the middle of a playback
 * or capture.
 */
package com.belvivik.media

class SpeexEchoCanceler {
    companion object {
        init {
            System.loadLibrary("speexaec")
        }
    }

    /**
     * This initializer runs after the companion has loaded the library, so the native allocation
     * can be found.
     */
    private var handle: Long = speex_alloc()

    fun playback(data: ByteArray) {
        synchronized(this) { speex_playback(handle, data) }
    }

    fun capture(data: ByteArray): ByteArray {
        synchronized(this) { return speex_capture(handle, data) }
    }

    fun release() {
        synchronized(this) {
            speex_dealloc(handle)
            handle = 0
        }
    }

    private external fun speex_alloc(): Long
    private external fun speex_dealloc(handle: Long)
    private external fun speex_playback(handle: Long, data: ByteArray)
    private external fun speex_capture(handle: Long, data: ByteArray): ByteArray
}
