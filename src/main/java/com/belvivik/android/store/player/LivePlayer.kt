package com.belvivik.android.store.player

import android.content.Context
import android.view.Surface
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.otaliastudios.zoom.ZoomSurfaceView
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.SentryReporter
import com.belvivik.android.store.util.TrackManager
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.media.AudioEngine
import com.belvivik.media.AudioFilter
import com.belvivik.media.AudioUtil
import com.belvivik.media.player.StreamPlayer
import com.belvivik.media.player.StreamPlayerException
import com.belvivik.p2p.P2PConnectParams
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * Live playback state machine bound to a single device.
 *
 * A [LivePlayer] owns one device's live session ([LiveSession]: the P2P stream, talkback and
 * resolution commands), the decoder ([StreamPlayer], which also plays the audio and captures the
 * microphone), the voice filter for talkback ([AudioFilter]) and the recording pipeline. UI layers
 * bind by observing [Listener] callbacks and by attaching a [Surface] via [setSurface] or a render
 * view via [bindPlayer].
 *
 * Playback is started by calling [start], which issues the live request; the resolution arrives
 * via [onOpenState] once the device answers that request. Talkback (push-to-talk) is driven
 * separately through [openTalkBack], [closeTalkBack] and [sendAudioFile].
 */
class LivePlayer(
    private val deviceId: String,
    private val deviceType: DeviceType,
    private val connectParams: P2PConnectParams,
    private var context: Context?,
    var listener: Listener?
) : LiveSession.PlayerListener, StreamPlayer.Listener, ZoomSurfaceView.Callback {

    interface Listener {
        // 开始加载直播流
        fun onStartLoading(player: LivePlayer) {}

        // 直播流加载完成
        fun onFinishLoading(player: LivePlayer) {}

        // 播放错误
        fun onPlayFailed(player: LivePlayer, error: Throwable) {}

        // 通过 P2P 传输的速度
        fun onInternetSpeed(player: LivePlayer, speed: String) {}

        // 播放时的分辨率发生改变
        fun onChangeVideoResolution(player: LivePlayer, value: Int) {}

        // 缩略图加载完成
        fun onThumbnail(player: LivePlayer) {}

        // 快照完成
        fun onSnapshot(player: LivePlayer) {}

        // 快照错误
        fun onSnapshotFailed(player: LivePlayer, error: Throwable) {}

        // 录制完成
        fun onFinishRecording(player: LivePlayer) {}

        // 录制错误
        fun onRecordFailed(player: LivePlayer, error: Throwable) {}

        // 打开对讲
        fun onOpenTalkBack(player: LivePlayer) {}

        // 打开对讲错误
        fun onOpenTalkBackFailed(player: LivePlayer, error: Throwable) {}

        // 关闭对讲
        fun onCloseTalkBack(player: LivePlayer) {}

        // 发送音频文件
        fun onSendAudioFile(player: LivePlayer) {}

        // 发送音频文件错误
        fun onSendAudioFileFailed(player: LivePlayer, error: Throwable) {}
    }

    /** The name the live screens implement. */
    interface LivePlayerListener : Listener

    internal val compositeDisposable = CompositeDisposable()

    /** Where snapshots and recordings are saved from; null once released. */
    internal val mediaContext: Context?
        get() = context

    /** The device side of the stream: live, talkback and resolution commands. */
    internal val liveSession = LiveSession(deviceId, deviceType, connectParams, this)

    private val streamPlayer by lazy {
        StreamPlayer(
            StreamPlayer.Mode.LIVE,
            if (AppPreferences.isAecEnabled) AudioEngine.EchoCancellationType.CUSTOM else AudioEngine.EchoCancellationType.SYSTEM
        ).apply {
            // The timestamp makes the thumbnail path unique for each LivePlayer instance of the
            // same device. The device cover (Device.coverImage) reads the path stored here.
            thumbnailUri = "${UtilFile.getDefaultDir()}/${deviceId}-${System.currentTimeMillis()}.jpg"
            val snapshot = SPStaticUtils.getString("snapshot_${deviceId}", "")
            File(snapshot).delete()
            SPStaticUtils.put("snapshot_${deviceId}", thumbnailUri)

            listener = this@LivePlayer
        }
    }
    /**
     * Filtered microphone audio goes to the device only in REALTIME. While a file is sent,
     * microphone data is neither filtered nor sent.
     */
    internal val audioFilter: AudioFilter = AudioFilter(object : AudioFilter.Listener {
        override fun onData(data: ByteArray) {
            when (talkbackMode) {
                TalkbackMode.REALTIME -> liveSession.sendTalkbackData(data)
                else -> Unit
            }
        }

        override fun onLog(code: Int) {
            SentryReporter.capture("AudioFilter", tags = mapOf("code" to code.toString()))
        }
    })
    private var talkbackMode: TalkbackMode = TalkbackMode.DISABLED
    private var recordStartTime = 0L
    /**
     * -1 until the device reports the stream's resolution. A change made afterwards is pushed to
     * the device before the listener is told (ResolutionObserver).
     */
    var resolution: Int by ResolutionObserver(-1, this)
    var audioEffect: AudioFilter.Effect by EffectObserver(AudioFilter.Effect.ORIGINAL, this)

    // -----------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------

    /**
     * Creates the decoder and starts the audio output. The P2P connection is made on the first
     * request.
     */
    fun prepare() {
        streamPlayer.start()
    }

    fun connect() = prepare()

    /**
     * Opens the live stream on [liveChannel]; null asks the device's saved channel, which the
     * session fetches from the server when the device list has none.
     */
    fun startPlay(liveChannel: Int?) {
        listener?.onStartLoading(this)
        liveSession.openLive(liveChannel)
    }

    fun start() = startPlay(DeviceManager.findDeviceBySn(deviceId)?.settings?.liveChannel)

    fun play() = start()

    /**
     * Stops the live stream and tears down talkback for this device.
     */
    fun stop() {
        if (talkbackMode != TalkbackMode.DISABLED) closeTalkBack()
        liveSession.stopLive()
        // Cancels pending snapshot, recording and talkback subscriptions.
        compositeDisposable.clear()
    }

    fun pause() = stop()

    /**
     * Stops audio/video and releases all resources held by this live player.
     */
    fun release() {
        stop()
        streamPlayer.stop()
        audioFilter.release()
        liveSession.closeConnection()

        // After release, context and listener are null, so late callbacks reach no UI.
        context = null
        listener = null
    }

    // -----------------------------------------------------------
    // Surface and controls
    // -----------------------------------------------------------

    /**
     * Attaches the player's decoded video to [surface].
     */
    fun setSurface(surface: Surface) {
        streamPlayer.attachSurface(surface)
    }

    fun releaseSurface() {
        streamPlayer.detachSurface()
    }

    fun clearSurface() = releaseSurface()

    override fun onZoomSurfaceCreated(view: ZoomSurfaceView) {
        view.surface?.let { setSurface(it) }
    }

    override fun onZoomSurfaceDestroyed(view: ZoomSurfaceView) {
        releaseSurface()
    }

    /**
     * Muting sets the volume to 0 and unmuting sets it to 1.
     */
    fun setMute(isMute: Boolean) {
        streamPlayer.isMute = isMute
    }

    fun setAudioEnabled(enabled: Boolean) = setMute(!enabled)

    fun changeVideoResolution(value: Int) {
        resolution = value
    }

    fun currentVideoResolution() = resolution

    fun changeAudioEffect(effect: AudioFilter.Effect) {
        audioEffect = effect
    }

    fun currentAudioEffect() = audioEffect

    fun setLight(open: Boolean): Single<Unit> = liveSession.toggleWhiteLight(open)

    // -----------------------------------------------------------
    // Snapshot and recording
    // -----------------------------------------------------------

    fun snapshot() {
        val thumbnailPath = UtilFile.getCacheSubdir(type = "snapshot")
        streamPlayer.snapshot("$thumbnailPath/${DateUtils.formatCurrentTime("yyyyMMddHHmmss")}.jpg")
    }

    fun startRecording() {
        // Names have second resolution, so two recordings started in the same second share a path.
        val recordFilePath = "${UtilFile.getCacheSubdir(type = "record")}/${DateUtils.formatCurrentTime("yyyyMMddHHmmss")}.mov"
        streamPlayer.startRecording(recordFilePath)
        recordStartTime = System.currentTimeMillis()
    }

    fun stopRecording() {
        streamPlayer.stopRecording()
    }

    override fun onLoadFinished() {
        listener?.onFinishLoading(this)
    }

    override fun onThumbnail(uri: String) {
        listener?.onThumbnail(this)
    }

    override fun onSnapshot(uri: String?, error: StreamPlayerException?) {
        if (error != null || uri == null) {
            listener?.onSnapshotFailed(this, error ?: LivePlayerException("snapshot"))
            return
        }
        takeSnapshot(this, uri)
    }

    override fun onRecord(uri: String?, error: StreamPlayerException?) {
        if (error != null || uri == null) {
            listener?.onRecordFailed(this, error ?: LivePlayerException("record"))
            return
        }
        // Recordings shorter than 5000 ms are reported as failed with code -30002 and are not
        // transcoded or saved.
        if (System.currentTimeMillis() - recordStartTime < 5000) {
            FileUtils.delete(uri)
            listener?.onRecordFailed(this, StreamPlayerException(-30002, ""))
            return
        }
        finishRecording(this, File(uri))
    }

    // -----------------------------------------------------------
    // Live session
    // -----------------------------------------------------------

    override fun onOpenState(resolution: Int) {
        this.resolution = resolution
        streamPlayer.markAsBegin()
    }

    override fun onOpenError(error: Throwable) {
        listener?.onPlayFailed(this, error)
    }

    /**
     * A connection-level error also ends talkback.
     */
    override fun onStopError(error: Throwable) {
        if (talkbackMode != TalkbackMode.DISABLED) closeTalkBack()
        listener?.onPlayFailed(this, error)
    }

    override fun onAudioData(data: ByteArray) {
        streamPlayer.enqueueAudioPacket(data, System.currentTimeMillis())
    }

    /**
     * The device's second stream is the picture.
     */
    override fun onTalkbackData(data: ByteArray) {
        streamPlayer.enqueueVideoPacket(data, System.currentTimeMillis())
    }

    override fun onBitrate(bytesPerSecond: Long) {
        // Two decimals, for example 1536 bytes becomes "1.50KB".
        listener?.onInternetSpeed(this, ConvertUtils.byte2FitMemorySize(bytesPerSecond, 2))
    }

    /**
     * Duration is in whole seconds, truncated, so 90500 ms is reported as 90.
     */
    override fun onDuration(seconds: Int) {
        TrackManager.track(
            "live_view_duration",
            TrackManager.buildEventPayload(deviceId, "", "liveView", null, "liveView Duration", duration = seconds)
        )
    }

    // -----------------------------------------------------------
    // Talkback
    // -----------------------------------------------------------

    /**
     * Opens the device's speaker and starts sending the filtered microphone in realtime.
     */
    fun openTalkBack() {
        talkbackMode = TalkbackMode.REALTIME
        liveSession.openTalkback(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                streamPlayer.openMic()
                listener?.onOpenTalkBack(this)
            }, {
                talkbackMode = TalkbackMode.DISABLED
                listener?.onOpenTalkBackFailed(this, it)
            })
            .addToComposite(compositeDisposable)
    }

    /**
     * Stops whichever talkback mode is active and issues the close command to the device.
     */
    fun closeTalkBack() {
        streamPlayer.closeMic()
        liveSession.openTalkback(false)
            .subscribe({}, {})
            .addToComposite(compositeDisposable)

        talkbackMode = TalkbackMode.DISABLED
        listener?.onCloseTalkBack(this)
    }

    /**
     * Sends the wav file at [path] (a quick reply) to the device's speaker. While realtime talkback
     * runs the file goes over the open channel; otherwise the channel is opened for it and closed
     * again once the file has played (finishTalkback).
     */
    fun sendAudioFile(path: String) {
        val outputPath = "$path.temp"
        try {
            AudioUtil.wav2alaw(path, outputPath)
        } catch (e: Exception) {
            listener?.onSendAudioFileFailed(this, e)
            return
        }
        val time = System.currentTimeMillis()
        val size = File(outputPath).length()
        // Worked example: a 24000-byte A-law file gives 24000 / 1000 / 8 = 3, plus 1 = 4, times
        // 300 = 1200 ms. The divisions are integer divisions, so any file under 8000 bytes, even
        // an empty one, still gets 300 ms.
        val duration = 300 * ((size / 1000 / 8) + 1L)
        val send = if (talkbackMode == TalkbackMode.REALTIME) {
            liveSession.sendAudioFile(outputPath)
        } else {
            talkbackMode = TalkbackMode.FILE
            liveSession.openTalkback(true).flatMap { liveSession.sendAudioFile(outputPath) }
        }
        val delay = TalkbackDelayCallback(time, duration, this)
        send.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ delay(it) }, {
                if (talkbackMode == TalkbackMode.FILE) closeTalkBack()
                listener?.onSendAudioFileFailed(this, it)
            })
            .addToComposite(compositeDisposable)
    }

    /**
     * Reports the sent file once it has had time to play; a channel opened only for the file is
     * closed again.
     */
    internal fun finishTalkback() {
        if (talkbackMode == TalkbackMode.FILE) {
            liveSession.openTalkback(false).subscribe({}, {}).addToComposite(compositeDisposable)
            talkbackMode = TalkbackMode.DISABLED
        }
        listener?.onSendAudioFile(this)
    }

    /**
     * Microphone buffers go through the voice filter; the filter hands them back in onData.
     */
    override fun onRecordAudio(data: ByteArray) {
        if (talkbackMode == TalkbackMode.REALTIME) audioFilter.process(data)
    }

    enum class TalkbackMode {
        DISABLED, REALTIME, FILE
    }
}

/**
 * Shows [player]'s picture in this view: the view hands its surface to the player whenever it has
 * one.
 */
fun ZoomSurfaceView.bindPlayer(player: LivePlayer) {
    addCallback(player)
    surface?.let { player.setSurface(it) }
}
