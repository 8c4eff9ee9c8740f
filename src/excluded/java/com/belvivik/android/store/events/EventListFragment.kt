/*
 * Plays the newest event's video. When the view is created it observes the event list published by
 * EventsManager and then asks EventsManager to fetch it, with a loading dialog shown. When a list
 * arrives the dialog is hidden and only the first event is made current and played. Playing shows
 * the player in a buffering state, animates the header in, registers a download-state listener for
 * that event and requests its download. The listener turns failures into messages and starts
 * playback on READY; the delete helpers wrap DeleteEventDelegate with loading dialogs.
 */
package com.belvivik.android.store.events

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.databinding.NfceventFragmentEventListBinding
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.cacheFileURL
import com.belvivik.android.store.model.deviceType
import com.belvivik.android.store.model.sdFilePath
import com.belvivik.android.store.player.MediaPlayerView
import com.belvivik.android.store.util.LoadingDialogs
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.LoadMoreView

class EventListFragment : Fragment() {
    /**
     * Assigned in onCreateView, so anything reading it, including playerView, must run after the
     * view exists.
     */
    private lateinit var binding: NfceventFragmentEventListBinding
    /**
     * Created on first access with requireContext, so that first access must happen while the
     * fragment is attached; released in onDestroy.
     */
    private val player by lazy {
        MediaPlayerBuilder.createExoPlayer(requireContext())
    }
    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance.
     */
    private val viewModel: PlayerViewModel by activityViewModels()
    /**
     * Set to the first event of each delivered list; the download listener compares against it to
     * ignore downloads that finish after a newer event took over.
     */
    private var currentEvent: Event? = null
    private val playerView get() = binding.playerView
    private val loadMoreView by lazy { LoadMoreView() }
    /**
     * Non-null only while a loading dialog is on screen; showLoading and hideLoading use it to
     * keep at most one.
     */
    private var loadingDialog: MaterialDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NfceventFragmentEventListBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so list updates stop arriving once the view is destroyed.
        EventsManager.getRequestEventEvent().observe(viewLifecycleOwner) { event ->
            updateFragmentEventList(event.list)
        }
        fetchEventList()
    }

    /**
     * Does nothing when detached. Otherwise the loading dialog is always hidden, and only element
     * 0 is played: with three events, the first becomes currentEvent and the other two are
     * ignored. An empty list leaves the player as it was.
     */
    fun updateFragmentEventList(eventList: List<Event>) {
        if (!isAdded) {
            return
        }
        hideLoading()
        if (eventList.isNotEmpty()) {
            currentEvent = eventList[0]
            _play(eventList[0])
        }
    }

    /**
     * The loading dialog is optional; the request passes the possibly null context through as it
     * is.
     */
    fun fetchEventList(isNeedLoading: Boolean = true) {
        if (isNeedLoading) {
            showLoading()
        }
        EventsManager.requestEvent(context)
    }

    private fun _play(event: Event) {
        // 加载视频之前先将状态设置为BUFFERING，这样PlayerView可以显示加载视频的loading
        playerView.setState(MediaPlayerView.State.BUFFERING)
        playerView.visibility = View.VISIBLE
        showHeaderAnim()
        // The listener captures this event and skips state changes of other events' downloads. A
        // state change for an older event is filtered in READY by comparing against currentEvent.
        // Once the fragment is detached it does nothing, since getString and requireContext would
        // throw.
        VideoFileManager.instance.addDownloadStateListener(object : EventVideoDownloadTask.DownloadStateListener {
            override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errorCode: Int) {
                // The eventId check keeps this listener to its own event even though every
                // registered listener receives every state change.
                if (eventId != event.id || !isAdded) return
                when (state) {
                    EventVideoDownloadTask.State.FAILED -> {
                        when (errorCode) {
                            // record file not found
                            2 -> playerView.setErrorMessage(getString(StringResources.events_recordfile_notfind))
                            // no cloud storage subscription
                            -1001 -> playerView.setErrorMessage(getString(StringResources.events_history_subscribe_cloud_storage))
                            // the device has no storage
                            -1006 -> {
                                // The device type picks the message: Y0210 has its own text, Y0410
                                // and Y0420 share one, and every other type gets the default text.
                                val errorMessage = when (event.deviceType) {
                                    DeviceType.Y0210 -> getString(StringResources.events_history_storage_false_y0210)
                                    DeviceType.Y0410, DeviceType.Y0420 -> getString(StringResources.events_history_storage_false_y0410)
                                    else -> getString(StringResources.events_history_storage_false_w0001)
                                }
                                playerView.setErrorMessage(errorMessage)
                            }
                            else -> {
                                // This branch checks currentEvent, not the captured event. If that
                                // device lacks playback support or storage, a generic error is
                                // shown; otherwise only -1002 sets a message, and any other code
                                // keeps the message that was already set.
                                if ((currentEvent?.deviceType?.isPlaybackSupported != true || currentEvent?.hasStorage != true)) {
                                    playerView.setErrorMessage(getString(StringResources.events_load_video_unknown_error))
                                } else if (errorCode == -1002) {
                                    val unknown = getString(StringResources.events_load_video_unknown_error)
                                    val retry = getString(StringResources.events_load_video_unknown_error_2)
                                    playerView.setErrorMessage("$unknown\n$retry")
                                }
                            }
                        }
                        // Every failure code ends here, so the message is set before the view
                        // switches to FAILED.
                        playerView.setState(MediaPlayerView.State.FAILED)
                    }
                    EventVideoDownloadTask.State.READY -> {
                        // Plays only when this event is still current, the player is visible and
                        // the fragment is shown. A hidden fragment closes the player instead, and
                        // a non-current event on a visible player does nothing.
                        if (event == currentEvent && playerView.visibility == View.VISIBLE && !isHidden) {
                            // Y0410 and Y0420 load the cached file through the view model and play
                            // it in its callback; other types play the cache URL directly.
                            if (event.deviceType == DeviceType.Y0410 || event.deviceType == DeviceType.Y0420) {
                                // 从缓存目录加载视频文件
                                viewModel.loadVideo(event.cacheFileURL) { player.play(it) }
                            } else {
                                // 视频已下载，直接播放
                                player.play(event.cacheFileURL)
                            }
                        } else if (isHidden) {
                            closePlayer()
                        }
                    }
                    else -> {
                    }
                }
            }
        })
        VideoFileManager.instance.requestDownload(event, 1)
    }

    /**
     * The 300 ms animation changes no property; it only makes the header visible when it starts.
     */
    private fun showHeaderAnim() {
        binding.header.animate()
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    binding.header.visibility = View.VISIBLE
                }
            })
            .start()
    }

    /**
     * Resets the view to IDLE, stops the player and hides the view, in that order.
     */
    fun closePlayer() {
        playerView.setState(MediaPlayerView.State.IDLE)
        player.stop()
        playerView.isVisible = false
    }

    /**
     * The dialog variable is shared by the two lambdas, so the result callback dismisses the
     * dialog that the before-callback created, if any. A failure shows its exception as a toast,
     * and the outcome is logged either way.
     */
    private fun leftSlideDelete(event: Event) {
        var dialog: MaterialDialog? = null
        DeleteEventDelegate.deleteEvent(event, {
            dialog = LoadingDialogs.createLoadingDialog(requireContext())
        }) { result ->
            dialog?.dismiss()
            if (result.isFailure) {
                result.exceptionOrNull()?.let { context.showErrorToast(it) }
            }
            LogUtils.v(TAG, "deleteEvent:" + event.sdFilePath + ",isSuccess:" + result.isSuccess)
        }
    }

    /**
     * The deletion runs only after the confirmation dialog's positive button, and the dialog
     * cannot be dismissed by touching outside it.
     */
    private fun delete(events: List<Event>) {
        MaterialDialog(requireContext()).show {
            message(StringResources.events_delete_video)
            positiveButton(StringResources.common_delete) {
                var dialog: MaterialDialog? = null
                DeleteEventDelegate.deleteEvents(events, {
                    dialog = LoadingDialogs.createLoadingDialog(requireContext())
                }) { result ->
                    dialog?.dismiss()
                    if (result.isFailure) {
                        result.exceptionOrNull()?.let { context.showErrorToast(it) }
                    }
                    // The log joins every event's sdFilePath with commas, followed by the overall
                    // success flag.
                    LogUtils.v(TAG, "deleteEvent:" + events.joinToString(",") { event -> event.sdFilePath } + ",isSuccess:" + result.isSuccess)
                }
            }
            negativeButton(StringResources.common_cancel)
            cancelOnTouchOutside(false)
        }
    }

    /**
     * Uses the fragment's shared loading dialog. A successful deletion refetches the list, which
     * shows the loading dialog again; a failure shows the exception as a toast.
     */
    private fun deleteAllDay(events: List<Event>) {
        MaterialDialog(requireContext()).show {
            message(StringResources.event_delete_all_day_video_text)
            positiveButton(StringResources.common_ok) {
                DeleteEventDelegate.deleteEvents(events, { showLoading() }) { result ->
                    hideLoading()
                    if (result.isSuccess) {
                        fetchEventList()
                    } else {
                        result.exceptionOrNull()?.let { context.showErrorToast(it) }
                    }
                }
            }
            negativeButton(StringResources.common_cancel)
        }
    }

    /**
     * Skips creation when detached, because requireContext would throw, or when a dialog is
     * already showing.
     */
    fun showLoading() {
        if (isAdded && loadingDialog == null) {
            loadingDialog = LoadingDialogs.createLoadingDialog(requireContext())
        }
    }

    /**
     * Clearing the field lets the next showLoading create a new dialog.
     */
    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    private fun releasePlayer() {
        player.release()
    }

    companion object {
        private const val TAG = "EventListFragment"
    }
}
