/*
 * Wraps a native player held through a Long handle, passing packets, playback control, surface,
 * snapshot and recording calls to JNI functions from the "media" library. An AudioEngine plays the
 * audio bytes handed to onAudioFrame and forwards microphone buffers to the listener, while the
 * mute and rate setters push their values into it. Every native call passes handle, which is 0
 * until start and again after stop. Results and events reach callers through one Listener, and
 * native status codes other than OK become StreamPlayerException. The recording size limit comes
 * from asking MediaCodecList whether any AVC encoder accepts 2560x1440.
 */
package com.belvivik.media.player

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.view.Surface
import com.blankj.utilcode.util.LogUtils
import com.belvivik.media.AudioEngine
import kotlin.properties.Delegates

/**
 * Thin wrapper around the native media player. Audio output and microphone capture go through [AudioEngine].
 */
class StreamPlayer(
    private val mode: Mode,
    echoCancellationType: AudioEngine.EchoCancellationType = AudioEngine.EchoCancellationType.SYSTEM
) {
    /**
     * nCreate receives the ordinal, so LIVE is sent as 0 and VOD as 1, and reordering the
     * constants changes what the native side gets.
     */
    enum class Mode { LIVE, VOD }

    /**
     * Set from nCreate in start and reset to 0L in stop.
     */
    private var handle: Long = 0L
    /**
     * The engine is built with the player, but its callback reads listener on each buffer, so a
     * listener set later still gets microphone data.
     */
    private val audioEngine: AudioEngine = AudioEngine(object : AudioEngine.Callback {
        override fun onRecord(data: ByteArray) {
            listener?.onRecordAudio(data)
        }
    }, echoCancellationType)
    /**
     * Runs on every assignment, not only on changes, and sets engine volume to exactly 0 or 1.
     */
    var isMute by Delegates.observable(false) { _, _, new ->
        audioEngine.volume = if (new) 0f else 1f
    }
    /**
     * The rate goes to both the native player and the audio engine; set before start, the native
     * call gets handle 0.
     */
    var playbackRate by Delegates.observable(1f) { _, _, new ->
        nSetRate(handle, new)
        audioEngine.playbackRate = new
    }
    var thumbnailUri: String? = null
    var recordUri: String? = null
    var listener: Listener? = null

    /**
     * Creates the native player and starts the audio engine.
     */
    fun start() {
        // thumbnailUri is read only here, so it must be set before start to reach the native
        // player.
        handle = nCreate(mode.ordinal, thumbnailUri)
        audioEngine.start()
    }

    /**
     * Feed encoded packets to the native player.
     */
    fun enqueueVideoPacket(packet: ByteArray, timestamp: Long) = nEnqueueVideoPacket(handle, packet, timestamp)
    fun enqueueAudioPacket(packet: ByteArray, timestamp: Long) = nEnqueueAudioPacket(handle, packet, timestamp)

    /**
     * Fires the listener's onLoadFinished at once, without any native call.
     */
    fun markAsBegin() {
        onLoadFinished()
    }

    fun markAsFinished() {
        nMarkAsFinished(handle)
    }

    fun play() {
        nPlay(handle)
    }

    /**
     * Uses the same native stop as stop, but keeps the audio engine running and the handle alive.
     */
    fun pause() {
        nStop(handle)
    }

    /**
     * Stops the audio engine and destroys the native player.
     */
    fun stop() {
        // The audio engine stops first, then the native player is stopped, destroyed, and its
        // handle cleared so later calls pass 0.
        audioEngine.stop()
        nStop(handle)
        nDestroy(handle)
        handle = 0L
    }

    fun reset() {
        nReset(handle)
    }

    fun flush() {
        nFlush(handle)
    }

    fun attachSurface(surface: Surface) {
        nAttachSurface(handle, surface)
    }

    fun detachSurface() {
        nDetachSurface(handle)
    }

    fun openMic() {
        audioEngine.startRecording()
    }

    fun closeMic() {
        audioEngine.stopRecording()
    }

    /*
     * A failing native call is reported to the listener right away.
     */
    fun snapshot(uri: String) {
        // Only a failure is reported from here; an OK result sends nothing to the listener.
        val ret = nSnapshot(handle, uri)
        if (ret != OK) onSnapshot(uri, ret)
    }

    /**
     * Any non-OK status or a null uri yields an error, e.g. status OK with uri null gives an
     * exception with code 0.
     */
    private fun onSnapshot(uri: String?, status: Int) {
        if (uri != null && status == OK) {
            listener?.onSnapshot(uri, error = null)
        } else {
            listener?.onSnapshot(uri = null, error = StreamPlayerException(status, "snapshot"))
        }
    }

    fun startRecording(uri: String) {
        // Defaults to 1920x1080 and rises to 2560x1440 when an AVC encoder accepts that size; the
        // pair goes to native code as width then height.
        var maxSize = Pair(1920, 1080)
        if (is2KSupported()) {
            maxSize = Pair(2560, 1440)
        }
        LogUtils.v(TAG, "maxSize: $maxSize")
        val ret = nStartRecord(handle, uri, maxSize.first, maxSize.second)
        // On failure recordUri keeps its previous value, so stopRecording may still act on an
        // earlier recording.
        if (ret != OK) listener?.onRecord(uri = null, error = StreamPlayerException(ret, "startRecord"))
        else recordUri = uri
    }

    fun stopRecording() {
        // Without a recordUri from a successful start, nothing is stopped or reported.
        if (recordUri == null) return

        val ret = nStopRecord(handle)
        if (ret != OK) {
            listener?.onRecord(uri = null, error = StreamPlayerException(ret, "stopRecord"))
        } else {
            listener?.onRecord(uri = recordUri, error = null)
        }
        // Cleared whatever the native result, so a second stopRecording returns early.
        recordUri = null
    }

    @Suppress("unused")
    private fun onStateChange(state: Int) {
        // Only STATE_ENDED is reported; every other state is ignored.
        if (state == STATE_ENDED) listener?.onPlayFinished()
    }

    @Suppress("unused")
    private fun onLoadFinished() {
        listener?.onLoadFinished()
    }

    @Suppress("unused")
    private fun onTimeChanged(time: Long) {
        listener?.onTimeChanged(time)
    }

    @Suppress("unused")
    private fun onThumbnail(uri: String) {
        listener?.onThumbnail(uri)
    }

    @Suppress("unused")
    private fun onAudioFrame(data: ByteArray, timestamp: Long) {
        // Only the bytes go to the engine for output.
        audioEngine.play(data)
    }

    private external fun nCreate(mode: Int, uri: String?): Long
    private external fun nDestroy(handle: Long): Int
    private external fun nEnqueueVideoPacket(handle: Long, packet: ByteArray, timestamp: Long): Int
    private external fun nEnqueueAudioPacket(handle: Long, packet: ByteArray, timestamp: Long): Int
    private external fun nMarkAsFinished(handle: Long): Int
    private external fun nPlay(handle: Long): Long
    private external fun nStop(handle: Long): Int
    private external fun nReset(handle: Long): Int
    private external fun nFlush(handle: Long): Int
    private external fun nAttachSurface(handle: Long, surface: Surface): Int
    private external fun nDetachSurface(handle: Long): Int
    private external fun nSetRate(handle: Long, rate: Float): Int
    private external fun nSnapshot(handle: Long, uri: String): Int
    private external fun nStartRecord(handle: Long, uri: String, width: Int, height: Int): Int
    private external fun nStopRecord(handle: Long): Int

    interface Listener {
        fun onLoadFinished()
        fun onPlayFinished() {}
        fun onTimeChanged(time: Long) {}
        fun onRecordAudio(data: ByteArray) {}
        fun onThumbnail(uri: String)
        fun onSnapshot(uri: String?, error: StreamPlayerException?)
        fun onRecord(uri: String?, error: StreamPlayerException?)
    }

    companion object {
        private const val TAG = "StreamPlayer"

        // Native status code for success.
        private const val OK = 0

        // Native player state reported when playback has ended.
        private const val STATE_ENDED = 4

        /**
         * Runs when the class is initialized, so the library is loaded before any instance can
         * make an external call.
         */
        init {
            System.loadLibrary("media")
        }
    }

    /**
     * Logs the width, height and frame-rate ranges of every AVC and HEVC codec, encoders and
     * decoders alike.
     */
    fun dumpMediaCodecList() {
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        for (codecInfo in mediaCodecList.codecInfos) {
            for (type in codecInfo.supportedTypes) {
                if (type.equals("video/avc", ignoreCase = true) || type.equals("video/hevc", ignoreCase = true)) {
                    val capabilities = codecInfo.getCapabilitiesForType(type)
                    val videoCapabilities = capabilities.videoCapabilities
                    if (videoCapabilities != null) {
                        LogUtils.v(
                            TAG,
                            "MediaCodecInfo(isEncoder: ${codecInfo.isEncoder}, type: $type, capabilities: VideoCapabilities(" +
                                    "supportedWidths: ${videoCapabilities.supportedWidths}, supportedHeights: ${videoCapabilities.supportedHeights}, supportedFrameRates: ${videoCapabilities.supportedFrameRates}))"
                        )
                    }
                }
            }
        }
    }

    private fun supportedMaxSize(): Pair<Int, Int> {
        var maxSize = Pair(-1, -1)
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        for (codecInfo in mediaCodecList.codecInfos) {
            if (!codecInfo.isEncoder) continue
            for (type in codecInfo.supportedTypes) {
                if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true)) {
                    val capabilities = codecInfo.getCapabilitiesForType(type)
                    val videoCapabilities = capabilities.videoCapabilities
                    if (videoCapabilities != null && (videoCapabilities.supportedWidths.upper <= maxSize.first && videoCapabilities.supportedHeights.upper <= maxSize.second)) continue
                    if (videoCapabilities != null) {
                        maxSize =
                            Pair(videoCapabilities.supportedWidths.upper, videoCapabilities.supportedHeights.upper)
                    }
                }
            }
        }
        return maxSize
    }

    /**
     * Returns true at the first AVC encoder whose video capabilities accept 2560x1440, skips
     * codecs without video capabilities, and builds a fresh codec list on each call.
     */
    private fun is2KSupported(): Boolean {
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        for (codecInfo in mediaCodecList.codecInfos) {
            if (!codecInfo.isEncoder) continue
            for (type in codecInfo.supportedTypes) {
                if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true)) {
                    val capabilities = codecInfo.getCapabilitiesForType(type)
                    val videoCapabilities = capabilities.videoCapabilities ?: continue
                    if (!videoCapabilities.isSizeSupported(2560, 1440)) continue
                    return true
                }
            }
        }
        return false
    }
}
