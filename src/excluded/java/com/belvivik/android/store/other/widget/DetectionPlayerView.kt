package com.belvivik.android.store.other.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.other.player.LivePlayerStateView
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.wuuklib.util.setClickable
import dialog.ColorResolver
import res.LayoutRes
import res.StringRes
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DetectionPlayerView(context: Context, attributes: AttributeSet) :
    FrameLayout(context, attributes) {

    var surfaceView = ScaleSurfaceView(context)
    /**
     * Inflated without a parent, so the layout's root params are dropped; onFinishInflate sets
     * them.
     */
    var stateView = LayoutInflater.from(context).inflate(LayoutRes.view_live_player_state, null) as LivePlayerStateView
    /**
     * Starts as LOADING. No callback runs for this initial value, so the overlay shows whatever
     * the layout defines until the first assignment.
     */
    var state: LivePlayState by StateObserver(context, this)

    override fun onFinishInflate() {
        super.onFinishInflate()
        surfaceView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The surface is added first so that stateView, added after it, draws on top.
        addView(surfaceView)
        stateView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(stateView)
    }

    enum class LivePlayState {
        LOADING,
        PLAYING,
        FAILED,
    }

    /**
     * Changes the views directly, so state must be assigned on the main thread. Every assignment
     * runs afterChange, even one that repeats the current value.
     */
    class StateObserver constructor(private val context: Context, private val playerView: DetectionPlayerView) : ObservableProperty<LivePlayState>(LivePlayState.LOADING) {
        override fun afterChange(property: KProperty<*>, oldValue: LivePlayState, newValue: LivePlayState) {
            when (newValue) {
                LivePlayState.LOADING -> {
                    playerView.stateView.visibility = View.VISIBLE
                    playerView.stateView.loadingView.visibility = View.VISIBLE
                    playerView.stateView.retryBtn.visibility = View.GONE
                    playerView.stateView.messageTv.visibility = View.GONE
                }
                // Only the overlay is hidden, and its children keep their visibility. That is why
                // LOADING and FAILED each reset all three children.
                LivePlayState.PLAYING -> playerView.stateView.visibility = View.GONE
                LivePlayState.FAILED -> {
                    playerView.stateView.visibility = View.VISIBLE
                    playerView.stateView.loadingView.visibility = View.GONE
                    playerView.stateView.retryBtn.visibility = View.VISIBLE
                    playerView.stateView.messageTv.visibility = View.VISIBLE
                    playerView.stateView.messageTv.text = ColorResolver.getString(StringRes.error_p2p)
                    // Only the "here" text in the message is clickable, and it opens a help page
                    // in AdvancedWebViewActivity.
                    playerView.stateView.messageTv.setClickable(StringResolver.getString(StringRes.button_here), { AdvancedWebViewActivity.start(context, "https://support.store.example/hc/en-us/articles/360039354792");  })
                }
            }
        }
    }
}
