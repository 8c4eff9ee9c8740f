/*
 * Property delegate that redraws a LivePlayerView's state overlay and control buttons each time
 * its state property is assigned. LOADING shows the spinner with a buffering message. PLAYING
 * hides the overlay and enables the record, snapshot, speak, reply and tone controls. FAILED shows
 * a retry button and an error message with a tappable link, and disables the same controls. Other
 * states leave the view unchanged.
 */
package com.belvivik.android.store.player

import android.content.Context
import android.view.View
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.addClickableText
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class StateChangeObserver(initialValue: LivePlayerView.State,
                          private val view: LivePlayerView,
                          private val context: Context)
    : ObservableProperty<LivePlayerView.State>(initialValue) {


    override fun afterChange(property: KProperty<*>, oldValue: LivePlayerView.State, newValue: LivePlayerView.State) {
        when (newValue) {
            LivePlayerView.State.LOADING -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the retry button's space in the layout while
                // loading.
                view.stateView.retryBtn.visibility = View.INVISIBLE
                view.stateView.messageTv.text = context.getString(StringResources.live_buffering)
            }

            LivePlayerView.State.PLAYING -> {
                // Only the overlay is hidden; the spinner, retry button and message are set again
                // by the next LOADING or FAILED.
                view.stateView.visibility = View.GONE
                listOf<View>(
                        view.controlView.recordBtn,
                        view.controlView.recordTv,
                        view.controlView.snapshotBtn,
                        view.controlView.snapshotTv,
                        view.controlView.speakBtn,
                        view.controlView.speakTv,
                        view.controlView.replyBtn,
                        view.controlView.replyTv,
                        view.controlView.toneBtn,
                        view.controlView.toneTv
                ).forEach { it.isEnabled = true }
            }

            LivePlayerView.State.FAILED -> {
                view.stateView.visibility = View.VISIBLE
                view.stateView.loadingView.visibility = View.GONE
                view.stateView.retryBtn.visibility = View.VISIBLE

                // Cases are checked in order. Error code 14 links to device settings. Code 65
                // links to the device help page only when is410Series() returns true. Any other
                // code, including 65 with another or null deviceType, gets the generic error help
                // link.
                when {
                    view.errorCode == 14 -> {
                        // The view's own errorMessage() wins; the string resource is used only
                        // when it returns null.
                        view.stateView.messageTv.text = view.errorMessage()
                                ?: context.getString(StringResources.liveview_tips1)
                        view.stateView.messageTv.addClickableText(context.getString(StringResources.liveview_device_settings),
                                DeviceSettingsClick(view, context))
                    }
                    view.errorCode == 65 && view.deviceType?.is410Series() == true -> {
                        view.stateView.messageTv.text = context.getString(StringResources.liveview_tips2)
                        view.stateView.messageTv.addClickableText(context.getString(StringResources.button_here),
                                DeviceHelpClick(view, context))
                    }
                    else -> {
                        view.stateView.messageTv.text = view.errorMessage()
                                ?: context.getString(StringResources.error_p2p)
                        view.stateView.messageTv.addClickableText(context.getString(StringResources.button_here),
                                ErrorHelpClick(view, context))
                    }
                }

                // Disables the same ten views that PLAYING enables, so the record, snapshot and
                // talk controls cannot be used after a failure.
                listOf<View>(
                        view.controlView.recordBtn,
                        view.controlView.recordTv,
                        view.controlView.snapshotBtn,
                        view.controlView.snapshotTv,
                        view.controlView.speakBtn,
                        view.controlView.speakTv,
                        view.controlView.replyBtn,
                        view.controlView.replyTv,
                        view.controlView.toneBtn,
                        view.controlView.toneTv
                ).forEach { it.isEnabled = false }
            }

            else -> {
            }
        }
    }

}
