/*
 * Plays the video of an event inside this fragment. It either streams a single http URL directly
 * or asks DownloadManager to fetch the event video to a cache file, then plays it through a
 * MediaPlayer bound to a MediaPlayerView. currentEvent is the shared state. play uses it to choose
 * between opening device playback in LiveActivity, starting a new load through _play, or toggling
 * pause and resume, and the async download callbacks compare against it to drop stale results. The
 * fragment is the player's listener, so onPlaybackStateChanged and onPlayerError drive the view's
 * state and error text. When started with an EventVideo argument, it builds an Event from it and
 * shows a black full-screen layout with a close button.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import reporting.ErrorReporter
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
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
import com.blankj.utilcode.util.d0_2
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveActivity
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.EventVideoDownloadTask
import com.belvivik.android.store.appmodule.submodule.event.viewmodel.EventListViewModel
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.model.cacheFileURL
import com.belvivik.android.store.model.deviceType
import com.belvivik.android.store.model.isCloudVideoAvailable
import com.belvivik.android.store.other.player.MediaPlayer
import com.belvivik.android.store.other.player.MediaPlayerException
import com.belvivik.android.store.other.player.MediaPlayerView
import com.belvivik.android.store.other.util.MediaStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.showHud
import databinding.DialogEventReportBinding
import databinding.FragmentEventPlayerBinding
import res.R
import common.DeviceOrientation
import common.ResourceProvider
import common.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import download.DownloadManager
import repository.DeviceRepository
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.i_2

class EventPlayerFragment : BaseFragment(), MediaPlayer.MediaPlayerListener {

    /**
     * VIDEO is the argument key that fromNotification reads the EventVideo from.
     */
    companion object {
        const val VIDEO = "from_notification"
        const val TAG = "EventListFragment"
    }

    /**
     * The event being loaded or shown; it is set in _play and cleared by closePlayer. Download
     * callbacks compare their own event to it with equality, so a result for an event the user has
     * already replaced is ignored.
     */
    private var currentEvent: Event? = null
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentEventPlayerBinding? = null
    /**
     * Set while saveToAlbum's download is running so repeated taps do not start a second download;
     * only the READY and FAILED callbacks reset it.
     */
    private var is510Download: Boolean = false

    /**
     * Both sets are loaded from layouts in initView and applied to the root in
     * onConfigurationChanged.
     */
    private val portraitConstraintSet = ConstraintSet()
    private val landScapeConstraintSet = ConstraintSet()

    private val binding get() = _binding!!

    /**
     * Assigned in onViewCreated; touching it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var playerView: MediaPlayerView
        private set
    private val viewModel: EventListViewModel by activityViewModels()

    /**
     * Read from the arguments on every access. It is null unless an EventVideo was passed under
     * VIDEO, and that also decides whether play may redirect to device playback.
     */
    private val fromNotification: EventVideo?
        get() {
            return arguments?.getSerializable(VIDEO) as? EventVideo
        }

    /**
     * Created on first use, which needs an attached context; the fragment registers itself so the
     * player's callbacks reach this class.
     */
    private val player: MediaPlayer by lazy {
        MediaPlayer(requireContext()).apply {
            addListener(this@EventPlayerFragment)
        }
    }

    /**
     * Returns early with no EventVideo argument. Otherwise it shows the notification layout and
     * tip, then after 500 ms builds an Event from the EventVideo fields (eventType 0, confidence
     * 100, empty thumbnail) and plays it. The _binding check skips the play if the view was
     * destroyed during the delay.
     */
    private fun adaptNotification() {
        val video = fromNotification
        if (video == null) {
            return
        }
        updateNotificationView()
        binding.playbackTip.text = video.playbackTip
        binding.playbackTip.postDelayed({
            if (_binding == null) {
                return@postDelayed
            }
            val e = Event(
                id = video.uuid,
                eventType = 0,
                videoUrls = video.videoUrls,
                confidence = 100,
                filename = video.filename,
                timestamp = video.timestamp.toString(),
                timezone = video.timezone,
                sn = video.sn,
                deviceId = video.did,
                thumbnailUrl = "",
                initString = video.initString,
                hasStorage = video.storage,
                version = video.version
            )
            play(e)
        }, 500)
    }

    private fun _play(event: Event) {
        pausePlayer()

        playerView.state = MediaPlayerView.State.LOADING

        currentEvent = event

        if (event.deviceType.isPlaybackSupported) {
            val videoUrls = event.videoUrls
            if (!videoUrls.isNullOrEmpty() && videoUrls.size == 1 && videoUrls[0].contains("http")) {
                player.play(videoUrls[0])
                ErrorReporter.info("EventVideoLoader", "播放成功，只有一个视频，直接通过url播放，设备类型：${event.deviceType}， videoUrl:${videoUrls[0]}",
                    mapOf("type" to "cloud"))
                return
            }
        }

        // The listener may fire after the user switched events or hid the fragment; only the READY
        // and FAILED states are handled.
        DownloadManager.download(
          event,
          object : EventVideoDownloadTask.StateListener {
              override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errorCode: Int) {
                  when (state) {
                      EventVideoDownloadTask.State.READY -> {
                          // Plays only if this is still the current event and the player is
                          // visible on a shown fragment; if the fragment is hidden it closes the
                          // player instead. For Y0410 the cached file first goes through
                          // viewModel.prepareVideo, and the path it hands back is what gets
                          // played.
                          if (event == currentEvent && playerView.isVisible && !isHidden) {
                              if (event.deviceType == DeviceType.Y0410){
                                  viewModel.prepareVideo(event.cacheFileURL) {
                                      //这里如果完成了，再播放
                                      player.play(it)
                                  }
                              }else{
                                  player.play(event.cacheFileURL)
                              }
                          }
                          else if (isHidden) {
                              closePlayer()
                          }
                      }
                      EventVideoDownloadTask.State.FAILED -> {
                          // 下载失败
                          if (event != currentEvent) return
                          run {
                              when (errorCode) {
                                  2 -> {
                                      playerView.errorMessage = ResourceProvider.getString(R.string.events_recordfile_notfind)
                                  }
                                  -1001 -> {
                                      playerView.errorMessage = ResourceProvider.getString(R.string.events_history_subscribe_cloud_storage)
                                  }
                                  -1006 -> {
                                      val deviceType = event.deviceType
                                      playerView.errorMessage = when (deviceType) {
                                          DeviceType.W0001 -> ResourceProvider.getString(R.string.events_history_storage_false_w0001)
                                          DeviceType.Y0210 -> ResourceProvider.getString(R.string.events_history_storage_false_y0210)
                                          DeviceType.Y0310 -> ResourceProvider.getString(R.string.events_history_storage_false_y0310)
                                          DeviceType.Y0410 -> ResourceProvider.getString(R.string.events_history_storage_false_y0410)
                                          DeviceType.Y0510 -> ResourceProvider.getString(R.string.events_history_storage_false_y0510)
                                          DeviceType.Y0910 -> ResourceProvider.getString(R.string.events_history_storage_false_y0910)
                                          else -> ResourceProvider.getString(R.string.events_history_storage_false_w0001)
                                      }
                                  }
                                  else -> {
                                      // The stale check above means this equals event. For
                                      // playback-supported devices with storage, only -1002 sets a
                                      // two-line message; any other code leaves the previous
                                      // errorMessage in place. No storage, or an unsupported
                                      // device, gives the unknown-error text.
                                      val currentEvent1 = currentEvent
                                      if (currentEvent1 != null && currentEvent1.deviceType.isPlaybackSupported) {
                                          if (currentEvent1.hasStorage == true) {
                                              when (errorCode){
                                                  -1002 -> {
                                                      playerView.errorMessage = ResourceProvider.getString(R.string.events_load_video_unknown_error) +
                                                              "\n" + ResourceProvider.getString(R.string.events_load_video_unknown_error_2)
                                                  }
                                                  else -> {}
                                              }

                                          }else {
                                              playerView.errorMessage = ResourceProvider.getString(R.string.events_load_video_unknown_error)
                                          }
                                      } else {
                                          playerView.errorMessage = ResourceProvider.getString(R.string.events_load_video_unknown_error)
                                      }
                                  }
                              }
                          }
                          // Every non-stale failure ends here, which is what makes retry go
                          // through _play again.
                          playerView.state = MediaPlayerView.State.FAILED
                      }
                      else -> {}
                  }
              }
          }
        )
    }

    /**
     * Pauses before hiding the view. Clearing currentEvent makes the next play treat any event as
     * new and reload it.
     */
    internal fun closePlayer() {
        pausePlayer()
        closePlayerView()
        currentEvent = null
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun closePlayerView() {
        if (!playerView.isVisible) {
            return
        }
        playerView.visibility = View.GONE
    }

    /**
     * Retry re-enters play, which for a FAILED or ENDED view reloads through _play. Back and
     * fullscreen both flip the orientation.
     */
    private fun initListener() {
        playerView.stateView.retryBtn.setOnClickListener {
            currentEvent?.let { play(it) }
        }
        playerView.controlView.closeButton.visibility = View.GONE
        playerView.controlView.backButton.setOnClickListener { toggleFullscreen() }
        playerView.controlView.playButton.setOnClickListener { togglePlayer() }
        playerView.controlView.audioButton.setOnClickListener { toggleAudio() }
        playerView.controlView.downloadButton.setOnClickListener { saveToAlbum() }
        playerView.controlView.reportButton.setOnClickListener { report() }
        playerView.controlView.fullscreenButton.setOnClickListener { toggleFullscreen() }
        // Tapped text is matched against resolved string resources. For the "here" text, an event
        // that cannot be streamed directly (unsupported device, no URLs, or a first URL without
        // "http") opens the support web page; otherwise it jumps to device playback at the event
        // timestamp.
        playerView.textClickableCall = { text ->
            if (text == StringResolver.resolve(R.string.button_here)) {
                val event =  currentEvent
                if (event != null){
                    val videoUrls = event.videoUrls
                    if (!event.deviceType.isPlaybackSupported || videoUrls == null || videoUrls.isEmpty() || !videoUrls[0].contains("http")) {
                        AdvancedWebViewActivity.start(
                            context,
                            "https://support.store.example/hc/en-us/articles/360039354792"
                        )
                    }else{
                        toPlayback(event.deviceId, event.timestamp.toLong())
                    }
                }
            }
            else if (text == StringResolver.resolve(R.string.button_sd)){
                val event = currentEvent
                if (event != null){
                    toPlayback(event.deviceId, event.timestamp.toLong())
                }
            }

        }
    }

    /**
     * Loads the two constraint sets from the portrait and landscape layouts and hides the player
     * until play opens it.
     */
    private fun initView() {
        portraitConstraintSet.o(context, R.layout.fragment_event_player)
        // Top margin of the player view in portrait
        portraitConstraintSet.U(R.id.player_view, ConstraintSet.TOP, e_2.e())

        landScapeConstraintSet.o(context, R.layout.fragment_event_player_landscape)

        playerView.visibility = View.GONE

        playerView.player = player
        playerView.layoutParams = playerView.layoutParams.also {
            it as ConstraintLayout.LayoutParams
            it.topMargin = e_2.e()
        }
        // The render view is given a 4:3 box from d0_2.c(): a value of 1080 gives a height of 1080
        // * 3 / 4 = 810.
        playerView.renderView.layoutParams = playerView.renderView.layoutParams.also {
            it as FrameLayout.LayoutParams
            it.width = d0_2.c()
            it.height = (d0_2.c() * 3.0f / 4.0f).toInt()
        }

        // Runs last because playing a notification event needs the player attached and the layout
        // set up.
        adaptNotification()
    }

    /**
     * Does nothing if the view is already visible.
     */
    private fun openPlayerView() {
        if (playerView.isVisible) {
            return
        }
        playerView.visibility = View.VISIBLE
    }

    /**
     * Skipped in the FAILED state so the error screen stays. Otherwise the view is marked PAUSED
     * even when the player was not playing.
     */
    private fun pausePlayer() {
        if (playerView.state == MediaPlayerView.State.FAILED) return
        player.pause()
        playerView.state = MediaPlayerView.State.PAUSED
    }

    /**
     * Outside notification mode, a playback-supported event with no cloud video but with storage
     * goes to device playback and never uses this player. The same event toggles by view state:
     * PLAYING pauses, PAUSED resumes, ENDED or FAILED reloads; LOADING and READY are ignored.
     */
    private fun play(event: Event) {
        if (fromNotification == null && event.deviceType.isPlaybackSupported && !event.isCloudVideoAvailable && event.hasStorage == true) {
            toPlayback(event.deviceId, event.timestamp.toLong())
            return
        }

        openPlayerView()

        if (event != currentEvent) {
            _play(event)
            return
        }

        when (playerView.state) {
            MediaPlayerView.State.PLAYING -> pausePlayer()
            MediaPlayerView.State.PAUSED -> resumePlayer()
            MediaPlayerView.State.ENDED, MediaPlayerView.State.FAILED -> _play(event)
            else -> {}
        }
    }

    /**
     * The event is captured when the dialog opens, so the report goes to that event even if
     * currentEvent changes. The human button sends "human", the other button sends null, and
     * cancel only dismisses.
     */
    private fun report() {
        val currentEvent1 = currentEvent ?: return
        val dialog = MaterialDialog(requireContext()).cancelable(true).cancelOnTouchOutside(false)
        val dialogBinding = DialogEventReportBinding.inflate(layoutInflater, null, false)
        dialogBinding.humanButton.setOnClickListener {
            viewModel.reportEventDetection(currentEvent1, "human")
            dialog.dismiss()
        }
        dialogBinding.otherButton.setOnClickListener {
            viewModel.reportEventDetection(currentEvent1, null)
            dialog.dismiss()
        }
        dialogBinding.cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.customView(view = dialogBinding.root)
        dialog.show()
    }

    private fun resumePlayer() {
        player.resume()
        playerView.state = MediaPlayerView.State.PLAYING
    }

    /**
     * By default it saves the cached file. For a directly streamed event, it saves at once when
     * i_2.r(cacheFileURL) is true. Otherwise it first downloads the event and saves the same path
     * on READY.
     */
    private fun saveToAlbum() {
        val currentEvent1 = currentEvent ?: return
        var cacheFileURL = currentEvent1.cacheFileURL
        if (currentEvent1.deviceType.isPlaybackSupported) {
            val videoUrls = currentEvent1.videoUrls
            if (!videoUrls.isNullOrEmpty() && videoUrls.size == 1 && videoUrls[0].contains("http")) {
                if (i_2.r(cacheFileURL)) {
                    saveToAlbum2(cacheFileURL)
                    return
                } else {
                    if (is510Download) return
                    is510Download = true
                    toast(getString(R.string.events_list_start_downloading))
                    DownloadManager.download(currentEvent1,object : EventVideoDownloadTask.StateListener{
                        override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errorCode: Int) {
                            when (state) {
                                EventVideoDownloadTask.State.READY -> {
                                    // isAdded avoids using the context after the fragment detached
                                    // during the download.
                                    if (isAdded) saveToAlbum2(cacheFileURL)
                                    is510Download = false
                                    p_2.s("准备完成，解除拦截")
                                }
                                EventVideoDownloadTask.State.FAILED -> {
                                    ErrorReporter.error("EventSaveVideo",NullPointerException("510或者310下载视频失败：$errorCode"))
                                    if (isAdded) showHud(context, getString(R.string.events_save_video_hint3))
                                    is510Download = false
                                    p_2.s("下载失败，解除拦截")
                                }
                                else -> {}
                            }
                        }
                    })
                    return
                }
            }
        }
        saveToAlbum2(cacheFileURL)
    }

    /**
     * The copy runs on the io scheduler and the result is shown on the main thread. The
     * subscription is added to mDisposables from BaseFragment.
     */
    private fun saveToAlbum2(filePath: String) {
        val d = MediaStore.saveVideo(requireContext(), File(filePath))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showHud(context, getString(R.string.events_save_video_hint1))
            }, {
                ErrorReporter.error("EventSaveVideo",it)
                showHud(context, getString(R.string.events_save_video_hint3))
            })
        d.addTo(mDisposables)
    }
    /**
     * Does nothing when the device is not in DeviceRepository. It passes 1 for legacy firmware and
     * 2 otherwise, and asks LiveActivity to auto-capture and to start playback at the given
     * timestamp.
     */
    private fun toPlayback(did: String, timestamp: Long) {
        val device = DeviceRepository.findDevice(did)
        if (device != null) {
            LiveActivity.start(requireContext(), LiveType.LIVE, device.sn, device.name, device.type!!,
              device.didDsk, device.initString, if (device.isLegacyFirmware) 1 else 2, needAutoCapture = 1, playbackTimestamp = timestamp)
        }
    }

    /**
     * The button's selected state mirrors muted: from unselected, a tap selects it and sets muted
     * to true; a second tap reverts both.
     */
    private fun toggleAudio() {
        val isSelected = playerView.controlView.audioButton.isSelected
        playerView.controlView.audioButton.isSelected = !isSelected
        player.muted = !isSelected
    }

    /**
     * Requests the opposite of the current orientation; the layout swap itself happens in
     * onConfigurationChanged when that change is delivered.
     */
    private fun toggleFullscreen() {
        activity?.let { it.requestedOrientation = if (DeviceOrientation.current() == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
    }

    private fun togglePlayer() {
        if (player.isPlaying) {
            pausePlayer()
        } else {
            resumePlayer()
        }
    }

    /**
     * Fills the black container with the player and shows a close button that finishes the hosting
     * EventPlayerActivity, if that is the host.
     */
    private fun updateNotificationView() {
        binding.container.setBackgroundColor(Color.parseColor("#000000"))

        playerView.visibility = View.VISIBLE

        // Constrain the player view to the parent
        playerView.layoutParams = playerView.layoutParams.also {
            it as ConstraintLayout.LayoutParams
            it.t = 0
            it.v = 0
            it.i = 0
            it.l = 0
        }

        binding.notificationClose.visibility = View.VISIBLE
        binding.notificationClose.setOnClickListener { (activity as? EventPlayerActivity)?.finish() }
    }

    /**
     * Landscape sets the window fullscreen flag and portrait clears it. After super, the matching
     * constraint set is applied to the root. In portrait, updateNotificationView runs again so the
     * notification layout is laid on top of the portrait set.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            activity?.let { e_2.g(it, false) }
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.let { e_2.g(it, true) }
        }

        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                portraitConstraintSet.i(binding.root)
                if (fromNotification != null) {
                    updateNotificationView()
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                landScapeConstraintSet.i(binding.root)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentEventPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The player is stopped with the fragment, not with its view, so it outlives a view
     * recreation.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.stop()
    }

    /**
     * Clearing the binding is what the delayed check in adaptNotification relies on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Only hiding acts; becoming visible again does not resume on its own.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pausePlayer()
        }
    }

    override fun onLog(message: String) {
        Log.d("MediaPlayer", message)
    }

    /**
     * Pauses only if actually playing, so a FAILED or LOADING view keeps its state.
     */
    override fun onPause() {
        super.onPause()
        if (player.isPlaying) pausePlayer()
    }

    /**
     * READY resumes at once, so a finished load starts playing without a tap. ENDED is mirrored to
     * the view, and other states are ignored.
     */
    override fun onPlaybackStateChanged(state: MediaPlayer.State) {
        when (state) {
            MediaPlayer.State.READY -> {
                playerView.state = MediaPlayerView.State.READY
                resumePlayer()
            }
            MediaPlayer.State.ENDED -> {
                playerView.state = MediaPlayerView.State.ENDED
            }
            else -> {}
        }
    }

    /**
     * Uses the generic message unless the event is a direct single-URL stream on a supported
     * device. Then it uses the stream error text plus a second line unless hasStorage is false;
     * null also appends it. It then marks the view without SD, sets FAILED and reports the error
     * with the player type.
     */
    override fun onPlayerError(error: MediaPlayerException) {
        var errorMessage = ResourceProvider.getString(R.string.something_wrong)
        val currentEvent1 = currentEvent
        if (currentEvent1 != null) {
            if (currentEvent1.deviceType.isPlaybackSupported) {
                val videoUrls = currentEvent1.videoUrls
                if (!videoUrls.isNullOrEmpty() && videoUrls.size == 1 && videoUrls[0].contains("http")) {
                    errorMessage = getString(R.string.events_list_video_play_error_3) + if (currentEvent1.hasStorage == false) "" else getString(
                        R.string.events_list_video_play_error_4)
                    playerView.hasSD = false
                }
            }
        }
        playerView.errorMessage = errorMessage
        playerView.state = MediaPlayerView.State.FAILED

        ErrorReporter.error("EventMediaPlayer", error, mapOf("playerType" to player.type.name))
    }

    /**
     * Only when the player view is showing, seeks the player to its own current position.
     */
    override fun onResume() {
        super.onResume()
        if (playerView.isVisible) {
            player.seekTo(player.currentPosition)
        }
    }

    /**
     * playerView must be assigned before initView and initListener, which both use it.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView = binding.playerView.root
        initView()
        initListener()
    }
}
