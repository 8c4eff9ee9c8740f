package com.belvivik.android.store.other.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.otaliastudios.zoom.ZoomSurfaceView
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.wuuklib.util.setClickable
import kotlin.properties.Delegates
import res.R
import strings.ResourceText

class LivePlayerView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    var deviceType: DeviceType? = null

    var renderView: ZoomSurfaceView by Delegates.notNull()

    var stateView: LivePlayerStateView by Delegates.notNull()

    var controlView: LivePlayerControlView by Delegates.notNull()

    enum class State {
        LOADING, 
        PLAYING, 
        FAILED
    }

    /**
     * The handler runs only on assignment, so the initial LOADING value never reaches it and the
     * starting look comes from the layout. It reads stateView and controlView, so assigning before
     * onFinishInflate throws IllegalStateException from the notNull delegates. Assigning the same
     * value again reruns the handler.
     */
    var state: State by Delegates.observable(State.LOADING) { _, _, new ->
        when (new) {
            // Controls keep whatever enabled state they had, since only PLAYING and FAILED change
            // them.
            State.LOADING -> {
                stateView.visibility = VISIBLE
                stateView.loadingView.visibility = VISIBLE
                stateView.retryBtn.visibility = INVISIBLE
                stateView.messageTv.text = context.getString(R.string.live_buffering)
            }
            State.PLAYING -> {
                stateView.visibility = GONE
                controlView.run {
                    arrayOf(
                        audioBtn, 
                        resolutionBtn, 
                        recordBtn, 
                        recordTv, 
                        snapshotBtn, 
                        snapshotTv, 
                        speakBtn, 
                        speakTv, 
                        replyBtn, 
                        replyTv, 
                        toneBtn, 
                        toneTv
                    ).forEach { 
                        it.isEnabled = true
                    }
                }
            }
            // errorCode and errorMessage are read here, so set them before assigning FAILED. With
            // the default errorCode of -1 the generic else branch applies.
            State.FAILED -> {
                stateView.run {
                    visibility = VISIBLE
                    loadingView.visibility = GONE
                    retryBtn.visibility = VISIBLE
                    when {
                        errorCode == 14 -> {
                            messageTv.text = errorMessage ?: ResourceText.text(R.string.liveview_tips1)

                            messageTv.setClickable(
                                StringResolver.resolve(R.string.liveview_device_settings),
                                {
                                    // If onClickText is null, tapping the link does nothing.
                                    onClickText?.invoke(StringResolver.resolve(R.string.liveview_device_settings))
                                }
                            )
                        }
                        errorCode == 65 -> {
                            when {
                                // A null deviceType fails this check and falls to the generic
                                // branch. This branch ignores errorMessage.
                                deviceType?.is410Series() == true -> {
                                    messageTv.text = ResourceText.text(R.string.liveview_tips2)

                                    messageTv.setClickable(
                                        StringResolver.resolve(R.string.button_here),
                                        {
                                            // Y0210 gets its own article, and other 410-series
                                            // devices share one.
                                            AdvancedWebViewActivity.start(
                                                context,
                                                if (deviceType == DeviceType.Y0210) {
                                                    "https://support.vendor.example/hc/en-us/articles/9133106580633"
                                                } else {
                                                    "https://support.vendor.example/hc/en-us/articles/8938361248921"
                                                }
                                            )
                                        }
                                    )
                                }
                                else -> {
                                    messageTv.text = errorMessage ?: ResourceText.text(R.string.error_p2p)

                                    messageTv.setClickable(
                                        StringResolver.resolve(R.string.button_here),
                                        {
                                            AdvancedWebViewActivity.start(
                                                context,
                                                "https://support.vendor.example/hc/en-us/articles/360039354792"
                                            )
                                        }
                                    )
                                }
                            }
                        }
                        else -> {
                            messageTv.text = errorMessage ?: ResourceText.text(R.string.error_p2p)

                            messageTv.setClickable(
                                StringResolver.resolve(R.string.button_here),
                                {
                                    AdvancedWebViewActivity.start(
                                        context,
                                        "https://support.vendor.example/hc/en-us/articles/360039354792"
                                    )
                                }
                            )
                        }
                    }
                }

                // This is the same list as in PLAYING. Keep both in step so every control enabled
                // on playback is disabled on failure.
                controlView.run {
                    arrayOf(
                        audioBtn, 
                        resolutionBtn, 
                        recordBtn, 
                        recordTv, 
                        snapshotBtn, 
                        snapshotTv, 
                        speakBtn, 
                        speakTv, 
                        replyBtn, 
                        replyTv, 
                        toneBtn, 
                        toneTv
                    ).forEach { 
                        it.isEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Read only when state becomes FAILED. Changing it afterwards does not refresh the message
     * until FAILED is assigned again.
     */
    var errorCode = -1

    var errorMessage: String? = null

    var onClickText: ((String) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        // These lookups back the notNull properties. Until they run, reading those properties or
        // setting state throws.
        renderView = findViewById(R.id.live_player_render_view)

        stateView = findViewById(R.id.live_player_state_view)

        controlView = findViewById(R.id.live_player_control_view)

        // Tapping the video toggles the control overlay
        renderView.setOnClickListener { controlView.run { visibility = if (visibility == VISIBLE) GONE else VISIBLE } }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }
}
