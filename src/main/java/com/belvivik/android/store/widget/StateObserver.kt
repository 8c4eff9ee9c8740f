/*
 * A property delegate that updates the player's overlay views whenever the delegated play state is
 * assigned. afterChange runs after every assignment, including one that sets the same state again,
 * so the views are set once more. PLAYING hides the overlay, LOADING shows only the spinner, and
 * FAILED shows the retry button and an error message with a clickable part. Any other state leaves
 * the views as they are.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.view.View
import com.belvivik.android.store.R
import com.belvivik.android.store.util.setTextClickable
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class StateObserver(initialValue: DetectionPlayerView.LivePlayState,
                    private val view: DetectionPlayerView,
                    private val context: Context) : ObservableProperty<DetectionPlayerView.LivePlayState>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: DetectionPlayerView.LivePlayState,
        newValue: DetectionPlayerView.LivePlayState,
    ) {
        when (newValue) {
            DetectionPlayerView.LivePlayState.PLAYING -> {
                // Handle playing state
                view.stateView.visibility = View.GONE
            }

            DetectionPlayerView.LivePlayState.FAILED -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.GONE
                view.stateView.retryBtn.visibility = View.VISIBLE
                view.stateView.messageTv.visibility = View.VISIBLE
                view.stateView.messageTv.text =
                    context.getString(R.string.error_p2p)

                // The tappable part uses the button_here string, and a tap forwards to the view's
                // textClickableCall, if one is set.
                view.stateView.messageTv.setTextClickable(
                    context.getString(R.string.button_here), {
                        view.textClickableCall?.invoke()
                    })
            }

            DetectionPlayerView.LivePlayState.LOADING -> {
                // Handle loading state
                view.stateView.visibility = View.VISIBLE
                // Retry and message are hidden here because a previous FAILED state may have left
                // them visible.
                view.stateView.loadingView.visibility = View.VISIBLE
                view.stateView.retryBtn.visibility = View.GONE
                view.stateView.messageTv.visibility = View.GONE
            }

            else -> {
            }
        }
    }
}
