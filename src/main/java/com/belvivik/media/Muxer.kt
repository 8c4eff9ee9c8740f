/*
 * Buffers audio and video in memory until close. close writes each stream to a temporary file next
 * to the output, muxes the two natively, then deletes both files. open does nothing.
 */
package com.belvivik.media

import java.io.File

class Muxer(val filename: String) {
    private var audioData = ByteArray(0)
    private var videoData = ByteArray(0)

    fun open() {

    }

    fun writeVideoPacket(data: ByteArray) {
        // Each append copies the whole array, so the cost grows with the total buffered size.
        videoData += data
    }

    fun writeAudioPacket(data: ByteArray) {
        audioData += data
    }

    fun close(): Boolean {
        // Unless both streams hold data, close returns false without writing any file.
        if (audioData.isEmpty() || videoData.isEmpty()) {
            return false
        }

        val audio = "$filename.audio"
        val video = "$filename.video"

        File(audio).writeBytes(audioData)
        File(video).writeBytes(videoData)

        // Any non-negative native result counts as success, and the temporary files are deleted
        // either way.
        val success = nMux(audio, video, filename) >= 0

        File(audio).delete()
        File(video).delete()

        return success
    }

    companion object {
        init {
            System.loadLibrary("media")
        }
    }

    private external fun nMux(audioFilename: String, videoFilename: String, outFilename: String): Int
}
