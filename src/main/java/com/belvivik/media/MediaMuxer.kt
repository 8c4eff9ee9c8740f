/*
 * Writes audio and video packets to a file through a native muxer handle. open must run before any
 * write, and close sets the handle back to 0. The single-argument writers keep their own running
 * timestamps. They stamp each packet with the current value and advance it afterwards, so the
 * first packet of each stream carries 0.
 */
package com.belvivik.media

class MediaMuxer(val filename: String, val width: Int, val height: Int, val framerate: Int = 15) {
    private var handle: Long = 0
    private var audioTime: Long = 0
    private var videoTime: Long = 0
    private var videoFrames: Long = 0

    fun open() {
        handle = nOpen(filename)
    }

    /**
     * Width and height are fixed at construction and sent with every video packet. The
     * explicit-duration overloads leave the running counters unchanged.
     */
    fun writeVideoPacket(data: ByteArray, duration: Long): Int {
        return nWriteVideoPacket(handle, data, width, height, duration)
    }

    fun writeAudioPacket(data: ByteArray, duration: Long): Int {
        return nWriteAudioPacket(handle, data, duration)
    }

    fun writeVideoPacket(data: ByteArray): Int {
        val ret = writeVideoPacket(data, videoTime)
        // This uses integer milliseconds derived from the frame count, so 15 frames at 15 fps advance
        // exactly 1000. A framerate of 0 throws ArithmeticException.
        videoFrames++
        videoTime = videoFrames * 1000L / framerate
        return ret
    }

    fun writeAudioPacket(data: ByteArray): Int {
        val ret = writeAudioPacket(data, audioTime)
        // Audio time grows by one eighth of the byte count, so a 1600-byte packet adds 200.
        // Integer division drops any remainder, so a 7-byte packet adds nothing.
        audioTime += (data.size / 8).toLong()
        return ret
    }

    fun close(): Int {
        val ret = nClose(handle)
        handle = 0
        return ret
    }

    companion object {
        init {
            System.loadLibrary("media")
        }
    }

    private external fun nOpen(filename: String): Long
    private external fun nWriteVideoPacket(handle: Long, data: ByteArray, width: Int, height: Int, duration: Long): Int
    private external fun nWriteAudioPacket(handle: Long, data: ByteArray, duration: Long): Int
    private external fun nClose(handle: Long): Int
}
