package com.belvivik.android.store.other.player

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.b0_2
import com.blankj.utilcode.util.i_2
import com.otaliastudios.zoom.ZoomSurfaceView
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VideoResolution
import com.belvivik.android.store.other.util.AppPrefs
import com.belvivik.android.store.other.util.TrackManager
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.media.AudioEngine
import com.belvivik.media.AudioFilter
import com.belvivik.media.AudioUtil
import com.belvivik.media.MediaUtil
import com.belvivik.media.player.WkPlayer
import com.belvivik.media.player.WkPlayerException
import com.belvivik.p2p.ConnectParams
import com.belvivik.p2p.P2PCommand
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PStateEvent
import com.belvivik.p2p.P2PVersion
import dialog.AccountSession
import dialog.DisposableUtils
import dialog.NetworkHelper
import gallery.ImageLoader
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import jsonutil.JsonUtils
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import p2pclient.P2pDevice
import reporting.ErrorReporter
import repository.DeviceRepository

/**
 * Live playback state machine bound to a single device.
 *
 * A [LivePlayer] owns one device's P2P session, video decoder ([WkPlayer]),
 * audio playback engine ([AudioEngine]), audio filters ([AudioFilter]), and
 * recording pipeline. UI layers bind by observing [PlayerListener] callbacks
 * and by attaching a [Surface] via [bindSurface].
 *
 * Playback is started by calling [startLive], which issues the P2P live
 * request; the resolution arrives via [onResolutionLoaded] once the device
 * answers that request. Talkback (push-to-talk) is driven separately through
 * [openTalkback], [closeTalkback], and the realtime / file / mixer modes.
 */
class LivePlayer(
    private val deviceId: String,
    private val deviceType: DeviceType,
    private val did: String,
    private val server: String,
    private val version: P2PVersion,
    private var context: Context?,
    private var listener: PlayerListener?
) : WkPlayer.Listener, P2PConnectionListener, ZoomSurfaceView.b_2 {

    interface PlayerListener {
        // 开始加载直播流
        fun onStartLoading() {}

        // 直播流加载完成
        fun onFinishLoading() {}

        // 播放错误
        fun onPlayFailed(error: Throwable) {}

        // 通过 P2P 传输的速度
        fun onInternetSpeed(speed: String) {}

        // 播放时的分辨率发生改变
        fun onChangeVideoResolution(resolution: VideoResolution) {}

        // 缩略图加载完成
        fun onThumbnail() {}

        // 快照完成
        fun onSnapshot() {}

        // 快照错误
        fun onSnapshotFailed(error: Throwable) {}

        // 录制完成
        fun onFinishRecording() {}

        // 录制错误
        fun onRecordFailed(error: Throwable) {}

        // 打开对讲
        fun onOpenTalkBack() {}

        // 打开对讲错误
        fun onOpenTalkBackFailed(error: Throwable) {}

        // 关闭对讲
        fun onCloseTalkBack() {}

        // 发送音频文件
        fun onSendAudioFile() {}

        // 发送音频文件错误
        fun onSendAudioFileFailed(error: Throwable) {}
    }

    private val disposables = CompositeDisposable()
    private val p2p by lazy { P2pDevice.create(deviceType, ConnectParams(deviceId, did, server, version)) }
    private val player by lazy {
        WkPlayer().apply {
            // The timestamp makes the thumbnail path unique for each LivePlayer instance of the
            // same device.
            thumbnailUri = "${UtilFile.dirPath()}/${deviceId}-${System.currentTimeMillis()}.jpg"
            val snapshot = b0_2.d("snapshot_${deviceId}", "")
            File(snapshot).delete()
            b0_2.f("snapshot_${deviceId}", thumbnailUri)

            setListener(this@LivePlayer)
        }
    }
    /**
     * Filtered audio goes to the device only in REALTIME. In MIXER, microphone data is neither
     * filtered nor sent while the file transfer runs.
     */
    private val audioFilter: AudioFilter = AudioFilter(object : AudioFilter.Listener {
        override fun onData(data: ByteArray) {
            when (talkbackMode) {
                TalkbackMode.REALTIME -> p2p.sendAudio(data)
                else -> Unit
            }
        }

        override fun onLog(code: Int) {
            ErrorReporter.info("AudioFilter", "调用音效接口返回：$code")
        }
    })
    private val audioEngine: AudioEngine =
        AudioEngine(object : AudioEngine.Callback {
            override fun onRecord(data: ByteArray) {
                when (talkbackMode) {
                    TalkbackMode.REALTIME -> audioFilter.process(data)
                    else -> Unit
                }
            }
        }, AppPrefs.audioConfig())
    private var talkbackStatus: TalkbackStatus = TalkbackStatus.CLOSED
    private var talkbackMode: TalkbackMode = TalkbackMode.DISABLED
    private var talkbackFilePath: String? = null
    private var recordFilePath: String? = null
    private var liveStartTime = 0L
    private var recordStartTime = 0L
    /**
     * Assigning the current value does nothing. A change is pushed to the device before the
     * listener is told.
     */
    var resolution: VideoResolution by Delegates.observable(VideoResolution.R_UNKNOWN) { _, old, new ->
        if (old != new) {
            p2p.setVideoResolution(new)

            listener?.onChangeVideoResolution(new)
        }
    }
    /**
     * Applied on every assignment, including the same value. Muting sets the volume to 0 and
     * unmuting sets it to 1.
     */
    var isMute: Boolean by Delegates.observable(false) { _, _, new ->
        val volume = if (new) 0f else 1f
        audioEngine.setVolume(volume)
    }
    var audioEffect: AudioFilter.Effect by Delegates.observable(AudioFilter.Effect.ORIGINAL) { _, _, new ->
        audioFilter.setEffect(new)
    }
    private var requestId: Int? = null

    override fun onAudio(data: ByteArray) {
        audioEngine.play(data)
    }

    override fun onThumbnail(uri: String) {
        listener?.onThumbnail()
    }

    override fun onSnapshot(s: String, error: WkPlayerException?) {
        if (error != null) {
            listener?.onSnapshotFailed(error)
            return
        }
        // Decoding runs on the IO dispatcher. Every listener call from here is posted back to the
        // UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeFile(s)
            if (bitmap == null) {
                ThreadUtils.runOnUiThread { listener?.onSnapshotFailed(LivePlayerException("bitmap is null")) }
                return@launch
            }

            // With no network, the bitmap is written through a different ImageLoader call, tracked
            // in disposables so release cancels it.
            if (NetworkHelper.isConnected()) {
                ImageLoader.saveBitmap(context, bitmap, {
                    bitmap.recycle()
                    // The source snapshot file is deleted only after a successful save. On failure
                    // it is kept.
                    File(s).delete()
                    ThreadUtils.runOnUiThread { listener?.onSnapshot() }
                }, {
                    bitmap.recycle()
                    ThreadUtils.runOnUiThread { listener?.onSnapshotFailed(LivePlayerException(it)) }
                })
            } else {
                val disposable = Completable.create { emitter ->
                    ImageLoader.writeBitmap(context, bitmap)

                    bitmap.recycle()
                    File(s).delete()
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ listener?.onSnapshot() }, {
                        bitmap.recycle()
                        listener?.onSnapshotFailed(it)
                    })
                DisposableUtils.addTo(disposable, disposables)
            }
        }
    }

    override fun onRecord(path: String?, error: WkPlayerException?) {
        if (error != null) {
            listener?.onRecordFailed(error)
            return
        }
        // Recordings shorter than 5000 ms are reported as failed with code -30002 and are not
        // transcoded or saved.
        if (System.currentTimeMillis() - recordStartTime < 5000) {
            listener?.onRecordFailed(WkPlayerException(-30002, ""))
            return
        }
        recordFilePath?.let {
            val file = File(it)

            // Transcode .mov to .mp4, falling back to the original file if that fails
            if (NetworkHelper.isConnected()) {
                GlobalScope.launch(Dispatchers.IO) {
                    // replace() changes every ".mov" in the path, not only the extension. The
                    // original .mov is used if transcoding throws or leaves no output file.
                    var filePath = file.absolutePath.replace(".mov", ".mp4")
                    try {
                        MediaUtil.transcode(file.absolutePath, filePath)
                    } catch (e: Exception) {
                        filePath = file.absolutePath
                    }
                    if (!File(filePath).exists()) {
                        filePath = file.absolutePath
                    }
                    val f = File(filePath)
                    ImageLoader.saveVideo(context, f, {
                        i_2.d(filePath)
                        i_2.c(file)
                        ThreadUtils.runOnUiThread { listener?.onFinishRecording() }
                    }, { message ->
                        i_2.d(filePath)
                        i_2.c(file)
                        ThreadUtils.runOnUiThread { listener?.onRecordFailed(LivePlayerException(message)) }
                    })
                }
            } else {
                val disposable = Completable.create { emitter ->
                    var filePath = file.absolutePath.replace(".mov", ".mp4")
                    try {
                        MediaUtil.transcode(file.absolutePath, filePath)
                    } catch (e: Exception) {
                        filePath = file.absolutePath
                    }
                    if (!File(filePath).exists()) {
                        filePath = file.absolutePath
                    }

                    ImageLoader.writeVideo(context, File(filePath), {
                        emitter.onComplete()
                        i_2.d(filePath)
                    }, {
                        emitter.onError(IllegalStateException(it))
                        i_2.d(filePath)
                    })
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // Runs after both success and failure of the offline save.
                        i_2.c(file)
                    }
                    .subscribe({
                        listener?.onFinishRecording()
                    }, {
                        listener?.onRecordFailed(it)
                    })
                DisposableUtils.addTo(disposable, disposables)
            }
        }
    }

    /**
     * P2P errors can arrive off the main thread, and listener callbacks must run on the UI thread.
     */
    override fun onError(error: P2PException) {
        ThreadUtils.runOnUiThread { onPlayError(error) }
    }

    /**
     * Attaches the player's decoded video to [surface].
     */
    fun bindSurface(surface: Surface) {
        player.attachSurface(surface)
    }

    override fun c(view: ZoomSurfaceView) {
        view.surface?.let {
            player.attachSurface(it)
        }
    }

    override fun h(view: ZoomSurfaceView) {
        player.detachSurface()
    }

    override fun onStatistics(statistics: P2PStateEvent) {
        val speed = statistics.recvBytesPerSecond()
        // A negative rate is skipped rather than shown.
        if (speed < 0) {
            return
        }
        ThreadUtils.runOnUiThread {
            // Two decimals, for example 1536 bytes becomes "1.50KB".
            val internetSpeed = ConvertUtils.byte2FitMemorySize(speed, 2)
            listener?.onInternetSpeed(internetSpeed)
        }
    }

    override fun onResponse(response: P2PResponse) {
        val requestId = response.requestId()
        // Only packets answering the current live request are handled. After disconnect clears
        // requestId, all responses are ignored.
        if (requestId == this.requestId) {
            ThreadUtils.runOnUiThread { handleResponse(response) }
        }
    }

    override fun onRequestFailed(request: P2PRequest, error: P2PException) {
        val requestId = request.requestId()
        if (requestId == this.requestId) {
            ThreadUtils.runOnUiThread { reportPlayFailure(error) }
        }
    }

    /**
     * Parses the raw P2P response for [deviceType] and forwards payloads to
     * the underlying [WkPlayer]; also resolves the live request into an
     * [onResolutionLoaded] or [reportPlayFailure] call.
     */
    fun handleResponse(response: P2PResponse) {
        val errorCode = -666
        when (deviceType) {
            DeviceType.W0001 -> {
                when (response.command()) {
                    P2PCommand.W0001.liveStart() -> {
                        val json = JsonUtils.parse(response.payload())
                        val state = if (json != null) JsonUtils.getInt(json, "r") else null
                        // A payload that is not JSON or has no "r" reports -666. Any nonzero "r"
                        // is reported as the failure code.
                        if (json == null || state == null || state != 0) {
                            reportPlayFailure(P2PException(state ?: errorCode))
                            return
                        }
                        // Only a missing "d" object falls back to R_768_688. A "d" without
                        // "resolution" passes -1 to fromInt.
                        onResolutionLoaded(
                            json.optJSONObject("d")?.let { VideoResolution.fromInt(it.optInt("resolution", -1)) }
                                ?: VideoResolution.R_768_688
                        )
                    }
                    P2PCommand.W0001.audio() -> {
                        player.enqueueAudioPacket(response.payload())
                    }
                    P2PCommand.W0001.video() -> {
                        player.enqueueVideoPacket(response.payload())
                    }
                }
            }
            DeviceType.Y0410, DeviceType.Y0210 -> {
                when (response.command()) {
                    P2PCommand.Y0210.liveStart() -> {
                        val json = JsonUtils.parse(response.payload())
                        val state = if (json != null) JsonUtils.getInt(json, "r") else null
                        if (json == null || state == null || state != 0) {
                            reportPlayFailure(P2PException(state ?: errorCode))
                            return
                        }
                        onResolutionLoaded(
                            json.optJSONObject("d")?.let { VideoResolution.fromInt(it.optInt("resolution", -1)) }
                                ?: VideoResolution.R_768_688
                        )
                    }
                    P2PCommand.Y0210.audio() -> {
                        // drop(8) on a payload shorter than 8 bytes gives an empty array rather
                        // than throwing.
                        player.enqueueAudioPacket(response.payload().drop(8).toByteArray())
                    }
                    P2PCommand.Y0210.video() -> {
                        player.enqueueVideoPacket(response.payload().drop(8).toByteArray())
                    }
                    P2PCommand.Y0210.channelAudio() -> {
                        // Bytes 8..24 carry the id of the device the packet belongs to
                        if (response.payload().decodeToString(8, 24) == deviceId) {
                            // Channel packets carry a 32-byte header before the media. The plain
                            // audio and video packets above carry only 8.
                            player.enqueueAudioPacket(response.payload().drop(32).toByteArray())
                        }
                    }
                    P2PCommand.Y0210.channelVideo() -> {
                        if (response.payload().decodeToString(8, 24) == deviceId) {
                            player.enqueueVideoPacket(response.payload().drop(32).toByteArray())
                        }
                    }
                }
            }
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910 -> {
                when (response.command()) {
                    P2PCommand.Y0310.liveStart() -> {
                        val json = JsonUtils.parse(response.payload())
                        val state = if (json != null) JsonUtils.getInt(json, "r") else null
                        if (json == null || state == null || state != 0) {
                            reportPlayFailure(P2PException(state ?: errorCode))
                            return
                        }
                        val device = DeviceRepository.getDevice(this.deviceId)
                        // liveChannel 0 maps to R_768_688. Any other channel, or a device not
                        // found in the repository, maps to R_1536_1376.
                        val isHighClarity = device?.settings?.liveChannel == 0
                        onResolutionLoaded(if (isHighClarity) VideoResolution.R_768_688 else VideoResolution.R_1536_1376)
                    }
                    P2PCommand.Y0310.audio() -> {
                        player.enqueueAudioPacket(response.payload().drop(8).toByteArray())
                    }
                    P2PCommand.Y0310.video() -> {
                        player.enqueueVideoPacket(response.payload().drop(8).toByteArray())
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Sends the start-live request for the device's live channel over the
     * P2P connection; playback begins once the device responds with its
     * resolution and media packets.
     */
    fun startLive() {
        listener?.onStartLoading()
        connection.removeListener(this)
        val device = DeviceRepository.getDevice(deviceId)
        // An unknown device falls back to channel 0. The returned id is what onResponse and
        // onRequestFailed match against.
        requestId = p2p.startLive(device?.settings?.liveChannel ?: 0)
    }

    /**
     * Stops the live stream and tears down talkback for this device.
     */
    fun disconnect() {
        requestId = null
        connection.addListener(this)

        p2p.stopLive()
        onPlayError(null)
    }

    /**
     * Starts the audio engine, then the video decoder.
     */
    fun startPlayback() {
        audioEngine.start()
        player.start()
    }

    /**
     * Detaches the player's surface.
     */
    fun clearSurface() {
        player.detachSurface()
    }

    /**
     * Stops audio/video and releases all resources held by this live player.
     */
    fun releasePlayer() {
        // After release, context and listener are null, so late callbacks reach no UI. clear()
        // leaves the container reusable.
        audioEngine.stop()
        player.stop()
        audioFilter.release()

        context = null
        listener = null
        disposables.clear()
    }

    fun startRecording() {
        // Names have second resolution, so two recordings started in the same second share a path.
        recordFilePath = "${UtilFile.dirPath(child = "record")}/${AccountSession.format("yyyyMMddHHmmss")}.mov"
        player.startRecord(recordFilePath!!)
        recordStartTime = System.currentTimeMillis()
    }

    fun stopRecording() {
        player.stopRecord()
    }

    fun takeSnapshot() {
        val thumbnailPath = UtilFile.dirPath(child = "snapshot")
        player.snapshot("$thumbnailPath/${AccountSession.format("yyyyMMddHHmmss")}.jpg")
    }

    /**
     * A null error, as from disconnect, tears down talkback and pending work without notifying the
     * listener or reporting anything.
     */
    private fun onPlayError(error: Throwable?) {
        closeTalkback()
        reportLiveDuration()
        // Cancels pending snapshot, recording and talkback subscriptions.
        disposables.clear()

        if (error != null) {
            listener?.onPlayFailed(error)
        }

        if (error != null) {
            ErrorReporter.report("LivePlayer",
                mapOf("action" to "play", "result" to "failed"),
                mapOf("error" to error.stackTraceToString()))
        }
    }

    private fun onResolutionLoaded(resolution: VideoResolution) {
        this.resolution = resolution
        this.liveStartTime = System.currentTimeMillis()

        listener?.onFinishLoading()
    }

    private fun reportPlayFailure(error: Throwable) {
        listener?.onPlayFailed(error)
        ErrorReporter.report("LivePlayer",
            mapOf("action" to "play", "result" to "failed"),
            mapOf("error" to error.stackTraceToString()))
    }

    private fun reportLiveDuration() {
        // Zero means no live start since the last report. The reset below keeps a session from
        // being tracked twice.
        if (liveStartTime == 0L) {
            return
        }

        // Duration is in whole seconds, truncated, so 90500 ms is reported as 90.
        TrackManager.track("live_view_duration", TrackManager.createRecord(
            this.deviceId,
            "",
            "liveView",
            null,
            "liveView Duration",
            duration = ((System.currentTimeMillis() - liveStartTime) / 1000).toInt()
        ))
        this.liveStartTime = 0L
    }

    val connection: P2PConnection
        get() = P2PConnectionManager.obtain(ConnectParams(deviceId, did, server, version))

    /**
     * The mode is reset only after dispatch, because onSendAudioFileError branches on it. In FILE
     * mode that call runs closeTalkback, which sends the close command to the device.
     */
    private fun onOpenTalkbackError(e: Throwable) {
        talkbackStatus = TalkbackStatus.CLOSED

        when (talkbackMode) {
            TalkbackMode.REALTIME -> listener?.onOpenTalkBackFailed(e)
            TalkbackMode.FILE, TalkbackMode.MIXER -> onSendAudioFileError(e)
            else -> Unit
        }

        talkbackMode = TalkbackMode.DISABLED
    }

    private fun onSendAudioFileError(e: Throwable) {
        when (talkbackMode) {
            TalkbackMode.FILE -> closeTalkback()
            // MIXER falls back to REALTIME, so the microphone stream keeps running after the file.
            // FILE ends talkback entirely.
            TalkbackMode.MIXER -> talkbackMode = TalkbackMode.REALTIME
            else -> Unit
        }

        listener?.onSendAudioFileFailed(e)
    }

    private fun onSendAudioFileDone() {
        when (talkbackMode) {
            TalkbackMode.FILE -> closeTalkback()
            TalkbackMode.MIXER -> talkbackMode = TalkbackMode.REALTIME
            else -> Unit
        }

        listener?.onSendAudioFile()
    }

    // Reports completion no earlier than the estimated playback time of the sent file
    private fun onTalkbackFileSent(startTime: Long, timeLimit: Long) {
        val duration = System.currentTimeMillis() - startTime
        if (duration < timeLimit) {
            // Posted to the main looper for the remaining time. For example, a 1200 ms limit
            // reached after 400 ms waits another 800 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                onSendAudioFileDone()
            }, timeLimit - duration)
        } else {
            onSendAudioFileDone()
        }
    }

    /**
     * Starts sending audio to the device, either microphone-realtime (see
     * [enableRealtimeTalkback]) or playback of a recorded [setTalkbackFile].
     */
    fun openTalkback() {
        // Calls made while OPENING are ignored. When already OPENED, the open command is skipped.
        when (talkbackStatus) {
            TalkbackStatus.CLOSED -> {
                talkbackStatus = TalkbackStatus.OPENING

                val disposable = p2p.openTalkback(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ openTalkbackByMode() }, { onOpenTalkbackError(it) })
                DisposableUtils.addTo(disposable, disposables)
            }
            TalkbackStatus.OPENED -> openTalkbackByMode()
            else -> Unit
        }
    }

    /**
     * Stops whichever talkback mode is active and issues the close command
     * to the device.
     */
    fun closeTalkback() {
        audioEngine.stopRecording()

        val disposable = p2p.openTalkback(false)
            .subscribe()
        DisposableUtils.addTo(disposable, disposables)

        talkbackStatus = TalkbackStatus.CLOSED
        talkbackMode = TalkbackMode.DISABLED
        listener?.onCloseTalkBack()
    }

    /**
     * Sends the audio file at [path] to the device over talkback.
     */
    fun setTalkbackFile(path: String) {
        talkbackFilePath = path
        when (talkbackMode) {
            TalkbackMode.DISABLED -> {
                talkbackMode = TalkbackMode.FILE
                // V2 sends the file without issuing the open command first. Other versions open
                // the talkback channel, then send from its success callback.
                if (version == P2PVersion.V2) {
                    openTalkbackByMode()
                } else {
                    openTalkback()
                }
            }
            TalkbackMode.REALTIME -> {
                talkbackMode = TalkbackMode.MIXER
                if (version == P2PVersion.V2) {
                    openTalkbackByMode()
                } else {
                    openTalkback()
                }
            }
            else -> Unit
        }
    }

    private fun openTalkbackByMode() {
        // Marked OPENED even on the V2 path, where no open command was sent.
        talkbackStatus = TalkbackStatus.OPENED

        when (talkbackMode) {
            TalkbackMode.REALTIME -> {
                audioEngine.startRecording()

                listener?.onOpenTalkBack()
            }
            TalkbackMode.FILE, TalkbackMode.MIXER -> {
                talkbackFilePath?.let { filePath ->
                    val outputPath = "$filePath.temp"
                    try {
                        AudioUtil.wav2alaw(filePath, outputPath)
                    } catch (e: Exception) {
                        e.printStackTrace()

                        // A conversion failure is handled like a failed send. FILE closes
                        // talkback, MIXER returns to REALTIME.
                        onSendAudioFileError(e)
                        return
                    }

                    val time = System.currentTimeMillis()

                    val size = File(outputPath).readBytes().size
                    // Worked example: a 24000-byte A-law file gives 24000 / 1000 / 8 = 3, plus 1 =
                    // 4, times 300 = 1200 ms. The divisions are integer divisions, so any file
                    // under 8000 bytes, even an empty one, still gets 300 ms.
                    val duration = 300 * ((size / 1000 / 8) + 1L)
                    val disposable = p2p.sendAudioFile(outputPath)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            onTalkbackFileSent(time, duration)
                        }, {
                            onSendAudioFileError(it)
                        })
                    DisposableUtils.addTo(disposable, disposables)
                }
            }
            else -> Unit
        }
    }

    /**
     * Switches talkback to realtime microphone mode and opens it.
     */
    fun enableRealtimeTalkback() {
        // This overrides any FILE or MIXER mode already set.
        talkbackMode = TalkbackMode.REALTIME
        openTalkback()
    }

    enum class TalkbackStatus {
        CLOSED, OPENING, OPENED
    }

    enum class TalkbackMode {
        DISABLED, REALTIME, FILE, MIXER
    }
}
