package com.belvivik.android.store.other.player

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.e2_2
import com.google.android.exoplayer2.g1_2
import com.google.android.exoplayer2.j2_2
import com.google.android.exoplayer2.r1_2
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.belvivik.android.store.model.bean.Configuration
import com.belvivik.media.player.MpvPlayer
import com.belvivik.media.player.MpvPlayerException
import device.DeviceIdentifier
import z6.r_2

/**
 * The backend is fixed per instance by type, and every public call dispatches on it.
 */
class MediaPlayer(private val context: Context, val type: Type) : r1_2.e_2,
    MpvPlayer.Listener, SurfaceHolder.Callback {

    companion object {
        private const val TAG = "MediaPlayer"
    }

    enum class State {
        IDLE,
        READY,
        ENDED
    }

    enum class Type {
        EXO,
        MPV
    }

    interface MediaPlayerListener {
        fun onPlaybackStateChanged(state: State)
        fun onLog(message: String)
        fun onPlayerError(error: MediaPlayerException)
    }

    /**
     * Lazy, so MpvPlayer is created and prepared only on first MPV use. The listener is set before
     * prepare() so early callbacks already reach this class.
     */
    private val mpvPlayer by lazy {
        MpvPlayer().apply {
            setListener(this@MediaPlayer)
            prepare()
        }
    }
    /**
     * Lazy, and touched only on EXO paths, so an MPV instance never builds it.
     */
    internal val exoPlayer by lazy {
        e2_2.b_2(context).z().apply {
            x(true)
            N0(z6.i_2(DefaultTrackSelector(context)))
            A(this@MediaPlayer)
        }
    }

    /**
     * Listeners are never removed here. Each is called in insertion order, and one added twice is
     * called twice.
     */
    internal val listeners: MutableList<MediaPlayerListener> = mutableListOf()

    /**
     * Every assignment notifies listeners, even when the value is unchanged.
     */
    var playbackState: State by PlaybackStateObserver(State.IDLE, this)

    /**
     * Assigning a view wires it to the backend through SurfaceViewObserver.
     */
    var surfaceView: SurfaceView? by SurfaceViewObserver(null, this)

    /**
     * EXO is chosen only when the whitelist exists and lists this device. A null whitelist gives
     * MPV.
     */
    constructor(context: Context) : this(
        context,
        if (Configuration.current.oldPlayerWhitelist?.contains(DeviceIdentifier.current()) == true) Type.EXO else Type.MPV
    )

    val isPlaying: Boolean
        get() = when (type) {
            Type.EXO -> exoPlayer.B()
            Type.MPV -> mpvPlayer.isPlaying()
        }

    val duration: Long
        get() = when (type) {
            Type.EXO -> exoPlayer.duration
            Type.MPV -> mpvPlayer.getDuration()
        }

    val currentPosition: Long
        get() = when (type) {
            Type.EXO -> exoPlayer.S()
            Type.MPV -> mpvPlayer.getCurrentPosition()
        }

    fun addListener(listener: MediaPlayerListener) {
        listeners.add(listener)
    }

    fun mute(isMute: Boolean) {
        when (type) {
            Type.EXO -> exoPlayer.s1(if (isMute) 0f else 1f)
            Type.MPV -> mpvPlayer.mute(isMute)
        }
    }

    fun play(uri: String) {
        when (type) {
            Type.EXO -> {
                exoPlayer.i0(g1_2.c(uri))
                exoPlayer.prepare()
                exoPlayer.c0()
            }
            Type.MPV -> {
                mpvPlayer.play(uri)
            }
        }
    }

    fun pause() {
        when (type) {
            Type.EXO -> exoPlayer.b0()
            Type.MPV -> mpvPlayer.pause()
        }
    }

    fun stop() {
        when (type) {
            Type.EXO -> exoPlayer.d1()
            Type.MPV -> {
                mpvPlayer.stop()

                // Unregisters from the current view so later surface events no longer reach the
                // stopped MPV player.
                surfaceView?.holder?.removeCallback(this)
            }
        }
    }

    fun resume() {
        when (type) {
            Type.EXO -> exoPlayer.c0()
            Type.MPV -> mpvPlayer.resume()
        }
    }

    fun seekTo(timeMs: Long) {
        when (type) {
            Type.EXO -> exoPlayer.seekTo(timeMs)
            Type.MPV -> mpvPlayer.seek(timeMs)
        }
    }

    /**
     * The EXO branches of these callbacks do nothing because EXO receives the view directly in
     * SurfaceViewObserver.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        r_2.b(TAG, "surfaceCreated")

        when (type) {
            Type.EXO -> {
                // no-op
            }
            Type.MPV -> {
                mpvPlayer.attachSurface(holder.surface)
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        r_2.b(TAG, "surfaceChanged: $width x $height")

        when (type) {
            Type.EXO -> {
                // no-op
            }
            Type.MPV -> {
                mpvPlayer.setSurfaceSize(width, height)
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        r_2.b(TAG, "surfaceDestroyed")

        when (type) {
            Type.EXO -> {
                // no-op
            }
            Type.MPV -> {
                mpvPlayer.detachSurface()
            }
        }
    }

    /**
     * Only MPV needs the size pushed by hand.
     */
    fun setSurfaceSize(width: Int, height: Int) {
        when (type) {
            Type.EXO -> {
                // no-op
            }
            Type.MPV -> {
                mpvPlayer.setSurfaceSize(width, height)
            }
        }
    }

    override fun m0(isPlaying: Boolean) {
        r_2.b(TAG, "exo-onIsPlayingChanged: $isPlaying")
    }

    override fun t(timeline: j2_2, reason: Int) {
        r_2.b(TAG, "exo-onTimelineChanged: $reason")
    }

    override fun c0(playWhenReady: Boolean, reason: Int) {
        r_2.b(TAG, "exo-onPlayWhenReadyChanged: $reason")
    }

    override fun w(state: Int) {
        r_2.b(TAG, "onPlaybackStateChanged: $state")

        // ExoPlayer states: 3 = ready, 4 = ended
        when (state) {
            3 -> playbackState = State.READY
            4 -> playbackState = State.ENDED
        }
    }

    override fun onLog(message: String) {
        listeners.forEach { it.onLog(message) }
    }

    override fun onPlaybackStateChanged(state: MpvPlayer.State) {
        // Uses the same mapping as the EXO callback, so listeners see one state model from either
        // backend.
        when (state) {
            MpvPlayer.State.READY -> playbackState = State.READY
            MpvPlayer.State.ENDED -> playbackState = State.ENDED
            else -> Unit
        }
    }

    /**
     * Errors from both backends are wrapped in MediaPlayerException, so listeners handle a single
     * type.
     */
    override fun onPlayerError(error: MpvPlayerException) {
        listeners.forEach { it.onPlayerError(MediaPlayerException(null, error)) }
    }

    override fun q(error: PlaybackException) {
        r_2.b(TAG, "exo-onPlayerError: $error")

        listeners.forEach { it.onPlayerError(MediaPlayerException(null, error)) }
    }
}
