package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.player.LivePlayerStateView

/**
 * One tile of the multi-camera screen: the video surface with the loading / failed overlay on top.
 * It inflates its own content (multi_player_view), so the screen's layout only places the tiles.
 */
class MultiPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    enum class LivePlayState {
        READY, LOADING, PLAYING, FAILED
    }

    var surfaceView: SurfaceView? = null

    val stateView: LivePlayerStateView

    /**
     * Runs when the "here" link of the failure message is tapped.
     */
    var textClickableCall: (() -> Unit)? = null
        @JvmName("textClickableCallTo") set

    /**
     * Runs when the retry button of the failure overlay is tapped.
     */
    var retryClickableCall: (() -> Unit)? = null
        @JvmName("retryClickableCallTo") set

    init {
        View.inflate(context, LayoutResources.multi_player_view, this)
        surfaceView = findViewById(ViewIds.surface_view)
        stateView = findViewById(ViewIds.live_player_state_view)
    }

    /**
     * Every assignment re-applies the overlay for that state (PlayStateObserver).
     */
    var state: LivePlayState by PlayStateObserver(LivePlayState.READY, this, context)
        @JvmName("stateOf") get
        @JvmName("stateTo") set

    // The setter forms the multi-camera screen calls
    fun setState(state: LivePlayState) { this.state = state }
    fun setTextClickableCall(call: () -> Unit) { textClickableCall = call }
    fun setRetryClickableCall(call: () -> Unit) { retryClickableCall = call }
}
