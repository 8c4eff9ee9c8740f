package com.belvivik.android.store.player

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.otaliastudios.zoom.ZoomSurfaceView
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.p2p.RequestIdGenerator
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.TrackManager
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.media.player.StreamPlayer
import com.belvivik.media.player.StreamPlayerException
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import app.util.JsonConverter
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File

/**
 * Plays a recording from the device's SD card. The device streams the file over the shared P2P
 * connection: a status answer to the request (5 = started, 6 = everything sent), then audio and
 * video packets under the request's id, each prefixed with an 8-byte little-endian timestamp.
 */
class PlaybackPlayer(
    private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams,
    internal var context: Context?,
    internal var listener: Listener?
) : P2PCallback, StreamPlayer.Listener, ZoomSurfaceView.Callback {

    interface Listener {
        fun onLoadFinished(player: PlaybackPlayer) {}
        fun onPlayFailed(player: PlaybackPlayer, error: Throwable) {}
        fun onPlayFinished(player: PlaybackPlayer) {}
        fun onProgressChanged(player: PlaybackPlayer, progress: Long) {}
        fun onRecordFailed(player: PlaybackPlayer, error: Throwable) {}
        fun onRecordFinished(player: PlaybackPlayer) {}
        fun onSnapshot() {}
        fun onSnapshotFailed(error: Throwable) {}
    }

    internal val disposables = CompositeDisposable()

    private val connection: P2PConnection
        get() = P2PConnectionManager.getOrCreateConnection(connectParams)

    internal val streamPlayer: StreamPlayer by lazy {
        StreamPlayer(StreamPlayer.Mode.VOD).apply {
            listener = this@PlaybackPlayer
        }
    }

    private var isPlaying: Boolean = false
    private var requestId: Int? = null
    private var loadingFinished: Boolean = false
    private var progressMs: Long = 0L
    private var playStartTime: Long = 0L
    private var recordStartTime: Long = 0L

    /**
     * Speed code as the device takes it: 1 normal, 2 is 1.5x, 3 is 2x (PlaybackRateObserver).
     */
    private var speedMode: Int by PlaybackRateObserver(1, this)

    fun isPlaying(): Boolean = isPlaying

    /** Milliseconds into the current file. */
    fun currentPosition(): Long = progressMs

    fun getSpeed(): Int = speedMode

    fun prepare() {
        streamPlayer.start()
        connection.addListener(this)
    }

    /**
     * Asks the device to stream [filePath] from [offsetSeconds] on. Any file that is playing is
     * stopped first.
     */
    fun play(filePath: String, offsetSeconds: Int) {
        pause()
        streamPlayer.flush()
        loadingFinished = false
        // Seconds to milliseconds, e.g. start 30 gives 30000.
        progressMs = offsetSeconds * 1000L
        val request = P2PRequest(
            RequestIdGenerator.nextRequestId(), PLAYBACK_START,
            JsonConverter.toJsonBytes(mapOf("file" to filePath, "start" to offsetSeconds, "speed" to speedMode))
        )
        // Only responses carrying this id reach handleResponse.
        requestId = request.id
        connection.send(request)
    }

    /**
     * Setting requestId to -1 makes onResponse and onRequestError drop any late packets from the
     * stopped stream.
     */
    fun pause() {
        if (isPlaying) {
            streamPlayer.pause()
            connection.send(P2PRequest(RequestIdGenerator.nextRequestId(), PLAYBACK_STOP, JsonConverter.toJsonBytes(mapOf("value" to 0))))
            reportPlaybackDuration()
        }
        isPlaying = false
        requestId = -1
    }

    fun release() {
        pause()
        connection.removeListener(this)
        streamPlayer.stop()
        // After this, callbacks reach no listener.
        context = null
        listener = null
        disposables.clear()
    }

    fun setMuted(mute: Boolean) {
        streamPlayer.isMute = mute
    }

    /**
     * The device is told first; the local speed follows once it acknowledges.
     */
    fun setSpeed(speed: Int) {
        val request = P2PRequest(RequestIdGenerator.nextRequestId(), PLAYBACK_SPEED, JsonConverter.toJsonBytes(mapOf("value" to speed)))
        speedRequestId = request.id
        pendingSpeed = speed
        connection.send(request)
    }

    private var speedRequestId: Int? = null
    private var pendingSpeed: Int = 1

    fun takeSnapshot() {
        streamPlayer.snapshot("${UtilFile.getCacheSubdir(type = "snapshot")}/${DateUtils.formatCurrentTime("yyyyMMddHHmmss")}.jpg")
    }

    fun startRecord() {
        val recordPath = "${UtilFile.getCacheSubdir(type = "record")}/${DateUtils.formatCurrentTime("yyyyMMddHHmmss")}.mov"
        streamPlayer.startRecording(recordPath)
        recordStartTime = System.currentTimeMillis()
    }

    fun stopRecord() {
        streamPlayer.stopRecording()
    }

    private fun markPlayStart() {
        playStartTime = System.currentTimeMillis()
    }

    private fun reportPlaybackDuration() {
        // Zero means playback never started or was already reported. The reset below prevents
        // double counting.
        if (playStartTime == 0L) return
        // Elapsed time is reported in whole seconds, e.g. 90500 ms gives 90.
        TrackManager.track(
            "live_view_duration",
            TrackManager.buildEventPayload(
                connectParams.deviceId, "", "Playback", null, "Playback Duration",
                duration = ((System.currentTimeMillis() - playStartTime) / 1000).toInt()
            )
        )
        playStartTime = 0L
    }

    // -----------------------------------------------------------
    // P2P
    // -----------------------------------------------------------

    override fun onResponse(response: P2PResponse) {
        // Handling moves to the UI thread because it drives the player and the listener.
        if (response.id == speedRequestId) {
            ThreadUtils.runOnUiThread { speedMode = pendingSpeed }
        } else if (response.id == requestId) {
            ThreadUtils.runOnUiThread { handleResponse(response) }
        }
    }

    override fun onRequestError(request: P2PRequest, error: P2PException) {
        if (request.id == requestId) {
            ThreadUtils.runOnUiThread { listener?.onPlayFailed(this, error) }
        }
    }

    override fun onConnectionClosed(error: P2PException) {
        ThreadUtils.runOnUiThread {
            if (isPlaying || (requestId ?: -1) != -1) listener?.onPlayFailed(this, error)
        }
    }

    private fun handleResponse(response: P2PResponse) {
        // Responses to a request that was replaced meanwhile are dropped.
        if (response.id != requestId) return
        when (response.method) {
            PLAYBACK_START, PLAYBACK_STATUS -> {
                val r = try {
                    JSONObject(response.payload.toString(Charsets.UTF_8)).optInt("r", -1)
                } catch (e: Exception) {
                    -1
                }
                when (r) {
                    // Status 5 starts playback.
                    5 -> {
                        markPlayStart()
                        streamPlayer.play()
                        isPlaying = true
                    }
                    // Status 6 means the device has finished sending.
                    6 -> {
                        LogUtils.v(TAG, "传输完毕了")
                        streamPlayer.markAsFinished()
                        if (!loadingFinished) {
                            listener?.onPlayFailed(this, P2PException(r, "no video data"))
                        }
                    }
                    0 -> Unit
                    else -> listener?.onPlayFailed(this, P2PException(r, "playback"))
                }
            }
            PLAYBACK_AUDIO -> {
                // Packets that arrive before status 5, or after a reset, are discarded.
                if (!isPlaying) return
                streamPlayer.enqueueAudioPacket(response.payload.drop(8).toByteArray(), readLong(response.payload))
            }
            PLAYBACK_VIDEO -> {
                if (!isPlaying) return
                // The first video packet, not audio, ends the loading state.
                if (!loadingFinished) {
                    loadingFinished = true
                    listener?.onLoadFinished(this)
                }
                streamPlayer.enqueueVideoPacket(response.payload.drop(8).toByteArray(), readLong(response.payload))
            }
        }
    }

    // Little-endian timestamp from the first 8 bytes; a packet shorter than 8 bytes reads as 0.
    private fun readLong(ba: ByteArray) = if (ba.size < 8) 0L else (0..7).sumOf { (ba[it].toLong() and 255) shl (it * 8) }

    // -----------------------------------------------------------
    // Player
    // -----------------------------------------------------------

    override fun onZoomSurfaceCreated(view: ZoomSurfaceView) {
        // If the view has no surface yet, nothing is attached.
        view.surface?.let { streamPlayer.attachSurface(it) }
    }

    override fun onZoomSurfaceDestroyed(view: ZoomSurfaceView) {
        streamPlayer.detachSurface()
    }

    override fun onLoadFinished() {
        // Loading ends with the first picture (handleResponse).
    }

    override fun onTimeChanged(time: Long) {
        if (!isPlaying) return
        progressMs = time
        listener?.onProgressChanged(this, time)
    }

    override fun onPlayFinished() {
        if (!isPlaying) return
        isPlaying = false
        reportPlaybackDuration()
        ThreadUtils.runOnUiThread { listener?.onPlayFinished(this) }
    }

    override fun onThumbnail(uri: String) {
        // not thing
    }

    override fun onSnapshot(uri: String?, error: StreamPlayerException?) {
        if (error != null || uri == null) {
            listener?.onSnapshotFailed(error ?: LivePlayerException("snapshot"))
            return
        }
        processSnapshot(uri)
    }

    override fun onRecord(uri: String?, error: StreamPlayerException?) {
        if (error != null || uri == null) {
            listener?.onRecordFailed(this, error ?: LivePlayerException("record"))
            return
        }
        // Recordings shorter than 5 seconds are rejected with code -30002 and are not saved.
        if (System.currentTimeMillis() - recordStartTime < 5 * 1000L) {
            FileUtils.delete(uri)
            listener?.onRecordFailed(this, StreamPlayerException(-30002, ""))
            return
        }
        // Transcoding takes a while, so it runs off the UI thread; the result is posted back.
        Completable.fromAction { saveRecording(File(uri)) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e -> ThreadUtils.runOnUiThread { listener?.onRecordFailed(this, e) } })
            .addToComposite(disposables)
    }

    companion object {
        private const val TAG = "PlaybackPlayer"

        // SD playback commands; the stand-in device answers by the same codes.
        val PLAYBACK_START = P2PMethod(240)
        val PLAYBACK_STATUS = P2PMethod(241)
        val PLAYBACK_AUDIO = P2PMethod(242)
        val PLAYBACK_VIDEO = P2PMethod(243)
        val PLAYBACK_STOP = P2PMethod(244)
        val PLAYBACK_SPEED = P2PMethod(245)
    }
}
