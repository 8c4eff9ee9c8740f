/*
 * A ConstraintLayout that hosts a zoomable video surface, a state overlay and playback controls,
 * and keeps them in step with a MediaPlayer. Assigning state or player runs observer delegates
 * that update the overlay or bind the surface. The four child views are looked up in
 * onFinishInflate, so nothing may touch them earlier. A one-second timer, started at inflate and
 * restarted on reattach, moves the position label and seek bar, and rotations resize the surface
 * and zoom layout.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.ViewIds
import com.blankj.utilcode.util.ScreenUtils
import com.otaliastudios.zoom.ZoomLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.properties.Delegates
import com.belvivik.android.store.util.addToComposite

class MediaPlayerView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Reading any of these four before onFinishInflate assigns them throws IllegalStateException.
     */
    var zoomView by Delegates.notNull<ZoomLayout>()
    var renderView by Delegates.notNull<SurfaceView>()
    var stateView by Delegates.notNull<MediaPlayerStateView>()
    var controlView by Delegates.notNull<MediaPlayerControlView>()

    /**
     * True from touch start to touch stop on the seek bar, so the timer does not move the thumb
     * under the user's finger.
     */
    private var isSeeking = false
    var errorMessage : String? = null
        @JvmName("errorMessageOf") get
        @JvmName("errorMessageTo") set
    private val disposables = CompositeDisposable()

    /**
     * The default does nothing; the FAILED links call it with the label of the tapped word.
     */
    var textClickableCall : (String) -> Unit = {} //param: 點取了什麼字
        @JvmName("textClickableCallOf") get
        @JvmName("textClickableCallTo") set

    var hasSD = true
        @JvmName("hasSDOf") get
        @JvmName("hasSDTo") set

    fun isSdAvailable() = hasSD

    /**
     * Minutes are not wrapped into hours: 3725000 ms is 3725 s, 62 min 5 s, so "62:05".
     */
    fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        val minutes = seconds / 60
        val fmtSecond = seconds % 60
        return (if (minutes > 9) minutes.toString() else "0$minutes") + ":" + if (fmtSecond > 9) fmtSecond.toString() else "0$fmtSecond"
    }

    /**
     * Passes the surface its measured size minus one pixel each way, e.g. 1080x810 becomes
     * 1079x809; before layout the width is 0, which is why callers post this.
     */
    private fun applyRenderSize() {
        player?.setSurfaceSize(renderView.width - 1, renderView.height - 1)
    }

    /**
     * Watching if these properties' are modified
     */
    var state by StateObserver(State.LOADING, this, context)
        @JvmName("stateOf") get
        @JvmName("stateTo") set

    var player by PlayerObserver(null, this)
        @JvmName("playerOf") get
        @JvmName("playerTo") set

    // The setter forms the screens call
    fun setState(state: State) { this.state = state }
    fun setPlayer(player: MediaPlayer?) { this.player = player }
    fun setErrorMessage(message: String?) { errorMessage = message }
    fun setHasSD(hasSD: Boolean) { this.hasSD = hasSD }
    fun setTextClickableCall(call: (String) -> Unit) { textClickableCall = call }

    /**
     * A newly attached player gets the render view's size once it is laid out.
     */
    fun onPlayerAttached() {
        renderView.post(this::applyRenderSize)
    }

    /**
     * 判斷是否螢幕狀態改變時,影片是處於一時停止的狀態,是的話就手動刷新畫面
     */
    private fun refreshFrameWhenPaused() {
        if (this.state == State.PAUSED) {
            renderView.post(this::applyRenderSize)
        }
    }

    /**
     * 監聽螢幕狀態改變的事件
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            // Landscape makes the surface fill the app screen and drops the ratio constraint on
            // the zoom layout.
            ORIENTATION_LANDSCAPE       -> {
                renderView.layoutParams = (renderView.layoutParams as FrameLayout.LayoutParams)
                    .apply {
                        width = ScreenUtils.getAppScreenWidth()
                        height = ScreenUtils.getAppScreenHeight()
                    }
                // These casts throw ClassCastException if the parents use other layout params.
                zoomView.layoutParams = (zoomView.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = null }
                zoomView.moveToCenter(1F, false)
                refreshFrameWhenPaused()
            }
            else                        -> {
                // Portrait keeps full width and a height of three quarters of it, e.g. 1080 gives
                // 810, matching the "H,4:3" ratio below; both branches reset zoom to 1x without
                // animation.
                renderView.layoutParams = (renderView.layoutParams as FrameLayout.LayoutParams)
                    .apply {
                        width = ScreenUtils.getAppScreenWidth()
                        height = (ScreenUtils.getAppScreenWidth() * 3f / 4f).toInt()
                    }
                zoomView.layoutParams = (zoomView.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = "H,4:3" }
                zoomView.moveToCenter(1F, false)
                refreshFrameWhenPaused()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The timer started at inflate is still running on the first attach.
        if (disposables.size() == 0) startProgressTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear disposes the timer but keeps the composite reusable, so its size drops to 0 and
        // the next attach starts a new timer.
        disposables.clear()
    }

    private fun toggleControlVisibility(clickedView: View) {
        // Any non-VISIBLE value, including INVISIBLE, becomes VISIBLE.
        controlView.visibility = if (controlView.visibility == VISIBLE) GONE else VISIBLE
    }

    private fun updateProgress(sec: Long) {
        val player = player ?: return

        // The zero check guards the division below; the tick count sec is unused.
        if (player.playbackState == MediaPlayer.State.READY && player.duration != 0L && !isSeeking) {
            controlView.startTimeLabel.text = formatTime(player.currentPosition())
            // The percentage is truncated: 30000 of 120000 ms gives 25.
            controlView.progressBar.progress = (player.currentPosition() / player.duration.toDouble() * 100).toInt()
        }
    }

    private fun startProgressTimer() {
        // interval first fires after one second and delivers on the main thread.
        Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(this::updateProgress)
            .addToComposite(disposables)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        zoomView = findViewById(ViewIds.media_player_zoom_view)
        renderView = findViewById(ViewIds.media_player_render_view)
        stateView = findViewById(ViewIds.media_player_state_view)
        controlView = findViewById(ViewIds.media_player_control_view)

        renderView.setOnClickListener(::toggleControlVisibility)
        controlView.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                val player = player ?: return

                // The seek bar is treated as 0 to 100, matching updateProgress: progress 37 on a
                // 60000 ms duration gives 22200 ms, with ceil rounding any fraction up.
                val percent = seekBar.progress / 100.0
                val positionMs = ceil(percent * player.duration).toLong()
                player.seekTo(positionMs)
            }
        })

        // Starting here makes the composite non-empty before the first attach, so
        // onAttachedToWindow does not start a second timer.
        startProgressTimer()

    }

    /**
     * This view state is separate from MediaPlayer.State, which updateProgress checks for READY.
     */
    enum class State {      // used to distinguish which state view to show
        LOADING, READY, PLAYING, PAUSED, ENDED, FAILED
    }

    companion object
}
