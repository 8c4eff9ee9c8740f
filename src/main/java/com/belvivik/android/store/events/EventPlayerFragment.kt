/*
 * Plays one event video inside a fragment. Depending on the event, it streams a single http URL,
 * downloads the clip to a cache file through ActiveDownloadTracker and plays that file, or hands
 * off to PlaybackActivity for device playback. Taps on the player's controls drive play and pause,
 * audio, fullscreen, saving to the gallery and a human-detection report, while MediaPlayer
 * callbacks update the MediaPlayerView state. currentEvent is the shared state: it decides whether
 * a play request starts new media or toggles the loaded clip, and late download callbacks check it
 * to drop results for other events. When the arguments carry an EventVideo under VIDEO, an Event
 * is built from it and played after a short delay; initView and initListener need playerView, so
 * they run only after onCreateView.
 */
package com.belvivik.android.store.events

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.SubscriptionActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.live.PlaybackActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.getCacheFileURL
import com.belvivik.android.store.model.getDeviceType
import com.belvivik.android.store.model.isCloudVideoAvailable
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.player.MediaPlayer
import com.belvivik.android.store.player.MediaPlayerException
import com.belvivik.android.store.player.MediaPlayerView
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.GalleryVideoSaver
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showToast
import app.ui.binding.EventPlayerBinding
import app.ui.binding.HumanReportDialogBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Implements MediaPlayerListener so that the player's state changes and errors reach
 * onPlaybackStateChanged and onPlayerError.
 */
class EventPlayerFragment : BaseFragment(), MediaPlayer.MediaPlayerListener {

    /**
     * Set only between onCreateView and onDestroyView; delayed or asynchronous work reads this
     * nullable field to detect a destroyed view.
     */
    private var _binding: EventPlayerBinding? = null

    /**
     * Throws if read after onDestroyView, so late callbacks must go through _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateView from the included player layout; every init and control method
     * reads it, so none may run before that.
     */
    private lateinit var playerView: MediaPlayerView

    /**
     * Scoped to the host activity, so the fragment and the activity share one EventListViewModel.
     */
    private val viewModel: EventListViewModel by activityViewModels()

    /**
     * Built on first access, which happens in initView when it is attached to playerView; the
     * fragment registers itself as listener exactly once here.
     */
    private val player: MediaPlayer by lazy {
        MediaPlayer(requireContext()).apply {
            addListener(this@EventPlayerFragment)
        }
    }

    /**
     * The event now loaded or loading; play compares against it to choose between new media and
     * toggling, and download callbacks ignore any other event.
     */
    private var currentEvent: Event? = null

    /**
     * Filled from the portrait layout in initView and applied in onConfigurationChanged when the
     * device returns to portrait.
     */
    private val portraitConstraintSet = ConstraintSet()

    /**
     * Filled from the landscape layout in initView and applied when the device turns to landscape.
     */
    private val landScapeConstraintSet = ConstraintSet()

    /**
     * Blocks a second save download for a streamed clip while one is running; it is reset on both
     * READY and FAILED.
     */
    private var is510Download = false

    /**
     * 初始化
     */
    private fun initView() {
        // The cloned portrait set gets the status bar height as its top margin, so the player does
        // not slide under the status bar when the set is reapplied after rotation.
        portraitConstraintSet.clone(context, LayoutResources.fragment_event_player)
        portraitConstraintSet.setMargin(ViewIds.player_view, ConstraintSet.TOP, BarUtils.getStatusBarHeight())
        landScapeConstraintSet.clone(context, LayoutResources.fragment_event_player_landscape)
        // Hidden until play or the notification path makes it visible.
        playerView.visibility = View.GONE
        playerView.player = player
        playerView.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = BarUtils.getStatusBarHeight()
            layoutParams = params
        }
        // The render view is sized to the full screen width at a 4:3 ratio; for example, a width
        // of 1080 px gives a height of 1080 * 3 / 4 = 810 px.
        playerView.renderView.apply {
            val params = layoutParams as FrameLayout.LayoutParams
            params.width = com.blankj.utilcode.util.ScreenUtils.getScreenWidth()
            params.height = (com.blankj.utilcode.util.ScreenUtils.getScreenWidth() * 3f / 4).toInt()
            layoutParams = params
        }
        // Runs last because the notification path overrides the visibility and constraints set
        // above.
        adaptNotification()
    }

    /**
     * 初始化播放器事件
     */
    private fun initListener() {
        // 重试按钮
        playerView.stateView.retryBtn.setOnClickListener {
            // Retry goes through play; for the same event in FAILED, that calls _play again.
            currentEvent?.let { play(it) }
        }
        playerView.controlView.apply {
            // There is no close button here, and back acts as the fullscreen toggle, so in
            // landscape it rotates back to portrait.
            closeButton.visibility = View.GONE
            backButton.setOnClickListener { toggleFullscreen() }
            playButton.setOnClickListener { togglePlayer() }
            audioButton.setOnClickListener { toggleAudio() }
            downloadButton.setOnClickListener { saveToAlbum() }
            reportButton.setOnClickListener { report() }
            fullscreenButton.setOnClickListener { toggleFullscreen() }
        }

        // Links are matched by their displayed text, so these comparisons depend on the view
        // rendering the same string resources.
        playerView.setTextClickableCall { text ->
            if (text == getString(StringResources.button_here)) {
                // The "here" link opens device playback only when the device supports it and the
                // first URL contains "http"; otherwise it falls through to the device help page.
                currentEvent?.let { event ->
                    if (event.getDeviceType().isPlaybackSupported()) {
                        event.videoUrls?.let { videoUrls ->
                            if (videoUrls.isNotEmpty() && videoUrls[0].contains("http")) {
                                toPlayback(event.deviceId, event.timestamp.toLong())
                                return@setTextClickableCall
                            }
                        }
                    }
                    WebViewActivity.start(context, DeviceHelpUrls.getUrl(event.getDeviceType()))
                }
            } else if (text == getString(StringResources.button_sd)) {
                currentEvent?.let { event ->
                    toPlayback(event.deviceId, event.timestamp.toLong())
                }
            } else if (text == getString(StringResources.button_cloud_suggest)) {
                SubscriptionActivity.start(activity)
            }
        }
    }

    /**
     * Does nothing when DeviceManager has no device whose serial matches event.deviceId.
     */
    private fun toPlayback(deviceId: String, timestamp: Long) {
        val device = DeviceManager.findDeviceBySn(deviceId)
        device?.let {
            PlaybackActivity.start(
                requireContext(),
                device.sn,
                device.name,
                device.type,
                device.connectParams,
                timestamp
            )
        }
    }


    /**
     * Returns null when the fragment was opened without an EventVideo; a non-null value switches
     * the layout handling and skips the playback redirect in play.
     */
    private fun getFromNotification(): EventVideo? {
        return arguments?.getSerializable(VIDEO) as? EventVideo
    }

    /**
     * Builds the Event from the EventVideo fields, with fixed values for the second argument and
     * duration, and plays it after a 500 ms delay.
     */
    private fun adaptNotification() {
        getFromNotification()?.let {
            updateNotificationView()
            binding.fromPlayback.text = it.playbackTip
            // The delay is posted on a view, and _binding is checked inside it, so no playback
            // starts once the view has been destroyed.
            binding.fromPlayback.postDelayed({
                // 视图已销毁时不再播放
                _binding?.let { _ ->
                    val event = Event(
                        it.uuid,
                        0,
                        filename = it.filename,
                        timestamp = it.timestamp.toString(),
                        timezone = it.timezone,
                        videoUrls = it.videoUrls,
                        did = it.did,
                        hasStorage = it.storage,
                        dsk = it.dsk,
                        version = it.version,
                        cookies = it.cookies,
                        deviceId = it.sn,
                        server = it.initString,
                        duration = 100
                    )
                    play(event)
                }
            }, 500)
        }
    }

    private fun updateNotificationView() {
        // Black background behind the full-size player.
        binding.root.setBackgroundColor(Color.parseColor("#000000"))
        playerView.visibility = View.VISIBLE
        playerView.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // Zero is ConstraintLayout's parent id, so these pin the player to all four edges of
            // the root.
            params.startToStart = 0
            params.endToEnd = 0
            params.topToTop = 0
            params.bottomToBottom = 0
            layoutParams = params
        }

        binding.fromPlaybackClose.visibility = View.VISIBLE
        // The close button finishes the host only when it is an EventPlayerActivity.
        binding.fromPlaybackClose.setOnClickListener {
            (activity as? EventPlayerActivity)?.finish()
        }
    }

    /**
     * 开始播放视频
     *
     * @param event 视频信息
     */
    private fun play(event: Event) {
        // Outside the notification path, an event whose device supports playback, with no cloud
        // video and hasStorage exactly true, goes to PlaybackActivity; a null hasStorage counts as
        // false.
        if ((getFromNotification() == null) && event.getDeviceType()
                .isPlaybackSupported() && !event.isCloudVideoAvailable() && event.hasStorage == true
        ) {
            toPlayback(event.deviceId, event.timestamp.toLong())
        } else {
            openPlayerView()
            // 新资源
            if (event != currentEvent) {
                _play(event)
            } else {
                // LOADING and READY are ignored, so repeated taps during loading do not restart
                // the clip.
                when (playerView.state) {
                    MediaPlayerView.State.PLAYING -> pausePlayer()
                    MediaPlayerView.State.PAUSED -> resumePlayer()
                    MediaPlayerView.State.ENDED, MediaPlayerView.State.FAILED -> _play(event)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Pauses the current clip, shows LOADING and records currentEvent before any asynchronous
     * work, so later callbacks can tell whether their event is still current.
     */
    private fun _play(event: Event) {
        pausePlayer()
        playerView.state = MediaPlayerView.State.LOADING
        currentEvent = event
        // Streams directly only when there is exactly one URL and it contains "http"; for example,
        // two URLs or a non-http URL take the download path below.
        if (event.getDeviceType().isPlaybackSupported()) {
            event.videoUrls?.let { videoUrls ->
                if (videoUrls.isNotEmpty() && videoUrls.size == 1 && videoUrls[0].contains(
                        "http"
                    )
                ) {
                    player.playUrl(videoUrls[0], event.cookies)
                    return
                }
            }
        }
        // The download listener may fire after the user has moved on, so each branch checks
        // currentEvent first.
        ActiveDownloadTracker.instance.startDownload(event,
            object : EventVideoDownloadTask.DownloadListener {
                override fun onStateChanged(
                    eventId: String,
                    state: EventVideoDownloadTask.State,
                    errorCode: Int
                ) {
                    when (state) {
                        EventVideoDownloadTask.State.READY -> {
                            // Plays only if the event is still current, the player is visible and
                            // the fragment is shown; if the fragment is hidden, closePlayer clears
                            // currentEvent so the next play reloads the clip.
                            if (event == currentEvent && playerView.isVisible && !isHidden) {
                                // Cache files for Y0410 and Y0420 first go through
                                // viewModel.fixVideoSize, and its callback plays the path it
                                // returns.
                                if ((event.getDeviceType() != DeviceType.Y0410) && (event.getDeviceType() != DeviceType.Y0420)) {
                                    player.play(event.getCacheFileURL())
                                } else {
                                    viewModel.fixVideoSize(event.getCacheFileURL()) {
                                        player.play(it)
                                    }
                                }
                            } else if (isHidden) {
                                closePlayer()
                            }
                        }
                        EventVideoDownloadTask.State.FAILED -> {
                            // Failures for a stale event are dropped whole, leaving the player's
                            // view untouched.
                            if (event != currentEvent) return
                            // Each known code maps to its own resource: 2 to
                            // events_recordfile_notfind, -1001 to the cloud storage subscription
                            // text, and -1006 to a storage message chosen by device type.
                            when (errorCode) {
                                2 -> {
                                    playerView.setErrorMessage(getString(StringResources.events_recordfile_notfind))
                                }
                                -1001 -> {
                                    playerView.setErrorMessage(getString(StringResources.events_history_subscribe_cloud_storage))
                                }
                                -1006 -> {
                                    playerView.setErrorMessage(
                                        when (event.getDeviceType()) {
                                            DeviceType.Y0210 -> getString(StringResources.events_history_storage_false_y0210)
                                            DeviceType.Y0410, DeviceType.Y0420 -> getString(StringResources.events_history_storage_false_y0410)
                                            else -> getString(StringResources.events_history_storage_false_w0001)
                                        }
                                    )
                                }
                                else -> {
                                    // For other codes, a playback-capable device with storage
                                    // shows the two-line unknown-error text only for -1002.
                                    // Without storage, or on devices without playback support, the
                                    // one-line text is shown.
                                    if ((currentEvent?.getDeviceType()
                                            ?.isPlaybackSupported() == true)
                                    ) {
                                        if (currentEvent?.hasStorage == true) {
                                            if (errorCode == -1002) {
                                                playerView.setErrorMessage(
                                                    getString(StringResources.events_load_video_unknown_error) + "\n"
                                                            + getString(StringResources.events_load_video_unknown_error_2)
                                                )
                                            }
                                        } else {
                                            playerView.setErrorMessage(getString(StringResources.events_load_video_unknown_error))
                                        }
                                    } else {
                                        playerView.setErrorMessage(getString(StringResources.events_load_video_unknown_error))
                                    }
                                }
                            }
                            // Reached for every failure of the current event, so the retry button
                            // becomes available.
                            playerView.state = MediaPlayerView.State.FAILED
                        }
                        else -> Unit
                    }
                }
            }
        )
    }

    /**
     * Uses the player's own isPlaying, not the view state, to choose the direction of the toggle.
     */
    private fun togglePlayer() {
        if (player.isPlaying()) pausePlayer() else resumePlayer()
    }

    /**
     * Skipped in FAILED so the error view stays on screen instead of turning into PAUSED.
     */
    private fun pausePlayer() {
        if (playerView.state != MediaPlayerView.State.FAILED) {
            player.pause()
            playerView.state = MediaPlayerView.State.PAUSED
        }
    }

    /**
     * Resumes without checks; callers such as onResume and onHiddenChanged check the state first.
     */
    private fun resumePlayer() {
        player.resume()
        playerView.state = MediaPlayerView.State.PLAYING
    }

    /**
     * Only requests an orientation; the layout swap happens in onConfigurationChanged when the
     * activity receives the change.
     */
    private fun toggleFullscreen() {
        activity?.apply {
            val orientation =
                if (ScreenUtils.instance.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            requestedOrientation = orientation
        }
    }

    private fun toggleAudio() {
        // The button's selected flag is the source of truth: going from unselected to selected
        // enables audio, and the reverse mutes it.
        val selected = playerView.controlView.audioButton.isSelected
        playerView.controlView.audioButton.isSelected = !selected
        player.setAudioEnabled(!selected)
    }

    /**
     * A streamed clip may not exist on disk, so it is downloaded before saving; other events were
     * already downloaded by _play and are saved from the cache path.
     */
    private fun saveToAlbum() {
        val event = currentEvent ?: return
        val cacheFile = event.getCacheFileURL()
        if (event.getDeviceType().isPlaybackSupported()) {
            event.videoUrls?.let { videoUrls ->
                if (videoUrls.isNotEmpty() && videoUrls.size == 1 && videoUrls[0].contains("http")) {
                    // When FileUtils.isFileExists accepts the cache path, the file is saved without a new download.
                    if (FileUtils.isFileExists(cacheFile)) {
                        saveFileToAlbum(cacheFile)
                        return
                    }
                    // Returns silently while the earlier save download is still running.
                    if (is510Download) return
                    is510Download = true
                    toast(getString(StringResources.events_list_start_downloading))
                    ActiveDownloadTracker.instance.startDownload(event,
                        object : EventVideoDownloadTask.DownloadListener {
                            override fun onStateChanged(
                                eventId: String,
                                state: EventVideoDownloadTask.State,
                                errorCode: Int
                            ) {
                                when (state) {
                                    EventVideoDownloadTask.State.READY -> {
                                        // Saves the cacheFile path computed before the download
                                        // started.
                                        saveFileToAlbum(cacheFile)
                                        is510Download = false
                                        LogUtils.i("准备完成，解除拦截")
                                    }
                                    EventVideoDownloadTask.State.FAILED -> {
                                        showToast(context, getString(StringResources.events_save_video_hint3))
                                        is510Download = false
                                        LogUtils.i("下载失败，解除拦截")
                                    }
                                    else -> Unit
                                }

                            }
                        }
                    )
                    return
                }
            }
        }
        // Events not streamed were played from the cache file that _play downloaded, so the same
        // path is saved.
        saveFileToAlbum(cacheFile)
    }

    private fun saveFileToAlbum(path: String) {
        // The gallery write runs on the io scheduler and the toasts on the main thread; the
        // subscription is registered in mDisposables from BaseFragment.
        addToComposite(
            GalleryVideoSaver
                .save(requireContext(), File(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showToast(context, getString(StringResources.events_save_video_hint1))
                    },
                    {
                        showToast(context, getString(StringResources.events_save_video_hint3))
                    }
                ),
            mDisposables
        )
    }

    private fun report() {
        val event = currentEvent ?: return
        // The back key cancels the dialog, but touching outside does not.
        val dialog = MaterialDialog(requireContext()).cancelable(true).cancelOnTouchOutside(false)
        val view = HumanReportDialogBinding.inflate(layoutInflater, null, false).apply {
            yesBtn.setOnClickListener {
                // Yes reports the event as "human", no reports it with null, and cancel sends
                // nothing.
                viewModel.reportEventDetection(event, "human")
                dialog.dismiss()
            }
            noBtn.setOnClickListener {
                viewModel.reportEventDetection(event, null)
                dialog.dismiss()
            }
            cancelBtn.setOnClickListener {
                dialog.dismiss()
            }
        }.run {
            root
        }
        dialog.customView(view = view)
        dialog.show()
    }

    /**
     * Clearing currentEvent makes the next play of the same event start fresh through _play
     * instead of toggling.
     */
    private fun closePlayer() {
        pausePlayer()
        closePlayerView()
        currentEvent = null
    }

    private fun openPlayerView() {
        if (!playerView.isVisible) {
            playerView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun closePlayerView() {
        if (!playerView.isVisible) return
        playerView.visibility = View.GONE
    }

    //
    // lifecycle
    //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        // playerView is set here, before onViewCreated runs initView and initListener.
        super.onCreateView(inflater, container, bundle)
        _binding = EventPlayerBinding.inflate(inflater, container, false)
        playerView = binding.playerView.root
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initView()
        initListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later code uses _binding to detect this state.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player and the download tracker are released only when the fragment itself is
        // destroyed, not when its view is.
        player.release()
        ActiveDownloadTracker.instance.clear()
    }

    override fun onResume() {
        super.onResume()
        if (playerView.isVisible) {
            // Seeks the player to its own current position, then resumes only when the clip sits
            // in READY and the fragment is shown.
            player.seekTo(player.currentPosition())
            if (!isHidden && playerView.state == MediaPlayerView.State.READY) resumePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only a clip that is actually playing, so a clip held in READY keeps that state.
        if (player.isPlaying()) {
            pausePlayer()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding always pauses; showing resumes only when the fragment is resumed and the clip is
        // READY.
        if (hidden) {
            pausePlayer()
        } else if (isResumed && playerView.state == MediaPlayerView.State.READY) {
            resumePlayer()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Before super runs, landscape sets the fullscreen window flag and hides the navigation
        // bar, and portrait undoes both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            activity?.let { BarUtils.setNavBarVisibility(it, false) }
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.let { BarUtils.setNavBarVisibility(it, true) }
        }
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Applying the portrait set restores the layout's constraints, so the notification
                // path calls updateNotificationView again to re-pin the player and show the close
                // button.
                portraitConstraintSet.applyTo(binding.root)
                if (getFromNotification() != null) {
                    updateNotificationView()
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                landScapeConstraintSet.applyTo(binding.root)
            }
            else -> Unit
        }
    }

    //
    // callback
    //

    override fun onPlaybackStateChanged(state: MediaPlayer.State) {
        when (state) {
            // READY resumes when the fragment is resumed and shown, so a loaded clip starts without a
            // tap; otherwise the clip is held paused in READY until onResume or show resumes it.
            MediaPlayer.State.READY -> {
                playerView.state = MediaPlayerView.State.READY
                if (isResumed && !isHidden) resumePlayer() else player.pause()
            }
            // ENDED lets a later play of the same event restart it through _play.
            MediaPlayer.State.ENDED -> {
                playerView.state = MediaPlayerView.State.ENDED
            }
            else -> Unit
        }
    }

    override fun onPlayerError(error: MediaPlayerException) {
        // The generic message is the default. A streamed single http URL instead gets
        // play_error_3, with play_error_4 appended unless hasStorage is exactly false, and the SD
        // option is turned off.
        var message = getString(StringResources.something_wrong)
        currentEvent?.let { event ->
            if (event.getDeviceType().isPlaybackSupported()) {
                event.videoUrls?.let { videoUrls ->
                    if (videoUrls.isNotEmpty() && videoUrls.size == 1 && videoUrls[0].contains("http")) {
                        message = getString(StringResources.events_list_video_play_error_3) + (if (event.hasStorage == false) {
                            ""
                        } else {
                            getString(StringResources.events_list_video_play_error_4)
                        })
                        playerView.setHasSD(false)
                    }
                }
            }
        }
        playerView.setErrorMessage(message)
        playerView.state = MediaPlayerView.State.FAILED
    }

    //
    // callbacks end
    //

    companion object {
        const val TAG = "EventListFragment"
        /**
         * Argument key under which getFromNotification reads the EventVideo.
         */
        const val VIDEO = "from_notification"
    }

}
