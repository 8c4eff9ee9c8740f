/*
 * A player container that finds its child views once inflation ends, toggles a control group when
 * the render surface is tapped, and hides those controls five seconds after the latest timer
 * start. The timer lives in a CompositeDisposable that is cleared before each restart and on
 * detach, so at most one countdown is pending. Control visibility changes are reported through
 * onVisibilityListner. An extension property keeps a PlaybackPlayer in a ZoomSurfaceView's tag.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.otaliastudios.zoom.ZoomSurfaceView
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class PlaybackPlayerView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    enum class State {
        IDLE, LOADING, READY, PLAYING, PAUSED, ENDED, FAILED
    }

    private val disposables = CompositeDisposable()

    /**
     * These notNull delegates throw IllegalStateException if read before onFinishInflate assigns
     * them.
     */
    var renderView: ZoomSurfaceView by Delegates.notNull()
    var stateView: MediaPlayerStateView by Delegates.notNull()
    var controlView: Group by Delegates.notNull()
    var muteAudioBtn: ImageView by Delegates.notNull()
    var landscapeBackBtn: ImageButton by Delegates.notNull()
    var noVideoTv: TextView by Delegates.notNull()
    var errorMessage: String? = null
    var onVisibilityListner: ((Int) -> Unit)? = null
    /**
     * Runs when the "here" link of the failure message is tapped.
     */
    var textClickableCall: (() -> Unit)? = null
        /**
         * The renamed JVM setter avoids a signature clash with setTextClickableCall, which takes
         * the same function type.
         */
        @JvmName("textClickableCallTo") set

    /**
     * afterChange runs on every assignment, even when the value is unchanged, but not for the
     * initial LOADING, so the first screen shows whatever the layout declares (ViewStateObserver).
     */
    var state: State by ViewStateObserver(State.LOADING, this, context)

    fun setTextClickableCall(call: () -> Unit) {
        textClickableCall = call
    }

    /** Shows the controls again for the full five seconds. */
    fun resetMenu() = scheduleAutoHide()

    /**
     * Any state other than PAUSED does nothing.
     */
    fun refreshRenderIfPaused() {
        if (state == State.PAUSED) {
            // Posts an empty runnable to the render view's message queue
            renderView.post { }
        }
    }

    fun showControls() = scheduleAutoHide()

    // Hides the controls again after five seconds
    fun scheduleAutoHide() {
        // Clearing disposes the pending timer, so calls restart the countdown instead of stacking;
        // for example, a tap at 0s and resetMenu at 3s hide the controls at 8s.
        disposables.clear()
        Observable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(::hideControls)
            .addToComposite(disposables)
    }


    fun setVisibilityListner(listner: (Int) -> Unit) {
        onVisibilityListner = listner
    }

    /**
     * Both orientations refresh a paused render, but only portrait hides the back button; nothing
     * here shows it in landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            refreshRenderIfPaused()
        } else {
            landscapeBackBtn.visibility = View.GONE
            refreshRenderIfPaused()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing here stops a pending timer from changing views after the view leaves the
        // window.
        disposables.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        renderView = findViewById(ViewIds.live_player_render_view)
        stateView = findViewById(ViewIds.media_player_state_view)
        controlView = findViewById(ViewIds.controlGroup)
        muteAudioBtn = findViewById(ViewIds.muteAudioBtn)
        landscapeBackBtn = findViewById(ViewIds.landscapeBackBtn)
        noVideoTv = findViewById(ViewIds.noVideoTv)

        // Hiding does not cancel the running timer, so it can still fire and report GONE again;
        // showing restarts the timer and shows the back button only in landscape.
        renderView.setOnClickListener {
            controlView.apply {
                if (visibility == View.VISIBLE) {
                    landscapeBackBtn.visibility = GONE
                    onVisibilityListner?.invoke(View.GONE)
                    visibility = View.GONE
                } else {
                    scheduleAutoHide()
                    if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        landscapeBackBtn.visibility = VISIBLE
                    }
                    onVisibilityListner?.invoke(View.VISIBLE)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Runs on the main thread because the timer is scheduled on AndroidSchedulers.mainThread.
     */
    private fun hideControls(tick: Long) {
        controlView.visibility = View.GONE
        landscapeBackBtn.visibility = GONE
        onVisibilityListner?.invoke(View.GONE)
    }

    companion object
}

/**
 * The playback player this view shows: the view hands it its surface whenever it has one.
 */
var ZoomSurfaceView.player: PlaybackPlayer?
    get() = tag as? PlaybackPlayer
    set(value) {
        // A null value only clears the tag; a player set after the surface exists is handed it at
        // once.
        tag = value
        value ?: return
        addCallback(value)
        surface?.let { value.onZoomSurfaceCreated(this) }
    }
