/*
 * Backs a delegated player-state property and, after every assignment, including one that repeats
 * the current value, updates the status overlay and control bar to match. Loading, ended and
 * failed show the overlay and hide the bottom menu, while playing hides the overlay and shows the
 * menu. On failure, parts of the message become clickable links that call FailedHereAction,
 * FailedRetryHereAction, FailedSdAction or FailedCloudAction, each of which forwards its button
 * text to the view.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.setClickableText
import com.belvivik.android.store.util.setClickableTexts
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class StateObserver(
  value: MediaPlayerView.State,
  private val view: MediaPlayerView,
  private val context: Context
) : ObservableProperty<MediaPlayerView.State>(value) {

  override fun afterChange(
    property: KProperty<*>,
    oldValue: MediaPlayerView.State,
    newValue: MediaPlayerView.State
  ) {
    // Shadows View.context inside the with(view) blocks below.
    val context = this.context
    when (newValue) {
      // Shows the spinner and a buffering message; INVISIBLE hides the retry button but keeps its
      // layout space.
      MediaPlayerView.State.LOADING -> {
        with(view) {
          stateView.visibility = View.VISIBLE
          stateView.loadingView.visibility = View.VISIBLE
          stateView.retryBtn.visibility = View.INVISIBLE
          stateView.messageTv.text = context.getString(StringResources.live_buffering)
          controlView.bottomMenu.visibility = View.GONE
        }
      }
      // Puts the formatted current position in the end-time label, falling back to 0 when no
      // player is set.
      MediaPlayerView.State.READY -> {
        with(view) {
          controlView.endTimeLabel.text =
              formatTime(player?.getCurrentPosition() ?: 0L)
        }
      }
      MediaPlayerView.State.PLAYING -> {
        with(view) {
          stateView.visibility =
              View.GONE
          controlView.bottomMenu.visibility =
              View.VISIBLE
          // Hides the fullscreen button only in landscape; in portrait this branch leaves it
          // unchanged.
          if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
            controlView.fullscreenButton.visibility = View.GONE
          controlView.playButton.isSelected = true
        }
      }
      MediaPlayerView.State.PAUSED -> {
        with(view) {
          controlView.playButton.isSelected = false
        }
      }
      // Replaces the spinner with the retry button and clears the message text.
      MediaPlayerView.State.ENDED -> {
        with(view) {
          stateView.visibility = View.VISIBLE
          stateView.loadingView.visibility =
              View.GONE
          stateView.retryBtn.visibility = View.VISIBLE
          stateView.messageTv.text = null
          controlView.playButton.isSelected = false
          controlView.bottomMenu.setVisibility(View.GONE)
        }
      }
      MediaPlayerView.State.FAILED -> {
        with(view) {
          stateView.visibility = View.VISIBLE
          stateView.loadingView.visibility =
              View.GONE
          stateView.retryBtn.visibility = View.VISIBLE
          // Uses the view's errorMessage when it is set, otherwise the generic error_p2p text.
          stateView.messageTv.text =
              errorMessage ?: context.getString(StringResources.error_p2p)
          // With SD available, both the "here" and SD phrases become links; otherwise only "here"
          // does, bound to the retry action.
          if (isSdAvailable())
            stateView.messageTv.setClickableTexts(
                context.getString(StringResources.button_here),
                context.getString(StringResources.button_sd),
                FailedHereAction(view, context), FailedSdAction(view,  context)
            )
          else
            stateView.messageTv.setClickableText(
                context.getString(StringResources.button_here),
                FailedRetryHereAction(view, context)
            )
          // Runs on every failure, whichever branch ran above.
          stateView.messageTv.setClickableText(
              context.getString(StringResources.button_cloud_suggest),
              FailedCloudAction(view, context)
          )
          hasSD = true
          controlView.bottomMenu.visibility = View.GONE
        }
      }
      else -> {
      }
    }
  }
}
