package com.belvivik.android.store.other.player

import android.content.Context
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.p_2
import com.otaliastudios.zoom.ZoomSurfaceView
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.other.util.TrackManager
import com.belvivik.android.wuuklib.util.UtilFile
import com.belvivik.media.AudioEngine
import com.belvivik.media.MediaUtil
import com.belvivik.media.player.WkPlayerException
import com.belvivik.media.player.WkPlayerV2
import com.belvivik.p2p.ConnectParams
import com.belvivik.p2p.P2PCommand
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PVersion
import fe.AccountSession
import fe.MediaStoreCompat
import fe.addTo
import he.JsonHelper
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.properties.Delegates
import td.P2pDevice
import yd.ImageLoader

class PlaybackPlayer(
    private val deviceId: String,
    private val deviceType: DeviceType,
    private val did: String,
    private val server: String,
    private val version: P2PVersion,
    private var context: Context?,
    private var listener: PlaybackListener?
) : WkPlayerV2.Listener, P2PConnectionListener, ZoomSurfaceView.Callback {

    private val disposables = CompositeDisposable()

    private val p2p: P2pDevice by lazy {
        P2pDevice.create(
            deviceType,
            ConnectParams(deviceId, did, server, version)
        )
    }
    val p2PConnection: P2PConnection
        get() {
            return P2PConnectionManager.getConnection(ConnectParams(deviceId, did, server, version))
        }

    fun getProgress(): Long {
        return this.progressMs
    }

    val player: WkPlayerV2 by lazy {
        WkPlayerV2().apply {
            setThumbnailUri(UtilFile.getDirPath().toString() + "/" + deviceId + ".jpg")
            setListener(this@PlaybackPlayer)
        }
    }
    private val audioEngine: AudioEngine = AudioEngine(AudioCallback(), false)

    private class AudioCallback : AudioEngine.Callback {
        override fun onRecord(data: ByteArray) {
            // not thing
        }

    }

    /**
     * Mute sets the audio engine volume to 0, and unmute sets it back to 1.
     */
    private var isMute: Boolean by Delegates.observable(false) { _, _, new ->
        audioEngine.setVolume(if (new) 0f else 1f)
    }

    private var pendingNextVideo = false

    private var isPlaying: Boolean = false
    private var requestId: Int? = null
    private var recordPath: String? = null

    private var playStartTime: Long = 0L
    private var recordStartTime: Long = 0L
    fun isPlaying(): Boolean = isPlaying
    private var currentFilename: String? = null
    private var loadingFinished: Boolean = false
    private var progressMs: Long = 0L
    private var currentDuration: Long = 0L
    private var speedMode: Int = 1
    private var nextFilename: String? = null
    private var nextDuration: Long? = null
    private var nextStartMs: Long = 0L

    private var hasReceivedData = true

    private fun notifyError(ex: Throwable) {
        listener?.onPlayFailed(ex)
    }

    override fun onResponse(response: P2PResponse) {
        // Responses to any other request are ignored. Handling moves to the UI thread because it
        // drives the player and the listener.
        if (response.requestId == requestId) {
            ThreadUtils.runOnUiThread {
                handleResponse(response)
            }
        }
    }

    override fun onError(request: P2PRequest, error: P2PException) {
        if (request.requestId == requestId) {
            ThreadUtils.runOnUiThread {
                notifyError(error)
            }
        }
    }


    override fun onConnectionError(error: P2PException) {
        ThreadUtils.runOnUiThread {
            handleError(error)
        }
    }

    override fun onZoomSurfaceCreated(view: ZoomSurfaceView) {
        // If the view has no surface yet, nothing is attached.
        view.surface?.let { player.attachSurface(it) }
    }

    override fun onZoomSurfaceDestroyed(view: ZoomSurfaceView) {
        player.detachSurface()
    }

    override fun onAudio(data: ByteArray) {
        audioEngine.play(data)
    }

    override fun onPlayFinish() {
        if (!isPlaying) return
        // The 50 ms delay runs the swap on the UI thread, after the player's own finish handling.
        ThreadUtils.runOnUiThreadDelayed({
            if (nextFilename != null) {
                p_2.s("当前视频播放结束了，开始播放下一个")
                val copyNextDuration = this.nextDuration
                this.currentFilename = this.nextFilename
                // prepareNext always sets nextDuration together with nextFilename, so it is
                // non-null whenever nextFilename is.
                this.currentDuration = copyNextDuration!!
                progressMs = nextStartMs

                nextFilename = null
                nextDuration = null
                listener?.onCurrentPalyFinish()
                // playNextVideo asked for another file while this one was still preloaded. Now
                // that it is current, preload the one after it.
                if (pendingNextVideo) {
                    pendingNextVideo = false
                    playNextVideo()
                }
            } else {
                p_2.s("完全播放结束了")
                listener?.onPlayFinish()
            }
        }, 50L)
    }

    override fun onProgress(t: Long) {
        if (!isPlaying) return
        progressMs = t
        listener?.onPlayProgress(t)
    }

    override fun onRecord(path: String?, error: WkPlayerException?) {
        if (error != null) {
            listener?.onRecordFailed(error)
            return
        }
        // Recordings shorter than 5 seconds are rejected with code -30002 and are not saved.
        if (System.currentTimeMillis() - recordStartTime < 5 * 1000L) {
            //处理录制时长小于5秒的情况
            listener?.onRecordFailed(WkPlayerException(-30002, ""))
            return
        }
        // Without a path from startRecording, the finished recording is ignored without notifying
        // the listener.
        val temp = recordPath ?: return
        val recordFile = File(temp)
        //选择保存方式
        if (MediaStoreCompat.isSupported()) {
            Completable.create { emitter -> transcodeAndRecord(recordFile, emitter) }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { deleteTranscodedFile(recordFile) }
                .subscribe({
                    onTranscodeComplete()
                }, { ex ->
                    onTranscodeError(ex)
                }).addTo(disposables)
        } else {
            Completable.create { emitter -> this.recordFile(recordFile, emitter) }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { deleteRecordedFile(recordFile) }
                .subscribe({
                    onRecordFinished()
                }, { ex ->
                    onRecordError(ex)
                }).addTo(disposables)
        }
    }

    override fun onSnapshot(path: String?, error: WkPlayerException?) {
        // not thing
    }

    override fun onThumbnail(uri: String) {
        // not thing
    }

    private fun handleError(ex: Throwable?) {
        disposables.clear()
        if (ex == null) return
        listener?.onPlayFailed(ex)

    }

    /**
     * Setting requestId to -1 makes onResponse and onError drop any late packets from the stopped
     * stream.
     */
    fun resetPlayback() {
        if (isPlaying) {
            player.pause()
            requestId = -1
            player.flushData()
            nextFilename = null
            nextDuration = null
        }
        isPlaying = false

        currentFilename?.let {
            p2PConnection.addListener(this)
            p2p.stopPlayback(it)
        }
    }

    fun startPlayback(filename: String, start: Int, totalDuration: Long, speedMode: Int) {
        listener?.onStartLoading()
        loadingFinished = false
        // Seconds to milliseconds, e.g. start 30 gives 30000. The product is an Int, so starts
        // above 2147483 seconds overflow before widening.
        progressMs = (start * 1000).toLong()
        this.speedMode = speedMode
        currentDuration = totalDuration
        // Reset here so that a status 6 with no audio or video packet in between reports an error.
        hasReceivedData =  false
        p2PConnection.removeListener(this)
        // Only responses carrying this id reach handleResponse. A later prepareNext replaces it,
        // after which only the preloaded file's responses pass.
        requestId = p2p.requestPlayback(filename, start, speedMode)
    }

    fun prepareNext(filename: String, start: Int, totalDuration: Long) {
        nextFilename = filename
        nextDuration = totalDuration
        nextStartMs = (start * 1000).toLong()
        requestId = p2p.requestPlayback(filename, start, speedMode)
    }

    fun play3() {
        audioEngine.start()
        player.start()
    }

    fun release() {
        p2PConnection.addListener(this)
        // Must run before listener and context are cleared. After this, callbacks reach no
        // listener.
        reportPlaybackDuration()
        audioEngine.stop()
        player.stop()
        context = null
        listener = null
        disposables.clear()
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
            TrackManager.createRecord(
                deviceId,
                "",
                "Playback",
                null,
                "Playback Duration",
                duration = ((System.currentTimeMillis() - playStartTime) / 1000).toInt()
            )
        )
        playStartTime = 0L
    }

    fun setMute(mute: Boolean) {
        isMute = mute
    }

    fun setSpeed2(speed: Int) {
        // The mode is stored before the device answers, so later playback requests use it even if
        // this call fails.
        speedMode = speed
        p2p.setRecordSpeed(speed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Local speed changes only after the device acknowledges. Errors leave the player
                // at its old speed.
                applySpeed(speed)
            }, { ignoreError(it) })
            .addTo(disposables)
    }

    private fun applySpeed(speed: Int) {
        // Mode 2 is 1.5x and mode 3 is 2.0x. Every other value, including 1, is normal speed.
        val speedValue = when (speed) {
            2 -> 1.5f
            3 -> 2.0f
            else -> 1.0f
        }
        player.setSpeed(speedValue)
        audioEngine.setSpeed(speedValue)
    }

    private fun ignoreError(t: Throwable?) {
        // not thing
    }

    fun startRecording() {
        recordPath =
            "${UtilFile.getDirPath(categoryFolder = "record")}/${(AccountSession.formatDate("yyyyMMddHHmmss"))}.mov"
        player.startRecord(recordPath!!)
        recordStartTime = System.currentTimeMillis()
    }

    fun stopRecording() {
        player.stopRecord()
    }

    private fun transcodeAndRecord(recordFile: File, emitter: CompletableEmitter) {
        // Every ".mov" in the path becomes ".mp4". If transcoding throws, the untranscoded file is
        // saved instead.
        var recordPath = recordFile.absolutePath.replace(".mov", ".mp4")
        try {
            MediaUtil.transcode(recordFile.absolutePath, recordPath)
        } catch (ex: Exception) {
            //转码失败，使用旧的路径
            recordPath = recordFile.absolutePath
        }
        val to = File(recordPath)
        // The Completable ends only when one of these callbacks fires.
        ImageLoader.saveVideo(context, to, {
            i_2.d(recordPath)
            emitter.onComplete()
        }, {
            i_2.d(recordPath)
            emitter.onError(IllegalStateException(it))
        })
    }

    private fun recordFile(recordFile: File, emitter: CompletableEmitter) {
        var recordPath = recordFile.absolutePath.replace(".mov", ".mp4")
        try {
            MediaUtil.transcode(recordFile.absolutePath, recordPath)
        } catch (ex: Exception) {
            //转码失败，使用旧的路径
            recordPath = recordFile.absolutePath
        }
        val to = File(recordPath)
        ImageLoader.saveVideoCompat(context, to, {
            i_2.d(recordPath)
            emitter.onComplete()
        }, {
            i_2.d(recordPath)
            emitter.onError(IllegalStateException(it))
        })
    }

    private fun deleteRecordedFile(file: File) {
        i_2.c(file)
    }

    private fun deleteTranscodedFile(recordFile: File) {
        i_2.c(recordFile)
    }

    private fun onRecordFinished() {
        listener?.onFinishRecording()
    }

    private fun onRecordError(ex: Throwable) {
        listener?.onRecordFailed(ex)
    }

    private fun onTranscodeComplete() {
        listener?.onFinishRecording()
    }

    private fun onTranscodeError(ex: Throwable) {
        listener?.onRecordFailed(ex = ex)
    }

    private fun handleResponse(response: P2PResponse) {
        when (deviceType) {
            // Only these device types are handled. Responses for any other type are dropped.
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910 -> {
                when (response.command) {
                    P2PCommand.Types.playbackStatus -> {
                        val data = JsonHelper.parse(response.data)
                        val r = data?.let { JsonHelper.getInt(it, "r") }
                        when (r) {
                            // Status 5 starts playback. If a stream is already playing, it is
                            // paused first and then restarted.
                            5 -> {
                                markPlayStart()
                                if (isPlaying) {
                                    player.pause()
                                }
                                player.play()
                                isPlaying = true
                            }
                            // Status 6 means the device has finished sending. Preloading the next
                            // file still runs after an error.
                            6 -> {
                                p_2.s("传输完毕了")
                                player.setMarkAsFinished()
                                if (!hasReceivedData) {
                                    notifyError(NullPointerException("没有收到任何视频数据"))
                                }
                                playNextVideo()
                            }
                            else -> {
                                // do nothing
                            }
                        }
                    }
                    P2PCommand.Types.playbackAudio -> {
                        // Packets that arrive before status 5, or after a reset, are discarded.
                        if (!isPlaying) return
                        hasReceivedData = true
                        // The first 8 bytes are the timestamp and the rest is the payload. A
                        // packet shorter than 8 bytes makes readLong index out of range.
                        val ts = readLong(response.data.take(8).toByteArray())
                        player.enqueueAudioPacket(response.data.drop(8).toByteArray(), ts)
                    }
                    P2PCommand.Types.playbackVideo -> {
                        if (!isPlaying) return
                        // The first video packet, not audio, ends the loading state.
                        if (!loadingFinished) {
                            loadingFinished = true
                            listener?.onFinishLoading()
                        }
                        hasReceivedData = true
                        val ts = readLong(response.data.take(8).toByteArray())
                        player.enqueueVideoPacket(response.data.drop(8).toByteArray(), ts)
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
            else -> {
            }
        }
    }

    // Little-endian timestamp from the first 8 bytes
    private fun readLong(ba: ByteArray) = (0..7).sumOf { (ba[it].toLong() and 255) shl ((7 - (7 - it)) * 8) }

    fun playNextVideo() {
        // A file is already preloaded. Flag it so onPlayFinish preloads the next one after the
        // swap.
        if (nextFilename != null) {
            p_2.s("已经预加载了，不用再去预加载")
            pendingNextVideo = true
            return
        }
        if (!isPlaying) return
        // A null listener or a null answer means nothing more is preloaded, and onPlayFinish then
        // reports full completion.
        val pair = listener?.onGetNextVideo()
        if (pair != null) {
            p_2.s("去预加载下一个视频:$pair")
            prepareNext(pair.filename, pair.start, pair.totalDuration)
        }

    }

    interface PlaybackListener {
        fun onFinishLoading()
        fun onStartLoading()
        fun onPlayFinish()
        fun onPlayProgress(t: Long)
        fun onRecordFailed(ex: Throwable)
        fun onFinishRecording()
        fun onPlayFailed(ex: Throwable?)
        fun onGetNextVideo(): NextVideoBean?
        fun onCurrentPalyFinish()
    }

    data class NextVideoBean(val filename: String, val start: Int, val totalDuration: Long)
}
