/*
 * Wraps a native audio filter for streaming use and also offers a one-shot file conversion. The
 * constructor creates the native handle, each instance call passes it back, and release must be
 * the last call. The instance passes onData input to the listener unchanged. Changing effect sends
 * the new ordinal to the native side and reports its return code through onLog.
 */
package com.belvivik.media

import kotlin.properties.Delegates

class AudioFilter(internal var listener: Listener) {
    internal var handle: Long

    init {
        handle = nCreate()
    }

    fun release() {
        nRelease(handle)
    }

    fun process(data: ByteArray) {
        // Empty input returns before any native call, so it can never throw.
        if (data.isEmpty()) {
            return
        }
        val value = nProcess(handle, data)
        // Any nonzero native result is raised as a MediaException that carries that code.
        if (value != 0) {
            throw MediaException(value, "process")
        }
    }

    fun onData(data: ByteArray) {
        listener.onData(data)
    }

    enum class Effect {
        ORIGINAL, MALE, FEMALE, NEUTRAL;

        companion object {
            /**
             * Indices outside 0 to 3, negatives included, fall back to ORIGINAL.
             */
            fun from(index: Int): Effect {
                return when (index) {
                    0 -> ORIGINAL
                    1 -> MALE
                    2 -> FEMALE
                    3 -> NEUTRAL
                    else -> ORIGINAL
                }
            }
        }
    }

    var effect: Effect
            by Delegates.observable(
                Effect.ORIGINAL
            ) { _, old, new ->
                if (new != old) {
                    val value = nSetEffect(handle, new.ordinal)
                    listener.onLog(value)
                }
            }

    interface Listener {
        fun onData(data: ByteArray)
        fun onLog(code: Int)
    }

    companion object {
        /**
         * This runs once, on first use of the class, before any external method can be reached.
         */
        init {
            System.loadLibrary("media")
        }

        @Throws(MediaException::class)
        fun process(inUri: String, outUri: String, effect: Effect) {
            val value = nProcessFile(inUri, outUri, effect.ordinal)
            if (value != 0) {
                throw MediaException(value, "processFile")
            }
        }

        private external fun nProcessFile(inUri: String, outUri: String, effect: Int): Int
    }

    private external fun nCreate(): Long
    private external fun nSetEffect(handle: Long, effect: Int): Int
    private external fun nRelease(handle: Long)
    private external fun nProcess(handle: Long, data: ByteArray): Int
}
