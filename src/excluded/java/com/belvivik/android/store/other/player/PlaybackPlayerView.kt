package com.belvivik.android.store.other.player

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
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.wuuklib.util.setClickable
import helpers.DeviceOrientation
import helpers.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import resources.R

class PlaybackPlayerView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    enum class State {
        LOADING, READY, PLAYING, PAUSED, ENDED, FAILED
    }

    /**
     * afterChange runs on every assignment, even when the value is unchanged, but not for the
     * initial LOADING, so the first screen shows whatever the layout declares.
     */
    inner class StateObserver(initial: State) : ObservableProperty<State>(initial) {
        override fun afterChange(property: KProperty<*>, oldValue: State, newValue: State) = when (newValue) {
            State.LOADING -> {
                stateView.visibility = View.VISIBLE
                stateView.loadingView.visibility = View.VISIBLE
                stateView.retryBtn.visibility = View.INVISIBLE
                stateView.messageTv.text = context.getString(R.string.live_buffering)
                controlView.visibility = View.GONE
            }
            State.READY -> {
                noVideoTv.visibility = View.VISIBLE
            }
            // Leaves every view as the previous state left it.
            State.PAUSED -> {
            }
            State.PLAYING -> {
                stateView.visibility = View.GONE
            }
            State.ENDED -> {
                stateView.visibility = View.VISIBLE
                stateView.loadingView.visibility = View.GONE
                stateView.retryBtn.visibility = View.VISIBLE
                stateView.messageTv.text = null
            }
            State.FAILED -> {
                stateView.visibility = View.VISIBLE
                stateView.loadingView.visibility = View.GONE
                stateView.retryBtn.visibility = View.VISIBLE
                // errorMessage is read at the moment of the change, so it must be set before state
                // becomes FAILED; null falls back to the default text.
                stateView.messageTv.text = errorMessage ?: context.getString(R.string.error_p2p)
                stateView.messageTv.setClickable(StringResolver.resolve(R.string.button_here), {
                    AdvancedWebViewActivity.start(
                        context,
                        "https://help.example/hc/en-us/articles/360039354792"
                    )
                })
                controlView.visibility = View.GONE
            }
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * These throw IllegalStateException if read before onFinishInflate assigns them, including
     * through a state change.
     */
    var renderView: ZoomSurfaceView by Delegates.notNull()
    var stateView: MediaPlayerStateView by Delegates.notNull()
    var controlView: Group by Delegates.notNull()
    var muteAudioBtn: ImageView by Delegates.notNull()
    var landscapeBackBtn: ImageButton by Delegates.notNull()
    var noVideoTv: TextView by Delegates.notNull()
    var errorMessage: String? = null
    var onVisibilityListner: ((Int) -> Unit)? = null

    var state: State by StateObserver(State.LOADING)

    fun refreshRenderIfPaused() {
        if (state == State.PAUSED) {
            // Posts an empty runnable to the render view's message queue
            renderView.post { }
        }
    }

    fun showControls() = scheduleAutoHide()

    // Hides the controls again after five seconds
    fun scheduleAutoHide() {
        // clear() rather than dispose(), so the composite stays usable. Any pending countdown is
        // cancelled, so repeated calls restart the five seconds instead of stacking timers.
        disposables.clear()
        Observable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(::hideControls)
            .addTo(disposables)
    }


    fun setVisibilityListner(listner: (Int) -> Unit) {
        onVisibilityListner = listner
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (DeviceOrientation.orientation() == Configuration.ORIENTATION_LANDSCAPE) {
            refreshRenderIfPaused()
        } else {
            // The back button is only shown in landscape, so it is hidden when leaving that
            // orientation.
            landscapeBackBtn.visibility = View.GONE
            refreshRenderIfPaused()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels a pending auto-hide so hideControls does not run while the view is detached.
        disposables.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        renderView = findViewById(R.id.live_player_render_view)
        stateView = findViewById(R.id.media_player_state_view)
        controlView = findViewById(R.id.controlGroup)
        muteAudioBtn = findViewById(R.id.muteAudioBtn)
        landscapeBackBtn = findViewById(R.id.landscapeBackBtn)
        noVideoTv = findViewById(R.id.noVideoTv)

        // A tap toggles the controls. Showing them also starts the auto-hide countdown.
        renderView.setOnClickListener {
            controlView.apply {
                if (visibility == View.VISIBLE) {
                    landscapeBackBtn.visibility = GONE
                    onVisibilityListner?.invoke(View.GONE)
                    visibility = View.GONE
                } else {
                    scheduleAutoHide()
                    if (DeviceOrientation.orientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        landscapeBackBtn.visibility = VISIBLE
                    }
                    onVisibilityListner?.invoke(View.VISIBLE)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * tick is unused; the Long parameter lets this match the timer's emission type for the method
     * reference.
     */
    private fun hideControls(tick: Long) {
        controlView.visibility = View.GONE
        landscapeBackBtn.visibility = GONE
        onVisibilityListner?.invoke(View.GONE)
    }

    companion object
}
