/*
 * Puts two playback backends, an ExoPlayer and an MpvPlayer, behind one facade; the type fixed at
 * construction picks the backend, and each control call goes through a when on it. Neither backend
 * is built until a call under its type first touches it. Backend events come back through the
 * Player.Listener and MpvPlayer.Listener callbacks. Those callbacks turn READY and ENDED into the
 * shared playbackState and wrap errors for the registered listeners. For MPV, video output arrives
 * through SurfaceHolder callbacks once a surface view is assigned, and stop removes that callback
 * again.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Log
import com.belvivik.android.store.model.Configuration
import com.belvivik.media.player.MpvPlayer
import com.belvivik.media.player.MpvPlayerException

class MediaPlayer(private val context: Context, val type: Type) : Player.Listener,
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
        fun onLog(message: String) {}
        fun onPlayerError(error: MediaPlayerException)
    }

    /**
     * This wrapper is set as listener before prepare runs, so anything the MpvPlayer reports from
     * then on reaches the callbacks below.
     */
    private val mpvPlayer by lazy {
        MpvPlayer().apply {
            listener = this@MediaPlayer
            prepare()
        }
    }
    /**
     * playWhenReady is true, so the ExoPlayer starts by itself once it is prepared. This wrapper
     * registers for its state and error callbacks.
     */
    internal val exoPlayer by lazy {
        ExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build().apply {
            playWhenReady = true
            addListener(this@MediaPlayer)
        }
    }

    /**
     * There is no duplicate check: a listener added twice is told of each event twice, and
     * listeners are notified in the order they were added.
     */
    internal val listeners: MutableList<MediaPlayerListener> = mutableListOf()

    /**
     * Starts IDLE. Within this class only the backend callbacks assign it, and only READY or
     * ENDED, so it never returns to IDLE here.
     */
    var playbackState: State by PlaybackStateObserver(State.IDLE, this)

    /**
     * Assigning a view wires it to the backend through SurfaceObserver.
     */
    var surfaceView: SurfaceView? by SurfaceObserver(null, this)

    /**
     * EXO is chosen only when the configuration lists this device for the old player.
     */
    constructor(context: Context) : this(
        context,
        if (Configuration.current.useOldPlayer) Type.EXO else Type.MPV
    )

    // The forms the observers and screens call
    fun type() = type
    fun exoPlayer() = exoPlayer
    fun listeners() = listeners
    /**
     * Assigns through the surfaceView delegate, so the backend is wired the same way as a direct
     * assignment.
     */
    fun attachRenderView(view: SurfaceView) {
        surfaceView = view
    }

    fun isPlaying(): Boolean = when (type) {
        Type.EXO -> exoPlayer.isPlaying
        Type.MPV -> mpvPlayer.isPlaying
    }

    /**
     * The value comes straight from the backend. ExoPlayer reports milliseconds, or C.TIME_UNSET
     * while the duration is unknown.
     */
    val duration: Long
        get() = when (type) {
            Type.EXO -> exoPlayer.duration
            Type.MPV -> mpvPlayer.duration
        }

    fun currentPosition(): Long = when (type) {
        Type.EXO -> exoPlayer.currentPosition
        Type.MPV -> mpvPlayer.currentPosition
    }

    fun getCurrentPosition() = currentPosition()

    fun addListener(listener: MediaPlayerListener) {
        listeners.add(listener)
    }

    fun setListener(listener: MediaPlayerListener) = addListener(listener)

    fun mute(isMute: Boolean) {
        when (type) {
            // Volume 0 silences without pausing. Unmuting always sets full volume 1, not any
            // earlier level.
            Type.EXO -> exoPlayer.volume = if (isMute) 0f else 1f
            Type.MPV -> mpvPlayer.mute(isMute)
        }
    }

    /**
     * The flag is inverted: enabled true becomes mute(false).
     */
    fun setAudioEnabled(enabled: Boolean) = mute(!enabled)

    /**
     * Null cookies mean no Cookie header is set at all.
     */
    fun play(uri: String) = playUrl(uri, null)

    /**
     * Cloud videos need their cookies on every request; local files take none.
     */
    fun playUrl(uri: String, cookies: Map<String, String>?) {
        when (type) {
            Type.EXO -> {
                // Cookies are joined into one header; for example {a=1, b=2} gives "a=1; b=2". An
                // empty map still yields a Cookie header with an empty value.
                val headers = cookies?.let { mapOf("Cookie" to it.entries.joinToString("; ") { (k, v) -> "$k=$v" }) }
                // These properties are added to every HTTP request this factory's sources make.
                // DefaultDataSource uses it only for http(s) URIs, so local files never see the
                // header.
                val http = DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers ?: emptyMap())
                exoPlayer.setMediaSource(
                    ProgressiveMediaSource.Factory(DefaultDataSource.Factory(context, http))
                        .createMediaSource(MediaItem.fromUri(uri))
                )
                // setMediaSource replaces any earlier item; prepare must come before play for
                // loading to start.
                exoPlayer.prepare()
                exoPlayer.play()
            }
            Type.MPV -> {
                // The cookie map is passed unchanged, and null stays null.
                mpvPlayer.play(uri, cookies)
            }
        }
    }

    fun pause() {
        when (type) {
            Type.EXO -> exoPlayer.pause()
            Type.MPV -> mpvPlayer.pause()
        }
    }

    fun stop() {
        when (type) {
            Type.EXO -> exoPlayer.stop()
            Type.MPV -> {
                mpvPlayer.stop()

                // Once removed, surface events stop reaching mpv. Playing again after stop needs
                // surfaceView reassigned to register the callback anew.
                surfaceView?.holder?.removeCallback(this)
            }
        }
    }

    fun release() {
        // For MPV, release does nothing beyond stop. For EXO, the released ExoPlayer can't be used
        // again, and the lazy property will not build a new one.
        stop()
        if (type == Type.EXO) exoPlayer.release()
    }

    fun resume() {
        when (type) {
            Type.EXO -> exoPlayer.play()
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
     * SurfaceObserver.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // This runs only for holders this player was added to, which happens only under MPV.
        Log.d(TAG, "surfaceCreated")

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
        Log.d(TAG, "surfaceChanged: $width x $height")

        when (type) {
            Type.EXO -> {
                // no-op
            }
            Type.MPV -> {
                // Gives mpv the new pixel size every time the surface is resized.
                mpvPlayer.setSurfaceSize(width, height)
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")

        when (type) {
            Type.EXO -> {
                // no-op
            }
            Type.MPV -> {
                // Android expects rendering to the surface to stop before this callback returns,
                // so detaching happens here and not later.
                mpvPlayer.detachSurface()
            }
        }
    }

    /**
     * A manual form of the resize callback for callers that know the size themselves; it does
     * nothing for EXO.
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

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // These three ExoPlayer callbacks only log and change no state.
        Log.d(TAG, "exo-onIsPlayingChanged: $isPlaying")
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        Log.d(TAG, "exo-onTimelineChanged: $reason")
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        Log.d(TAG, "exo-onPlayWhenReadyChanged: $reason")
    }

    override fun onPlaybackStateChanged(state: Int) {
        Log.d(TAG, "onPlaybackStateChanged: $state")

        // STATE_IDLE and STATE_BUFFERING are ignored, so for example buffering after READY leaves
        // playbackState at READY.
        when (state) {
            Player.STATE_READY -> playbackState = State.READY
            Player.STATE_ENDED -> playbackState = State.ENDED
        }
    }

    override fun onPlaybackStateChanged(state: MpvPlayer.State) {
        // Every state besides READY and ENDED leaves playbackState as it is.
        when (state) {
            MpvPlayer.State.READY -> playbackState = State.READY
            MpvPlayer.State.ENDED -> playbackState = State.ENDED
            else -> Unit
        }
    }

    override fun onPlayerError(error: MpvPlayerException) {
        // A new MediaPlayerException wrapping the mpv error is built inside the loop, so each
        // listener gets its own instance.
        listeners.forEach { it.onPlayerError(MediaPlayerException(null, error)) }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.d(TAG, "exo-onPlayerError: $error")

        // The ExoPlayer error is logged, then wrapped for each listener the same way as the mpv
        // errors.
        listeners.forEach { it.onPlayerError(MediaPlayerException(null, error)) }
    }
}
