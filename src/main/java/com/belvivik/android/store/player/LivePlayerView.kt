/*
 * Hosts a live video player's render, state and control views, which it finds by id once inflation
 * finishes. It also holds the player state, an error code and message, and a text-click callback
 * for other code to read or set. Tapping the render view shows or hides the control view.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.widget.MyZoomSurfaceView
import kotlin.properties.Delegates

class LivePlayerView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    var deviceType: DeviceType? = null

    /**
     * Delegates.notNull throws if this is read before onFinishInflate assigns it, and the same
     * holds for stateView and controlView.
     */
    var renderView: MyZoomSurfaceView by Delegates.notNull()

    var stateView: LivePlayerStateView by Delegates.notNull()

    var controlView: LivePlayerControlView by Delegates.notNull()

    enum class State {
        LOADING, 
        PLAYING, 
        FAILED
    }

    /**
     * Starts at LOADING, and reads and writes go through StateChangeObserver, which is given this
     * view and the context. The JvmName accessors keep the generated setter from clashing with the
     * explicit setState, and the same applies to errorCode and onClickText.
     */
    var state: State by StateChangeObserver(State.LOADING, this, context)
        @JvmName("stateOf") get
        @JvmName("stateTo") set

    var errorCode = -1
        @JvmName("errorCodeTo") set

    var errorMessage: String? = null

    var onClickText: ((String) -> Unit)? = null
        @JvmName("onClickTextTo") set

    // The forms the screens and the state observer call
    fun setState(state: State) { this.state = state }
    fun setErrorCode(code: Int) { errorCode = code }
    fun errorMessage() = errorMessage
    fun setOnClickText(onClick: (String) -> Unit) { onClickText = onClick }

    override fun onFinishInflate() {
        super.onFinishInflate()

        renderView = findViewById(ViewIds.live_player_render_view)

        stateView = findViewById(ViewIds.live_player_state_view)

        controlView = findViewById(ViewIds.live_player_control_view)

        // Tapping the video toggles the control overlay
        renderView.setOnClickListener { controlView.run { visibility = if (visibility == VISIBLE) GONE else VISIBLE } }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
