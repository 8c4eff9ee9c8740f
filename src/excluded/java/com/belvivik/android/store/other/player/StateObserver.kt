/*
 * Property delegate that redraws the player view's overlay and controls whenever its playback
 * state is assigned. After each assignment, afterChange switches on the new state only and sets
 * visibility, text and play-button selection on the view's stateView and controlView. Because the
 * old state is ignored, assigning the same state again applies it again. For FAILED it also reads
 * errorMessage and hasSD from the view and wires clickable words that report back through the
 * view's textClickableCall.
 */
package com.belvivik.android.store.other.player

import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.View
import app.R
import com.belvivik.android.store.other.util.ResourceUtils
import com.belvivik.android.wuuklib.util.setClickableDouble
import com.belvivik.android.wuuklib.util.setClickableSingle
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import utils.DeviceOrientation

class StateObserver (
    initialValue: MediaPlayerView.State,
    private val view:MediaPlayerView,
    private val context:Context
):ObservableProperty<MediaPlayerView.State>(initialValue){
    override fun afterChange(
        property: KProperty<*>,
        oldValue: MediaPlayerView.State,
        newValue: MediaPlayerView.State
    ) {
        val newState = newValue

        when (newState) {
            MediaPlayerView.State.LOADING -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.VISIBLE
                view.stateView.retryBtn.visibility = View.INVISIBLE
                view.stateView.messageTv.text = context.getString(R.string.live_buffering)
                view.controlView.bottomMenu.visibility = View.GONE
            }
            // READY only fills the end-time label, showing 00:00 when no player is set; for
            // example a 125000 ms duration becomes 125 s, 2 min 5 s, so "02:05".
            MediaPlayerView.State.READY -> {
                view.controlView.endTimeLabel.text = view.formatTime(view.player?.duration ?: 0)
            }
            MediaPlayerView.State.PLAYING -> {
                view.stateView.visibility = View.GONE
                view.controlView.bottomMenu.visibility = View.VISIBLE
                // This branch only hides the fullscreen button in landscape and never makes it
                // visible again.
                if (DeviceOrientation.getOrientation() == ORIENTATION_LANDSCAPE) {
                    view.controlView.fullscreenButton.visibility = View.GONE
                }
                // The play button's selected flag is true only in PLAYING; PAUSED, ENDED and
                // FAILED-free paths set it false.
                view.controlView.playButton.isSelected = true
            }
            MediaPlayerView.State.PAUSED -> view.controlView.playButton.isSelected = false
            // ENDED and FAILED both show the overlay with the retry button and no spinner; ENDED
            // clears the message.
            MediaPlayerView.State.ENDED -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.GONE
                view.stateView.retryBtn.visibility = View.VISIBLE
                view.stateView.messageTv.text = null
                view.controlView.playButton.isSelected = false
            }
            MediaPlayerView.State.FAILED -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.GONE
                view.stateView.retryBtn.visibility = View.VISIBLE


                //先設定錯誤訊息,如果view.errorMessage為null,則顯示預設錯誤訊息
                view.stateView.messageTv.text = view.errorMessage ?: context.getString(R.string.error_p2p)
                // With hasSD both the "here" and "sd" words become links, otherwise only "here";
                // each link passes its own label string to textClickableCall, so the receiver
                // tells them apart by that text.
                if (view.hasSD) {
                    view.stateView.messageTv.setClickableDouble(
                        clickableText1 = ResourceUtils.getString(R.string.button_here),
                        clickableText2 = ResourceUtils.getString(R.string.button_sd),
                        clickCall1 = {
                            view.textClickableCall(ResourceUtils.getString(R.string.button_here))
                        },
                        clickCall2 = {
                            view.textClickableCall(ResourceUtils.getString(R.string.button_sd))
                        }
                    )
                }else{
                    view.stateView.messageTv.setClickableSingle(
                        clickableText1 = ResourceUtils.getString(R.string.button_here),
                        clickCall1 = {
                            view.textClickableCall(ResourceUtils.getString(R.string.button_here))
                        }
                    )
                }
                // hasSD is reset to true after every failure, so a false value only affects one
                // error message and must be set again before the next FAILED.
                view.hasSD = true

                // LOADING hides the bottom menu too; only PLAYING shows it again.
                view.controlView.bottomMenu.visibility = View.GONE

            }
        }

    }
}
