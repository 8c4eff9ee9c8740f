/*
 * Delegated property that drives a MultiPlayerView's state overlay: each assignment of a
 * LivePlayState runs afterChange. That method shows the loading spinner, hides the overlay, or
 * shows an error message with a clickable link and a retry button. The link calls the view's
 * textClickableCall, and the retry button goes through RetryClickListener to retryClickableCall;
 * each call happens only when the callback is set.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.view.View
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.makeClickable
import com.belvivik.android.store.widget.MultiPlayerView.LivePlayState
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlayStateObserver(initialValue: LivePlayState, private val view: MultiPlayerView, private val context: Context) :
        ObservableProperty<LivePlayState>(initialValue) {

    /**
     * Runs after every assignment, even when the new value equals the old one. The FAILED branch
     * therefore resets the text and both listeners each time. PLAYING and READY both hide the
     * whole overlay.
     */
    override fun afterChange(property: KProperty<*>, oldValue: LivePlayState, newValue: LivePlayState) {
        when (newValue) {
            LivePlayState.LOADING -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.VISIBLE
                view.stateView.retryBtn.visibility = View.GONE
                view.stateView.messageTv.visibility = View.GONE
            }
            LivePlayState.PLAYING -> view.stateView.visibility = View.GONE
            LivePlayState.FAILED -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.GONE
                view.stateView.retryBtn.visibility = View.VISIBLE
                view.stateView.messageTv.visibility = View.VISIBLE
                view.stateView.messageTv.text = context.getString(StringResources.events_list_video_play_error_3)
                view.stateView.messageTv.makeClickable(context.getString(StringResources.button_here),
                        { view.textClickableCall?.invoke() })
                view.stateView.retryBtn.setOnClickListener(RetryClickListener(view))
            }
            LivePlayState.READY -> view.stateView.visibility = View.GONE
        }

    }
}
