/*
 * Drives a native player from the "media" library through one handle that start creates and stop
 * releases; every other call forwards that handle, so calls made before start or after stop pass
 * 0. Record and snapshot outcomes become listener events, with failures wrapped in a
 * WkPlayerException that carries the native code, and recordUri tracks the active recording.
 */
package com.belvivik.media.player

import android.view.Surface

class WkPlayer {
    companion object {
        init {
            System.loadLibrary("media")
        }
    }

    /**
     * 0 means no native player; start sets it and stop resets it.
     */
    private var handle = 0L

    private var recordUri: String? = null

    /**
     * 视频缩略图的路径
     */
    var thumbnailUri: String? = null

    /**
     * Starts as IDLE and is changed only by start and stop.
     */
    var status = WKPlayerStatus.IDLE

    var listener: Listener? = null

    fun start() {
        handle = nStart(thumbnailUri)
        status = WKPlayerStatus.PLAY
    }

    fun stop() {
        nStop(handle)
        handle = 0L
        status = WKPlayerStatus.STOP
    }

    fun attachSurface(surface: Surface) {
        nAttachSurface(handle, surface)
    }

    fun detachSurface() {
        nDetachSurface(handle)
    }

    fun enqueueAudioPacket(packet: ByteArray) {
        nEnqueueAudioPacket(handle, packet)
    }

    fun enqueueVideoPacket(packet: ByteArray) {
        nEnqueueVideoPacket(handle, packet)
    }

    fun startRecord(uri: String) {
        val errorCode = nStartRecord(handle, uri)
        // A nonzero code is a failure: the listener gets a null uri and recordUri is left as it
        // was.
        if (errorCode != 0) {
            listener?.onRecord(null, WkPlayerException(errorCode, "startRecord"))
        } else {
            recordUri = uri
        }
    }

    fun stopRecord() {
        // With no successful startRecord, the native call is skipped and ERROR_RECORD_NOT_START
        // (-1000) is reported.
        if (recordUri == null) {
            listener?.onRecord(null, WkPlayerException(WkPlayerException.ERROR_RECORD_NOT_START, "startRecord"))
            return
        }

        val errorCode = nStopRecord(handle)
        if (errorCode != 0) {
            listener?.onRecord(null, WkPlayerException(errorCode, "stopRecord"))
        } else {
            // recordUri is cleared before the listener runs, so a startRecord made from inside the
            // callback is not wiped out afterwards; on failure it is kept, so stopRecord can be
            // retried.
            val uri = recordUri
            recordUri = null
            listener?.onRecord(uri, null)
        }
    }

    fun snapshot(uri: String) {
        val error = nSnapshot(handle, uri)
        // Only failures are reported here; a success report comes only through onSnapshot with
        // code 0 and a non-null uri.
        if (error != 0)
            onSnapshot(uri, error)
    }

    interface Listener {
        fun onAudio(bytes: ByteArray)
        fun onRecord(uri: String?, exception: WkPlayerException?)
        fun onThumbnail(uri: String?)
        fun onSnapshot(uri: String?, exception: WkPlayerException?)
    }

    // Callbacks invoked from native code
    private fun onAudioFrame(bytes: ByteArray) {
        listener?.onAudio(bytes)
    }

    private fun onThumbnail(uri: String?) {
        listener?.onThumbnail(uri)
    }

    private fun onSnapshot(uri: String?, errorCode: Int) {
        // A null uri fails even with code 0: onSnapshot(null, 0) yields a WkPlayerException whose
        // code is 0.
        if (uri == null || errorCode != 0) {
            listener?.onSnapshot(null, WkPlayerException(errorCode, "snapshot"))
        } else {
            listener?.onSnapshot(uri, null)
        }
    }

    private external fun nStart(thumbnailUri: String?): Long
    private external fun nStop(handle: Long): Int
    private external fun nAttachSurface(handle: Long, surface: Surface): Int
    private external fun nDetachSurface(handle: Long): Int
    private external fun nEnqueueAudioPacket(handle: Long, packet: ByteArray): Int
    private external fun nEnqueueVideoPacket(handle: Long, packet: ByteArray): Int
    private external fun nStartRecord(handle: Long, uri: String): Int
    private external fun nStopRecord(handle: Long): Int
    private external fun nSnapshot(handle: Long, uri: String): Int
}
