/*
 * Applies each assigned playback state to the player view by toggling the overlay, its spinner,
 * the retry button, the message and the controls. Each state touches only the widgets in its own
 * branch, so every other widget keeps whatever an earlier state left. The handler runs on every
 * assignment, including one that repeats the current state.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.setClickableSpan
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ViewStateObserver(
    initialValue: PlaybackPlayerView.State,
    private val view: PlaybackPlayerView,
    private val context: Context
) : ObservableProperty<PlaybackPlayerView.State>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: PlaybackPlayerView.State,
        newValue: PlaybackPlayerView.State
    ) {
        when (newValue) {
            PlaybackPlayerView.State.IDLE -> {
                view.stateView.visibility = GONE
            }

            PlaybackPlayerView.State.LOADING -> {
                view.stateView.visibility = VISIBLE
                view.stateView.loadingView.visibility = VISIBLE
                view.stateView.retryBtn.visibility = INVISIBLE
                view.stateView.messageTv.text = context.getString(StringResources.live_buffering)
                view.controlView.visibility = GONE
            }

            // READY leaves the overlay as the previous state set it, for example still visible
            // with the buffering text after LOADING.
            PlaybackPlayerView.State.READY -> {
                view.noVideoTv.visibility = VISIBLE
            }

            PlaybackPlayerView.State.PLAYING -> {
                view.stateView.visibility = GONE
            }

            // PAUSED changes nothing, so the screen stays as the prior state left it.
            PlaybackPlayerView.State.PAUSED -> {
            }

            // Unlike FAILED, ENDED leaves the controls alone and clears the message text.
            PlaybackPlayerView.State.ENDED -> {
                view.stateView.visibility = VISIBLE
                view.stateView.loadingView.visibility = GONE
                view.stateView.retryBtn.visibility = VISIBLE
                view.stateView.messageTv.text = null
            }

            PlaybackPlayerView.State.FAILED -> {
                view.stateView.visibility = VISIBLE
                view.stateView.loadingView.visibility = GONE
                view.stateView.retryBtn.visibility = VISIBLE
                view.stateView.messageTv.text = view.errorMessage ?: context.getString(StringResources.error_p2p)
                view.stateView.messageTv.setClickableSpan(
                    StringUtils.getString(StringResources.button_here),
                    {
                        // The callback is read at tap time, so a textClickableCall assigned later
                        // still runs, and a null one does nothing.
                        view.textClickableCall?.invoke()
                    }
                )
                view.controlView.visibility = GONE
            }
        }
    }
}
