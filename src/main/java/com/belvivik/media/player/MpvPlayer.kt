/*
 * Wraps a native player library behind one Kotlin object: prepare obtains a native handle, the
 * playback calls pass that handle to external functions, and the callback methods turn incoming
 * events into a State and an isPlaying flag. Playback requests wait for a surface, because play
 * without an attached surface only stores the request, and attachSurface replays it. Most
 * callbacks post their updates to the main looper, and every State assignment is reported to the
 * listener. prepare must run before any other call, since the handle is 0 until then and stop sets
 * it back to 0.
 */
package com.belvivik.media.player

import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.blankj.utilcode.util.LogUtils
import kotlin.properties.Delegates

@Suppress("unused")
class MpvPlayer {
    companion object {
        const val TAG = "MpvPlayer"

        init {
            // The companion is initialized with the class, so the library is loaded before any
            // external function can be called.
            System.loadLibrary("mpvplayer")
        }
    }

    /**
     * Passed to every native call; it is 0 before prepare, after a failed nCreate and after stop.
     */
    private var handle: Long = 0L

    private var isSurfaceAttached = false
    /**
     * Set by onFileLoaded and cleared by the next onPlaybackRestart, so only the first restart
     * after a load moves the state to READY.
     */
    private var isFileLoaded: Boolean = false

    private val handler: Handler = Handler(Looper.getMainLooper())

    var isPlaying: Boolean = false

    private var uri: String? = null
    private var cookies: Map<String, String>? = null

    enum class State { IDLE, READY, ENDED }

    /**
     * The observer fires on every assignment, even when the value does not change, and runs on
     * whichever thread assigns; play and stop assign on the caller's thread.
     */
    private var state: State by Delegates.observable(State.IDLE) { _, _, newState ->
        listener?.onPlaybackStateChanged(newState)
    }

    interface Listener {
        fun onPlaybackStateChanged(state: State)
        fun onPlayerError(error: MpvPlayerException)
    }

    var listener: Listener? = null

    fun setPlaybackSpeed(speed: Float) {
        nSetStringProperty(handle, "speed", speed.toString())
    }

    fun setSurfaceSize(width: Int, height: Int) {
        // For example, 1920 by 1080 is sent as "1920x1080".
        nSetStringProperty(handle, "android-surface-size", "${width}x$height")
    }

    /* callbacks */
    fun onPropertyChanged(name: String) {
        LogUtils.v("MpvPlayer", "onPropertyChanged($name)")
    }

    fun onPropertyChanged(name: String, value: Long) {
        LogUtils.v("MpvPlayer", "onPropertyChanged($name, $value)")
    }

    /**
     * Reason 4 is reported as an error and reason 0 as the end of playback; any other reason is
     * ignored.
     */
    fun onPlaybackEnded(reason: Int) {
        handler.post {
            when (reason) {
                4 -> {
                    val error = MpvPlayerException("end: $reason", null)
                    listener?.onPlayerError(error)
                }
                0 -> {
                    state = State.ENDED
                    isPlaying = false
                }
            }
        }
    }

    fun onPlaybackRestart() {
        // The flag is checked and cleared on the calling thread; only the state change is posted.
        if (isFileLoaded) {
            isFileLoaded = false
            handler.post {
                state = State.READY
            }
        }
    }

    fun onPropertyChanged(name: String, value: Int) {
        LogUtils.v("MpvPlayer", "onPropertyChanged($name, $value)")
        if (name == "pause") {
            // Posted, so isPlaying is written on the main thread like the other posted updates.
            handler.post { isPlaying = value == 0 }
        }

    }

    fun onPropertyChanged(name: String, value: String) {
        LogUtils.v("MpvPlayer", "onPropertyChanged($name, $value)")
    }

    fun onFileLoaded() {
        isFileLoaded = true
        // Unlike the posted updates, these fields are written directly on the calling thread.
        isPlaying = true
    }

    fun onLog(prefix: String, level: String, text: String) {
        LogUtils.v("MpvPlayer", "[$prefix] $level: $text")
    }

    /* native */
    private external fun nCreate(): Long
    private external fun nPrepare(handle: Long): Int
    private external fun nPlay(handle: Long, video: String, cookie: String?): Int
    private external fun nStop(handle: Long): Int
    private external fun nAttachSurface(handle: Long, surface: Surface): Int
    private external fun nDetachSurface(handle: Long): Int
    private external fun nObserveProperty(handle: Long, name: String, format: Int): Int
    private external fun nGetFlagProperty(handle: Long, name: String): Boolean
    private external fun nGetLongProperty(handle: Long, name: String): Long
    private external fun nSetFlagProperty(handle: Long, name: String, value: Boolean): Int
    private external fun nSetStringProperty(handle: Long, name: String, value: String): Int
    private external fun nSeek(handle: Long, seconds: Long): Int

    fun prepare() {
        // Each failure path reports through the listener and returns early, so a failed create
        // leaves the handle at 0.
        handle = nCreate()
        if (handle == 0L) {
            val error = MpvPlayerException("create", null)
            listener?.onPlayerError(error)
            return
        }
        val result = nPrepare(handle)
        if (result < 0) {
            val error = MpvPlayerException("prepare: $result", null)
            listener?.onPlayerError(error)
            return
        }
        // pause: 0 = playing, 1 = pause
        val success = nObserveProperty(handle, "pause", 3)
        if (success < 0) {
            val error = MpvPlayerException("observeProperty: $success", null)
            listener?.onPlayerError(error)
        }
    }

    fun attachSurface(surface: Surface) {
        isSurfaceAttached = true
        nAttachSurface(handle, surface)
        // Selects video track 1, which detachSurface turns off again with "no".
        nSetStringProperty(handle, "vid", "1")
        uri?.let {
            // isSurfaceAttached is already true here, so play goes straight to the native call;
            // cookies is not cleared and is replaced by the next deferred request.
            play(it, cookies)
            uri = null
        }
    }

    fun detachSurface() {
        isSurfaceAttached = false
        nSetStringProperty(handle, "vid", "no")
        nDetachSurface(handle)
    }

    fun play(uri: String, cookies: Map<String, String>? = null) {
        if (isSurfaceAttached) {
            // For example, {a=1, b=2} gives http-header-fields="Cookie: a=1,Cookie: b=2", an empty
            // map gives http-header-fields="", and a null map passes null.
            val cookie: String? = cookies?.let { cookie ->
                val field: String =
                    cookie.entries.map { entry -> "Cookie: ${entry.key}=${entry.value}" }
                        .joinToString(",")
                "http-header-fields=\"$field\""
            }
            val result = nPlay(handle, uri, cookie)
            if (result < 0) {
                val error = MpvPlayerException("play: $result", null)
                listener?.onPlayerError(error)
            } else {
                // A successful start only resets the state to IDLE; READY follows later through
                // onFileLoaded and onPlaybackRestart.
                state = State.IDLE
            }
        } else {
            // Without a surface the request is stored and started later by attachSurface.
            this.uri = uri
            this.cookies = cookies
        }
    }

    fun stop() {
        val result = nStop(handle)
        if (result < 0) {
            val error = MpvPlayerException("stop: $result", null)
            listener?.onPlayerError(error)
        }
        // The handle is zeroed even when the stop fails, so prepare must run again before further
        // playback.
        handle = 0
        state = State.IDLE
    }

    fun pause() {
        // Like resume, seek and mute, this call is silently ignored unless the state is READY.
        if (state != State.READY) return
        val result = nSetFlagProperty(handle, "pause", true)
        if (result < 0) {
            val error = MpvPlayerException("pause: $result", null)
            listener?.onPlayerError(error)
        }
    }

    fun resume() {
        if (state != State.READY) return
        val result = nSetFlagProperty(handle, "pause", false)
        if (result < 0) {
            val error = MpvPlayerException("resume: $result", null)
            listener?.onPlayerError(error)
        }
    }

    /* position: ms, MpvPlayer::nSeek: ms / 1000 */
    fun seek(position: Long) {
        if (state != State.READY) return
        // Integer division truncates, so 1999 ms seeks to 1 second.
        nSeek(handle, position / 1000)
    }

    fun mute(mute: Boolean) {
        if (state != State.READY) return
        nSetStringProperty(handle, "mute", if (mute) "yes" else "no")
    }

    /* configuration */
    private external fun nSetStringOption(handle: Long, name: String, value: String): Int

    /* length: ms, MpvPlayer::nGetLongProperty: sec * 1000 */
    val duration: Long
        get() {
            // Returns 0 unless the state is READY; the value comes in whole seconds, so 125
            // becomes 125000 ms.
            return if (state != State.READY) 0 else nGetLongProperty(handle, "duration") * 1000
        }

    /* length: ms, MpvPlayer::nGetLongProperty: sec * 1000 */
    val currentPosition: Long
        get() {
            // Has the same READY guard and one-second granularity as duration.
            return if (state != State.READY) 0 else nGetLongProperty(handle, "time-pos") * 1000
        }
}
