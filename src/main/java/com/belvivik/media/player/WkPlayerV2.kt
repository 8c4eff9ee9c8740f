/*
 * Drives a native player from the "media" library through one handle. start creates the handle,
 * play and pause control playback, and stop pauses, releases the player and resets the handle to
 * 0. Packets are passed in with timestamps, and native callbacks turn audio frames into onAudio
 * plus onProgress, and a state change into onPlayFinish. Recording state lives in recordUri
 * between startRecord and stopRecord.
 */
package com.belvivik.media.player

import android.view.Surface

class WkPlayerV2 {
    companion object {
        init {
            System.loadLibrary("media")
        }
    }

    /**
     * 0 means no native player; start sets it and stop resets it, so calls made outside that span
     * pass 0.
     */
    private var handle = 0L

    private var recordUri: String? = null

    /**
     * 视频缩略图的路径
     */
    var thumbnailUri: String? = null


    var listener: Listener? = null

    fun start() {
        handle = nStart(thumbnailUri)
    }

    fun play() {
        nPlay(handle)
    }

    fun pause() {
        nPause(handle)
    }

    fun stop() {
        // The pause goes to the still-valid handle before nStop, and the handle is cleared only
        // after both calls.
        nPause(handle)
        nStop(handle)
        handle = 0L
    }

    fun attachSurface(surface: Surface) {
        nAttachSurface(handle, surface)
    }

    fun detachSurface() {
        nDetachSurface(handle)
    }

    fun enqueueAudioPacket(packet: ByteArray, timestamp: Long) {
        nEnqueueAudioPacket(handle, packet, timestamp)
    }

    fun enqueueVideoPacket(packet: ByteArray, timestamp: Long) {
        nEnqueueVideoPacket(handle, packet, timestamp)
    }

    fun startRecord(uri: String) {
        val errorCode = nStartRecord(handle, uri)
        if (errorCode != 0) {
            listener?.onRecord(null, WkPlayerException(errorCode, "startRecord"))
        } else {
            recordUri = uri
        }
    }

    fun stopRecord() {
        // With no recording started, the native call is skipped and ERROR_RECORD_NOT_START is
        // reported. On success recordUri is cleared before the listener runs; on failure it is
        // kept, so stopRecord can be retried.
        if (recordUri == null) {
            listener?.onRecord(null, WkPlayerException(WkPlayerException.ERROR_RECORD_NOT_START, "startRecord"))
            return
        }

        val errorCode = nStopRecord(handle)
        if (errorCode != 0) {
            listener?.onRecord(null, WkPlayerException(errorCode, "stopRecord"))
        } else {
            val uri = recordUri
            recordUri = null
            listener?.onRecord(uri, null)
        }
    }

    fun snapshot(uri: String) {
        // Only failures are reported here; onSnapshot with code 0 and a non-null uri is the only
        // success path.
        val error = nSnapshot(handle, uri)
        if (error != 0)
            onSnapshot(uri, error)
    }

    fun setSpeed(rate: Float) {
        // The rate is passed to native code without any range check.
        nSetRate(handle, rate)
    }

    fun setMarkAsFinished() {
        nMarkAsFinished(handle)
    }

    fun flushData() {
        nFlush(handle)
    }

    interface Listener {
        fun onProgress(timestamp: Long)
        fun onAudio(bytes: ByteArray)
        fun onRecord(uri: String?, exception: WkPlayerException?)
        fun onThumbnail(uri: String?)
        fun onSnapshot(uri: String?, exception: WkPlayerException?)
        fun onPlayFinish()
    }

    // Callbacks invoked from native code
    private fun onAudioFrame(bytes: ByteArray, timestamp: Long) {
        // Each audio frame also drives progress: onAudio, then onProgress with that frame's
        // timestamp, so without audio frames onProgress never fires.
        listener?.onAudio(bytes)
        listener?.onProgress(timestamp)
    }

    private fun onThumbnail(uri: String?) {
        listener?.onThumbnail(uri)
    }

    private fun onStateChange(state: Int) {
        // Only state 4 is handled, and it maps to onPlayFinish; every other value is ignored.
        when (state) {
            4 -> listener?.onPlayFinish()
        }
    }

    private fun onSnapshot(uri: String?, errorCode: Int) {
        // A null uri fails even with code 0, giving a WkPlayerException whose code is 0.
        if (uri == null || errorCode != 0) {
            listener?.onSnapshot(null, WkPlayerException(errorCode, "snapshot"))
        } else {
            listener?.onSnapshot(uri, null)
        }
    }

    private external fun nStart(thumbnailUri: String?): Long
    private external fun nStop(handle: Long): Int
    private external fun nPlay(handle: Long): Long
    private external fun nPause(handle: Long): Int
    private external fun nAttachSurface(handle: Long, surface: Surface): Int
    private external fun nDetachSurface(handle: Long): Int
    private external fun nEnqueueAudioPacket(handle: Long, packet: ByteArray, timestamp: Long): Int
    private external fun nEnqueueVideoPacket(handle: Long, packet: ByteArray, timestamp: Long): Int
    private external fun nStartRecord(handle: Long, uri: String): Int
    private external fun nStopRecord(handle: Long): Int
    private external fun nSnapshot(handle: Long, uri: String): Int
    private external fun nSetRate(handle: Long, rate: Float): Int
    private external fun nFlush(handle: Long): Int
    private external fun nMarkAsFinished(handle: Long): Int
}
