/*
 * A FrameLayout for live video that stacks a ScaleSurfaceView under a live-player state view, with
 * both filling the frame. Its state property starts at LOADING and is held by a StateObserver
 * delegate. The JvmName annotations rename the property accessors so they don't clash on the JVM
 * with the explicit getSurfaceView and setState functions.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.player.LivePlayerStateView

class DetectionPlayerView(context: Context, attributes: AttributeSet) :
    FrameLayout(context, attributes) {

    var surfaceView = ScaleSurfaceView(context)
        @JvmName("surfaceViewOf") get
    var stateView = LayoutInflater.from(context).inflate(LayoutResources.view_live_player_state, null) as LivePlayerStateView
    var state: LivePlayState by StateObserver(LivePlayState.LOADING, this, context)
        @JvmName("stateOf") get
        @JvmName("stateTo") set

    /**
     * Runs when the "here" link of the failure message is tapped.
     */
    var textClickableCall: (() -> Unit)? = null
        @JvmName("textClickableCallTo") set

    // The forms the detection-zone screens call
    fun getSurfaceView() = surfaceView
    fun setState(state: LivePlayState) { this.state = state }
    fun setTextClickableCall(call: () -> Unit) { textClickableCall = call }

    override fun onFinishInflate() {
        super.onFinishInflate()
        surfaceView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The surface is added first and the state view second, so the state view draws over the
        // video.
        addView(surfaceView)
        stateView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(stateView)
    }

    enum class LivePlayState {
        LOADING,
        PLAYING,
        FAILED,
    }
}
