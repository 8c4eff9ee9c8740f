/*
 * Reacts to a video download task's state changes for one event in the event list fragment. On
 * READY it plays the cached file if that event is still on screen and the player is visible, or
 * closes the player if the fragment is hidden. On FAILED it picks an error message by error code
 * and device type, then puts the player into its failed state. Other states are ignored.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import android.view.View
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.EventVideoDownloadTask.State
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.EventVideoDownloadTask.StateListener
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.cacheFileURL
import com.belvivik.android.store.model.deviceType
import com.belvivik.android.store.other.player.MediaPlayerView
import extensions.ColorResolver
import resources.R

private class EventListFragmentPlayListener(
    private val event: Event,
    private val fragment: EventListFragment,
) : StateListener {

    override fun onStateChanged(eventId: String, state: State, errorCode: Int) {
        when (state) {
            State.READY -> {
                // The download can finish after the user has moved on, so playback starts only
                // when this listener's event is still the current one, the player view is visible
                // and the fragment is not hidden.
                if (event == fragment.currentEvent && fragment.playerView.visibility == View.VISIBLE && !fragment.isHidden) {
                    if (event.deviceType == DeviceType.Y0410) {
                        // For Y0410 devices the cache path goes through the view model's
                        // prepareVideo first, and the player gets the value passed to the callback
                        // instead of the cache path itself.
                        fragment.viewModel.prepareVideo(event.cacheFileURL) {
                            fragment.player.play(it)
                        }
                    } else {
                        fragment.player.play(event.cacheFileURL)
                    }
                } else if (fragment.isHidden) fragment.closePlayer()
            }

            State.FAILED -> {

                when (errorCode) {
                    -1006 -> {
                        // -1006 picks a storage message for the event's device type, and any type
                        // not listed falls back to the w0001 text.
                        fragment.playerView.setErrorMessage(
                            when (event.deviceType) {
                                //require add storage
                                DeviceType.Y0210 -> ColorResolver.getString(R.string.events_history_storage_false_y0210)
                                DeviceType.Y0310 -> ColorResolver.getString(R.string.events_history_storage_false_y0310)
                                DeviceType.Y0410 -> ColorResolver.getString(R.string.events_history_storage_false_y0410)
                                DeviceType.Y0510 -> ColorResolver.getString(R.string.events_history_storage_false_y0510)
                                DeviceType.Y0910 -> ColorResolver.getString(R.string.events_history_storage_false_y0910)
                                else -> ColorResolver.getString(R.string.events_history_storage_false_w0001)
                            }
                        )
                    }

                    -1001 -> {
                        fragment.playerView.setErrorMessage(ColorResolver.getString(R.string.events_history_subscribe_cloud_storage))
                    }

                    2 -> {
                        fragment.playerView.setErrorMessage(ColorResolver.getString(R.string.events_recordfile_notfind))
                    }

                    else -> {
                        // This checks the fragment's current event, not this listener's event.
                        // When that event is null, does not support playback or has no storage,
                        // the generic unknown-error text is shown.
                        val download =
                            fragment.currentEvent?.deviceType?.isPlaybackSupported() == true && fragment.currentEvent?.hasStorage == true
                        if (!download) {
                            fragment.playerView.setErrorMessage(ColorResolver.getString(R.string.events_load_video_unknown_error))
                        } else {
                            // With download true, -1002 shows the two unknown-error strings on
                            // separate lines.
                            when (errorCode) {
                                -1002 -> {
                                    fragment.playerView.setErrorMessage(
                                        "${ColorResolver.getString(R.string.events_load_video_unknown_error)}\n${ColorResolver.getString(R.string.events_load_video_unknown_error_2)}"
                                    )
                                }
                            }
                        }
                    }
                }
                // This runs after every error-code branch, so the player shows its failed state
                // whichever message was set.
                fragment.playerView.setState(MediaPlayerView.State.FAILED)
            }

            else -> {}
        }
    }

}
