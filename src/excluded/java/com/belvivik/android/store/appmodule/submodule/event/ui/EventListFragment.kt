/*
 * Shows one day's device events as a list with filters, date stepping, an edit mode for deleting
 * several events at once, and an inline video player for the chosen event. The activity-scoped
 * EventListViewModel holds the selected date, filters, selected events and the event stream.
 * Observers on date and filter changes call fetchEventList, and loadData turns each emitted event
 * list into day-headed EventEntity rows for EventAdapter. A row tap goes through onItemClick to
 * play, which either hands off to LiveActivity playback or opens the player and loads video from a
 * single http URL or through DownloadManager into a cache file. MediaPlayer callbacks drive the
 * player view state and move on to the next event when a clip ends. When a VIDEO argument is
 * present, the screen becomes a full-screen player for that one video.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.c_2
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.d0_2
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveActivity
import com.belvivik.android.store.appmodule.submodule.event.EventFilterPicker
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.EventVideoDownloadTask
import com.belvivik.android.store.appmodule.submodule.event.ui.adpter.EventAdapter
import com.belvivik.android.store.appmodule.submodule.event.ui.adpter.SelectedEventFilterAdapter
import com.belvivik.android.store.appmodule.submodule.event.viewmodel.EventListViewModel
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.EventEntity
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.model.getCacheFileURL
import com.belvivik.android.store.model.getDeviceType
import com.belvivik.android.store.model.isCloudVideoAvailable
import com.belvivik.android.store.model.isOwned
import com.belvivik.android.store.other.player.MediaPlayer
import com.belvivik.android.store.other.player.MediaPlayerException
import com.belvivik.android.store.other.player.MediaPlayerView
import com.belvivik.android.store.other.util.MediaStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.adaptStoreRefresh
import com.belvivik.android.store.other.util.showHud
import com.belvivik.android.store.other.util.toDate
import com.belvivik.android.store.other.widget.CalendarDialog
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.android.store.other.widget.LoadMoreView
import com.belvivik.android.store.other.widget.SwipeItemLayout
import databinding.DeviceSettingsViewModel2
import databinding.FragmentEventListBinding
import datetime.formatDate
import datetime.leftDate
import datetime.rightDate
import download.DownloadManager
import ext.ClickUtils
import ext.ColorResolver
import ext.DeviceOrientation
import ext.DialogHelper
import ext.ViewAnimator
import ext.addTo
import ext.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.Locale
import report.ErrorReporter
import repository.DeviceRepository
import res.R

class EventListFragment : BaseFragment(), MediaPlayer.MediaPlayerListener {

    /**
     * Holds the binding only between onCreateView and onDestroyView; callbacks that can arrive
     * later check _binding instead of using binding, which would throw once it is null.
     */
    private var _binding: FragmentEventListBinding? = null
    private val binding: FragmentEventListBinding
        get() = _binding!!

    /**
     * Both sets are filled from their layouts in initView and applied to the root in
     * onConfigurationChanged to swap between portrait and landscape arrangements.
     */
    private val portraitConstraintSet = ConstraintSet()
    private val landScapeConstraintSet = ConstraintSet()

    internal lateinit var playerView: MediaPlayerView
        private set
    /**
     * Built on the first date tap and then reused, so its selection callback is registered once.
     */
    private var calenderDialog: CalendarDialog? = null

    /**
     * Lazy because it needs requireContext. The same view serves as the adapter's empty view and
     * as the owner of the refresh button wired in initListener, and fetchEventList sets its type
     * to 0 after a successful fetch and 1 after a failed one.
     */
    private val emptyView by lazy {
        EmptyView.create(
            requireContext(),
            R.drawable.svg_ic_empty_event,
            getString(R.string.events_empty_tip)
        )
    }
    private val loadMoreView by lazy { LoadMoreView() }

    internal val viewModel by activityViewModels<EventListViewModel>()
    /**
     * A chip's close button removes that filter from the view model; the selectedFilters observer
     * then redraws the chips and fetches again.
     */
    private val selectedFilterAdapter by lazy {
        SelectedEventFilterAdapter(fromFacial).apply {
            setOnItemChildClickListener { _, view, position ->
                if (view.id != R.id.close_btn) return@setOnItemChildClickListener
                getItem(position)?.let { viewModel.removeFilter(it) }
            }
        }
    }

    internal lateinit var eventAdapter: EventAdapter
    private var onSwipeItemTouchListener: SwipeItemLayout.SwipeTouchListener? = null

    /**
     * Flipped only at the end of toggleEditMode. While true, onItemClick selects rows instead of
     * playing them and loadData marks new rows as editing.
     */
    private var isEditing = false

    /**
     * Created on first use, which is setPlayer in initView, and registers this fragment as its
     * only listener here. It belongs to the fragment rather than the view and is stopped in
     * onDestroy.
     */
    internal val player: MediaPlayer by lazy {
        MediaPlayer(requireContext()).apply { addListener(this@EventListFragment) }
    }

    /**
     * False when the fragment has no arguments.
     */
    private val fromFacial: Boolean
        get() = arguments?.getBoolean(FROM_FACIAL) ?: false

    /**
     * Non-null marks notification mode. In this mode the close button finishes
     * EventPlayerActivity, play never hands off to LiveActivity, and a finished clip does not
     * advance to the next one.
     */
    private val fromNotification: EventVideo?
        get() = (arguments?.getSerializable(VIDEO) as? EventVideo)

    /**
     * Rows are found by comparing their event with this value, so it must be set before row flags
     * are updated and cleared only after they are reset.
     */
    internal var currentEvent: Event? = null

    /**
     * Blocks a second save download while one is running; the listener clears it on READY or
     * FAILED only.
     */
    private var is510Download = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework adds the returned root itself.
        _binding = FragmentEventListBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // playerView must be assigned before initView and initListener, which both use it;
        // initView also creates eventAdapter, which initListener and loadData need.
        playerView = binding.playerView.root
        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    private fun initView() {
        // The portrait set gets the same e_2.e() top margin that the player's layout params get
        // below, so reapplying it on rotation keeps the player in the same place.
        portraitConstraintSet.o(context, R.layout.fragment_event_list)
        portraitConstraintSet.U(R.id.player_view, ConstraintSet.TOP, e_2.e())
        landScapeConstraintSet.o(context, R.layout.fragment_event_list_landscape)

        binding.menuLayout.isVisible = true
        playerView.isVisible = false
        playerView.setPlayer(player)
        playerView.updateLayoutParams<ConstraintLayout.LayoutParams> { topMargin = e_2.e() }
        // The render view is d0_2.c() wide and three quarters of that tall, for example 1080 by
        // 810, giving a 4:3 frame.
        playerView.renderView.updateLayoutParams<FrameLayout.LayoutParams> {
            width = d0_2.c()
            height = (d0_2.c() * 3f / 4f).toInt()
        }

        // Starts empty; rows arrive from the loadData observer.
        eventAdapter = EventAdapter(emptyList(), this).apply {
            setEmptyView(emptyView)
            setLoadMoreView(loadMoreView)
        }
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = eventAdapter

        binding.listRv.adaptStoreRefresh()

        // Kept in a field so toggleEditMode can remove it on entering edit mode and add it back on
        // leaving.
        onSwipeItemTouchListener = SwipeItemLayout.SwipeTouchListener(context)
        binding.listRv.addOnItemTouchListener(onSwipeItemTouchListener!!)

        binding.filterRv.layoutManager = LinearLayoutManager(context).apply { L2(LinearLayoutManager.HORIZONTAL) }
        binding.filterRv.adapter = selectedFilterAdapter

        // Run after the default setup because both override visibility set above.
        adaptFacial()
        adaptNotification()
    }

    private fun initDataObserve() {
        // An empty selection shows the plain delete label; for example, three selected events fill
        // the hint format with 3.
        viewModel.selectedEvents.observe(viewLifecycleOwner) {
            binding.deleteTv.text = if (it.isNullOrEmpty()) getString(R.string.events_delete)
            else getString(R.string.events_delete_hint).format(it.size)
        }

        // Every date change, including one from the calendar, step buttons or view model,
        // refetches the list.
        viewModel.selectedDate.observe(viewLifecycleOwner) {
            binding.dateTv.text = it.formatDate("MMM dd", Locale.US)
            fetchEventList()
        }

        viewModel.selectedFilters.observe(viewLifecycleOwner) {
            // When removeRedundantFilter returns true, this emission is dropped without updating
            // the bar or fetching.
            if (viewModel.removeRedundantFilter()) return@observe

            if (it.isEmpty()) {
                binding.filterBtn.clearColorFilter()
                binding.filterRv.visibility = View.GONE
            } else {
                binding.filterBtn.setColorFilter(Color.parseColor("#70BEC2"))
                binding.filterRv.visibility = View.VISIBLE
                selectedFilterAdapter.setNewData(it)
            }

            // Runs both when filters are cleared and when they are set, so the list always matches
            // the current filters.
            fetchEventList()
        }
    }

    private fun initListener() {
        binding.filterBtn.setOnClickListener { showFilterPicker() }

        // Debounced by 500 ms so a double tap cannot flip edit mode twice; the subscription is
        // disposed with mDisposables.
        ClickUtils.debounceClick(binding.editBtn, mDisposables, { toggleEditMode() }, 500L)

        binding.dateTv.setOnClickListener { toggleCalenderView() }
        // leftDate and rightDate may return null, and a null result leaves the date unchanged.
        binding.preBtn.setOnClickListener {
            val selected = viewModel.selectedDate.value ?: return@setOnClickListener
            val date = selected.leftDate() ?: return@setOnClickListener
            viewModel.setSelectedDate(date)
        }
        binding.nextBtn.setOnClickListener {
            val selected = viewModel.selectedDate.value ?: return@setOnClickListener
            val date = selected.rightDate() ?: return@setOnClickListener
            viewModel.setSelectedDate(date)
        }

        // Retry replays currentEvent; since it equals the current event and the view is FAILED,
        // play goes through _play again.
        playerView.stateView.retryBtn.setOnClickListener { currentEvent?.let(::play) }
        playerView.controlView.closeButton.setOnClickListener {
            if (fromNotification != null) {
                (activity as? EventPlayerActivity)?.finish()
            } else {
                closePlayer()
            }
        }
        playerView.controlView.backButton.setOnClickListener { toggleFullscreen() }
        playerView.controlView.playButton.setOnClickListener { togglePlayer() }
        playerView.controlView.audioButton.setOnClickListener { toggleAudio() }
        playerView.controlView.downloadButton.setOnClickListener { saveToAlbum() }
        playerView.controlView.reportButton.setOnClickListener { report() }
        playerView.controlView.fullscreenButton.setOnClickListener { toggleFullscreen() }
        // For the button_here text, events whose device type supports playback, whose first URL
        // contains http and whose device is known to DeviceRepository open LiveActivity at the
        // event time; other events open a help article. The button_sd text always tries
        // LiveActivity, which does nothing for an unknown device.
        playerView.setTextClickableCall {
            if (it == StringResolver.getString(R.string.button_here)) {
                val event = currentEvent ?: return@setTextClickableCall
                if (event.getDeviceType().isPlaybackSupported &&
                    event.videoUrls.isNullOrEmpty().not() && event.videoUrls!![0].contains("http") && DeviceRepository.getDevice(event.deviceId) != null) {
                    toPlayback(event.deviceId, event.timestamp.toLong())
                    return@setTextClickableCall
                }
                AdvancedWebViewActivity.start(
                    context,
                    "https://support.example/hc/en-us/articles/360039354792"
                )
            } else if (it == StringResolver.getString(R.string.button_sd)) {
                val event = currentEvent ?: return@setTextClickableCall
                toPlayback(event.deviceId, event.timestamp.toLong())
            }
        }

        // The empty view's refresh button retries the same fetch as pull-to-refresh.
        emptyView.findViewById<Button>(R.id.refresh_btn)
            .setOnClickListener { fetchEventList() }

        binding.refreshLayout.setOnRefreshListener { fetchEventList() }

        // Marks all events selected in the view model and every row in the adapter, then redraws
        // the whole list.
        binding.selectAllTv.setOnClickListener {
            viewModel.selectAllEvents()
            eventAdapter.data.forEach { it.setSelected(true) }
            eventAdapter.notifyDataSetChanged()
        }
        binding.deleteTv.setOnClickListener { delete() }

        // Passes refresh = false, so the start callback in fetchEventList leaves the swipe spinner
        // off.
        eventAdapter.setOnLoadMoreListener({ fetchEventList(false) }, binding.listRv)
        // itemLayout plays or selects, delTv closes the swiped row and deletes only that row's
        // event, and deleteAllBtn passes the header's date string.
        eventAdapter.setOnItemChildClickListener { _, view, pos ->
            when (view.id) {
                R.id.itemLayout -> onItemClick(pos)
                R.id.delTv -> {
                    (view.parent.parent as SwipeItemLayout).close()
                    leftSlideDelete(eventAdapter.getItem(pos)?.t!!, pos)
                }
                R.id.deleteAllBtn -> deleteAllDay(eventAdapter.getItem(pos)?.header)
            }
        }
    }

    private fun adaptFacial() {
        // Facial entry hides filtering and editing and shows a back button instead.
        if (fromFacial) {
            binding.filterBtn.isVisible = false
            binding.editBtn.isVisible = false
            binding.backBtn.isVisible = true
            binding.backBtn.setOnClickListener {
                navigateBack()
            }
        }
    }

    private fun adaptNotification() {
        // Does nothing unless the fragment was opened with an EventVideo argument.
        val video = fromNotification ?: return

        updateNotificationView()

        binding.hintTv.text = video.playbackTip
        // Playback starts after 500 ms and is skipped if the view was destroyed meanwhile. The
        // Event is built from the video's fields with score 100 and an empty thumbnail, and
        // because fromNotification is set, play always uses the inline player.
        binding.hintTv.postDelayed({
            if (_binding == null) {
                return@postDelayed
            }
            play(
                Event(video.uuid, 0,
                    videoUrls = video.videoUrls, score = 100, filename = video.filename,
                    timestamp = video.timestamp.toString(), timezone = video.timezone, sn = video.sn,
                    deviceId = video.did, thumbnailUrl = "", initString = video.initString,
                    hasStorage = video.storage, version = video.version
                )
            )
        }, 500L)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape sets the window's fullscreen flag and passes false to e_2.g; portrait clears
        // the flag and passes true.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            activity?.let { e_2.g(it, false) }
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.let { e_2.g(it, true) }
        }
        super.onConfigurationChanged(newConfig)
        // Each orientation applies its own constraint set and shows or hides MainActivity's
        // navigation.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                portraitConstraintSet.i(binding.root)
                (activity as? MainActivity)?.toggleNavigationView(true)
                // Filter chips are shown again only when filters exist, matching the
                // selectedFilters observer.
                if (!viewModel.selectedFilters.value.isNullOrEmpty()) {
                    binding.filterRv.isVisible = true
                }
                if (fromNotification != null) {
                    // In notification mode updateNotificationView is rerun after the portrait set,
                    // so the player's edge constraints and the hidden menu and list are set again.
                    updateNotificationView()
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                landScapeConstraintSet.i(binding.root)
                (activity as? MainActivity)?.toggleNavigationView(false)
            }
        }
    }

    /**
     * Only requests the orientation; the layout change itself happens in onConfigurationChanged.
     */
    private fun toggleFullscreen() {
        activity?.requestedOrientation =
            if (DeviceOrientation.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
    }

    private fun togglePlayer() {
        if (player.isPlaying2) {
            pausePlayer()
        } else {
            resumePlayer()
        }
    }

    /**
     * A selected audio button means muted, so the button state and the mute flag are flipped
     * together.
     */
    private fun toggleAudio() {
        val isSelected = playerView.controlView.audioButton.isSelected

        playerView.controlView.audioButton.isSelected = !isSelected
        player.setMuted(!isSelected)
    }

    /**
     * Besides resuming, marks the current event's row as selected and playing so the list
     * highlights it.
     */
    private fun resumePlayer() {
        player.resume2()
        playerView.state = MediaPlayerView.State.PLAYING
        val index = eventAdapter.data.indexOfFirst { it.t == currentEvent }
        if (index != -1) {
            eventAdapter.data[index].setSelected(true)
            eventAdapter.data[index].setPlaying(true)
            eventAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Single-URL http events were streamed and may have no cached file, so when i_2.r(videoPath)
     * is false the file is downloaded through DownloadManager before saving. Other events were
     * fetched into the cache by _play and are saved directly.
     */
    private fun saveToAlbum() {
        val currentEvent = currentEvent ?: return
        val videoPath = currentEvent.getCacheFileURL()

        if (currentEvent.getDeviceType().isPlaybackSupported &&
            currentEvent.videoUrls.isNullOrEmpty().not() && currentEvent.videoUrls!!.size == 1 && currentEvent.videoUrls!![0].contains("http")) {
            if (i_2.r(videoPath)) {
                saveToAlbum2(videoPath)
            } else {
                if (is510Download) {
                    return
                }
                // Set before the fetch and cleared only on READY or FAILED, so taps during a
                // download are ignored.
                is510Download = true
                toast(getString(R.string.events_list_start_downloading))
                DownloadManager.fetch(
                    currentEvent,
                    object : EventVideoDownloadTask.StateListener {
                        override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errCode: Int) {
                            when (state) {
                                EventVideoDownloadTask.State.READY -> {
                                    // isAdded is checked because the download can finish after the
                                    // fragment has been detached.
                                    if (isAdded) saveToAlbum2(videoPath)
                                    is510Download = false
                                    p_2.s("准备完成，解除拦截")
                                }
                                EventVideoDownloadTask.State.FAILED -> {
                                    ErrorReporter.reportError(
                                        "EventSaveVideo",
                                        NullPointerException("510或者310下载视频失败：$errCode")
                                    )
                                    if (isAdded) showHud(context, getString(R.string.events_save_video_hint3))
                                    is510Download = false
                                    p_2.s("下载失败，解除拦截")
                                }
                                else -> {}
                            }
                        }
                    }
                )
            }
        } else saveToAlbum2(videoPath)
    }

    /**
     * Saves the file on the io scheduler and shows the result hud on the main thread; the
     * subscription is disposed with mDisposables.
     */
    private fun saveToAlbum2(videoPath: String) {
        MediaStore.saveVideo(requireContext(), File(videoPath))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showHud(context, getString(R.string.events_save_video_hint1))
            }, {
                ErrorReporter.reportError("EventSaveVideo", it)
                showHud(context, getString(R.string.events_save_video_hint3))
            })
            .addTo(mDisposables)
    }

    private fun pausePlayer() {
        // A FAILED view keeps its error state and the player is not paused, but the row's playing
        // flag is still cleared below.
        if (playerView.state != MediaPlayerView.State.FAILED) {
            player.pause2()
            playerView.state = MediaPlayerView.State.PAUSED
        }
        val index = eventAdapter.data.indexOfFirst { it.t == currentEvent }
        if (index != -1) {
            eventAdapter.data[index].setPlaying(false)
            eventAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Pauses the old clip, clears the first selected non-header row, then selects, redraws and
     * scrolls to the new event's row.
     */
    private fun _play(currentEvent: Event) {
        pausePlayer()
        val index = eventAdapter.data.indexOfFirst { it.isSelected() && !it.isHeader }
        if (index != -1) {
            eventAdapter.data[index].setSelected(false)
            eventAdapter.notifyItemChanged(index)
        }
        val seIndex = eventAdapter.data.indexOfFirst { it.t == currentEvent }
        if (seIndex != -1) {
            eventAdapter.data[seIndex].setSelected(true)
            eventAdapter.notifyItemChanged(seIndex)
            binding.listRv.scrollToPosition(seIndex)
        }
        playerView.state = MediaPlayerView.State.LOADING
        // currentEvent is set before loading starts, so the download listener below can tell
        // whether its result is stale.
        this.currentEvent = currentEvent
        // One http URL on a playback-capable device is streamed directly; anything else is
        // downloaded to the cache and played from the cache file.
        if (currentEvent.getDeviceType().isPlaybackSupported &&
            currentEvent.videoUrls.isNullOrEmpty().not() && currentEvent.videoUrls!!.size == 1 && currentEvent.videoUrls!![0].contains("http")) {
            player.play2(currentEvent.videoUrls!![0])
            ErrorReporter.log(
                "EventVideoLoader",
                "播放成功，只有一个视频，直接通过url播放，设备类型：${currentEvent.getDeviceType()}， videoUrl:${currentEvent.videoUrls!![0]}",
                mapOf("type" to "cloud")
            )
        } else {
            DownloadManager.fetch(currentEvent, object : EventVideoDownloadTask.StateListener {
                override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errCode: Int) {
                    // Drops results for an event that is no longer current; for example, after
                    // tapping A and then B, a late READY for A does not start A.
                    if (this@EventListFragment.currentEvent != currentEvent) return
                    when (state) {
                        EventVideoDownloadTask.State.READY -> player.play2(currentEvent.getCacheFileURL())
                        EventVideoDownloadTask.State.FAILED -> playerView.state = MediaPlayerView.State.FAILED
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Outside notification mode, an event whose device supports playback, which has no cloud video
     * and whose hasStorage is true opens LiveActivity instead of the inline player. For the event
     * already loaded, a tap restarts after ENDED or FAILED, pauses while PLAYING, resumes while
     * PAUSED and is ignored in other states.
     */
    private fun play(event: Event) {
        if (fromNotification == null && event.getDeviceType().isPlaybackSupported &&
            event.isCloudVideoAvailable.not() && event.hasStorage == true) {
            toPlayback(event.deviceId, event.timestamp.toLong())
            return
        }
        openPlayerView()
        if (event != currentEvent) {
            _play(event)
        } else {
            when (playerView.state) {
                MediaPlayerView.State.ENDED, MediaPlayerView.State.FAILED -> _play(event)
                MediaPlayerView.State.PLAYING -> pausePlayer()
                MediaPlayerView.State.PAUSED -> resumePlayer()
                else -> {}
            }
        }
    }

    /**
     * Returns silently when the device is unknown. Passes 1 for legacy firmware and 2 otherwise,
     * with source 1 and the event timestamp, which loadData treats as seconds.
     */
    private fun toPlayback(deviceId: String, timestamp: Long) {
        val device = DeviceRepository.getDevice(deviceId) ?: return
        LiveActivity.start(
            requireContext(), LiveType.LIVE, device.sn, device.name, device.type!!, device.didDsk,
            device.initString, if (device.isLegacyFirmware) 1 else 2,
            source = 1, startTime = timestamp
        )
    }

    /**
     * The order matters: pausing and closing the view both find the row through currentEvent, so
     * it is cleared last.
     */
    internal fun closePlayer() {
        pausePlayer()
        closePlayerView()
        currentEvent = null
    }

    /**
     * The status bar view is hidden while the player is shown and restored in closePlayerView.
     */
    private fun openPlayerView() {
        if (playerView.isVisible.not()) {
            playerView.isVisible = true
            binding.statusBarView.isVisible = false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun closePlayerView() {
        // Returns early so a closed player does not reset row state again.
        if (playerView.isVisible.not()) {
            return
        }
        playerView.isVisible = false
        binding.statusBarView.isVisible = true

        val index = eventAdapter.data.indexOfFirst { it.t == currentEvent }
        val data = eventAdapter.data

        if (index != -1) {
            data[index].setSelected(false)
            data[index].setPlaying(false)
            eventAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Header rows do nothing. In edit mode only owned events can be selected, and other events
     * show an explanation dialog; outside edit mode the tap plays the event.
     */
    private fun onItemClick(pos: Int) {
        val entity = eventAdapter.getItem(pos) ?: return

        if (entity.isHeader) {
            return
        }

        if (isEditing) {
            if (entity.t.isOwned.not()) {
                DialogHelper.show(
                    requireContext(),
                    message = getString(R.string.events_delete_message2),
                    positiveText = getString(R.string.dialog_action_ok)
                )
                return
            }
            if (entity.isSelected()) {
                viewModel.removeSelectedEvent(entity.t)
            } else {
                viewModel.addSelectedEvent(entity.t)
            }
            // The view model is updated first, then the row flag is flipped to match it.
            entity.setSelected(!entity.isSelected())
            eventAdapter.notifyItemChanged(pos)
        } else {
            play(entity.t)
        }
    }

    private fun showFilterPicker() {
        EventFilterPicker.show(parentFragmentManager)
    }

    /**
     * selectedDate must already hold a value when the calendar opens, and the dialog's date is
     * reset after every show.
     */
    private fun toggleCalenderView() {
        if (calenderDialog == null) {
            calenderDialog = CalendarDialog(requireContext()) {
                viewModel.setSelectedDate(it.toDate())
            }
        }
        calenderDialog?.show()
        calenderDialog?.setDate(viewModel.selectedDate.value!!)
    }

    /**
     * Owned events are deleted alone without a confirmation dialog; others only show the
     * explanation dialog.
     */
    private fun leftSlideDelete(event: Event, pos: Int) {
        if (event.isOwned) {
            var dialog: MaterialDialog? = null
            viewModel.deleteEvents(listOf(event), { dialog?.dismiss() }, { dialog?.dismiss() })
        } else {
            DialogHelper.show(
                requireContext(),
                message = getString(R.string.events_delete_message2),
                positiveText = getString(R.string.dialog_action_ok)
            )
        }
    }

    /**
     * Needs at least one selected filter and uses the first one's name in the title; loadData
     * shows the delete-all button only when exactly one device filter is set. On confirm it shows
     * loading, calls syncDeviceTime with the header date and refetches when done.
     */
    private fun deleteAllDay(date: String?) {
        val name = viewModel.selectedFilters.value?.get(0)?.name ?: return
        if (date == null) {
            return
        }
        DialogHelper.show(
            requireContext(),
            String.format(getString(R.string.events_list_delete_all_title), name, date),
            getString(R.string.events_list_delete_all_centent),
            positiveText = getString(R.string.dialog_action_ok),
            negativeText = getString(R.string.dialog_action_cancel),
            positiveCallback = {
                showLoading()
                viewModel.syncDeviceTime(date) { fetchEventList() }
            }
        )
    }

    /**
     * Takes a snapshot of the selected events, does nothing when there are none, and deletes them
     * only after confirmation.
     */
    private fun delete() {
        val events = viewModel.selectedEvents.value
        if (events.isNullOrEmpty()) {
            return
        }
        DialogHelper.show(
            requireContext(),
            getString(R.string.events_delete_title),
            getString(R.string.events_delete_message),
            positiveText = getString(R.string.dialog_action_ok),
            negativeText = getString(R.string.dialog_action_cancel),
            positiveCallback = {
                var dialog: MaterialDialog? = null
                viewModel.deleteEvents(events, { dialog?.dismiss() }, { dialog?.dismiss() })
            }
        )
    }

    override fun onLog(message: String) {
        Log.d("MediaPlayer", message)
    }

    /**
     * READY resumes playback at once. ENDED stays on the end screen in notification mode;
     * otherwise it clears the row's playing flag and plays the next event, if any.
     */
    override fun onPlaybackStateChanged(state: MediaPlayer.State) {
        when (state) {
            MediaPlayer.State.READY -> {
                playerView.state = MediaPlayerView.State.READY
                resumePlayer()
            }
            MediaPlayer.State.ENDED -> {
                playerView.state = MediaPlayerView.State.ENDED
                if (fromNotification != null) return
                val index = eventAdapter.data.indexOfFirst { it.t == currentEvent }
                if (index == -1) {
                    return
                }
                eventAdapter.data[index].setPlaying(false)
                eventAdapter.notifyItemChanged(index)
                val event = nextEvent()
                if (event != null) {
                    play(event)
                }
            }
            else -> {}
        }
    }

    /**
     * Uses a generic message by default. For streamed single-URL events it joins error 3 with
     * error 4 unless hasStorage is false, so null counts as having storage, and sets hasSD to
     * false. The error is reported with the player type.
     */
    override fun onPlayerError(error: MediaPlayerException) {
        var message = ColorResolver.getString(R.string.something_wrong)

        currentEvent?.let {
            if (it.getDeviceType().isPlaybackSupported && it.videoUrls.isNullOrEmpty().not() && it.videoUrls!!.size == 1 && it.videoUrls!![0].contains("http")) {
                message =
                    "${getString(R.string.events_list_video_play_error_3)}${if (it.hasStorage != false) getString(R.string.events_list_video_play_error_4) else ""}"
                playerView.hasSD = false
            }
        }
        playerView.errorMessage = message
        playerView.state = MediaPlayerView.State.FAILED
        ErrorReporter.reportError(
            "EventMediaPlayer", error, mapOf(
                "playerType" to player.type.name
            )
        )
    }

    /**
     * Scans forward from the current row and skips headers. For rows [H1, A, H2, B] with A
     * current, index 2 is a header, so B is returned. It returns null when the current event is
     * not listed or is the last event.
     */
    private fun nextEvent(): Event? {
        val current = eventAdapter.data.indexOfFirst { it.t == currentEvent }
        if (current == -1) {
            return null
        }
        var next = current
        while (next < eventAdapter.data.size - 1) {
            next += 1
            if (eventAdapter.data[next].isHeader.not()) {
                return eventAdapter.data[next].t
            }
        }
        return null
    }

    /**
     * Seeks to the current position while the player is shown when the fragment becomes visible
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (playerView.isVisible) {
            player.seekTo2(player.getCurrentPosition2())
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only a playing clip, so a FAILED or ENDED view keeps its state.
        if (player.isPlaying2) {
            pausePlayer()
        }
    }

    /**
     * Hiding the fragment pauses unconditionally, which also clears the row's playing flag.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pausePlayer()
        }
    }

    /**
     * The player is stopped here rather than in onDestroyView because it belongs to the fragment,
     * not the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.stop2()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the binding makes the _binding checks in delayed and async callbacks skip their
        // work.
        _binding = null
    }

    /**
     * Entering edit mode disables the filter, date and refresh controls, turns off load more,
     * marks every row as editing, closes open swipe rows and removes the swipe listener. Leaving
     * reverses this and clears selection in both the rows and the view model. Rows are redrawn
     * with the "select" payload, and isEditing flips only at the end so both branches see the old
     * value.
     */
    fun toggleEditMode() {
        if (isEditing) {
            (activity as MainActivity).toggleNavigationView(true)
            binding.filterBtn.isEnabled = true
            binding.preBtn.isEnabled = true
            binding.dateTv.isEnabled = true
            binding.nextBtn.isEnabled = true
            binding.editBtn.clearColorFilter()
            binding.refreshLayout.isEnabled = true
            binding.editLayout.isVisible = false
            eventAdapter.setEnableLoadMore(true)
            eventAdapter.data.forEach {
                it.setEditing(false)
                it.setSelected(false)
            }
            eventAdapter.notifyItemRangeChanged(0, eventAdapter.itemCount, "select")
            c_2.a(binding.rootView)
            viewModel.clearSelectedEvents()

            binding.listRv.addOnItemTouchListener(onSwipeItemTouchListener!!)
        } else {
            (activity as MainActivity).toggleNavigationView(false)
            binding.filterBtn.isEnabled = false
            binding.preBtn.isEnabled = false
            binding.dateTv.isEnabled = false
            binding.nextBtn.isEnabled = false
            binding.editBtn.setColorFilter(Color.parseColor("#70BEC2"))
            binding.refreshLayout.isEnabled = false
            eventAdapter.setEnableLoadMore(false)
            eventAdapter.data.forEach {
                it.setEditing(true)
            }
            binding.editBtn.postDelayed({
                // The layout is made visible when the animation starts so the animation can be
                // seen; it starts 300 ms after the tap.
                ViewAnimator.animateVisibility(binding.editLayout, show = true, listener = object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        binding.editLayout.isVisible = true
                    }
                })
            }, 300L)
            eventAdapter.notifyItemRangeChanged(0, eventAdapter.itemCount, "select")
            c_2.a(binding.rootView)
            SwipeItemLayout.closeAll(binding.listRv)
            binding.listRv.removeOnItemTouchListener(onSwipeItemTouchListener!!)
        }
        isEditing = !isEditing
    }

    /**
     * Lets the user report the current event's detection as "human" or pass null for the other
     * option; both choices close the dialog.
     */
    private fun report() {
        val event = currentEvent ?: return
        val dialog = MaterialDialog(requireContext()).cancelable(true).cancelOnTouchOutside(false)
        val binding = DeviceSettingsViewModel2.inflate(layoutInflater, null, false)
        binding.humanBtn.setOnClickListener {
            viewModel.reportEventDetection(event, "human")
            dialog.dismiss()
        }
        binding.otherBtn.setOnClickListener {
            viewModel.reportEventDetection(event, null)
            dialog.dismiss()
        }
        binding.cancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.customView(view = binding.root)
        dialog.show()
    }

    /**
     * The start callback shows the spinner only for a refresh. On success the empty view type is
     * 0, and a true result calls loadMoreComplete while false calls loadMoreEnd. On failure the
     * type is 1 and loadMoreFail is called; both callbacks use _binding because they can run after
     * the view is gone.
     */
    private fun fetchEventList(refresh: Boolean = true) {
        viewModel.fetchEvents(
            refresh,
            {
                _binding?.refreshLayout?.isRefreshing = refresh
            }
        ) {
            _binding?.refreshLayout?.isRefreshing = false
            if (it.isSuccess) {
                emptyView.setType(0)
                if (it.getOrDefault(false)) {
                    eventAdapter.loadMoreComplete()
                } else {
                    eventAdapter.loadMoreEnd()
                }
            } else {
                emptyView.setType(1)
                eventAdapter.loadMoreFail()
            }
        }
    }

    private fun updateNotificationView() {
        // Turns the screen into a black full-screen player, hiding the menu and list and showing a
        // close button that finishes EventPlayerActivity.
        binding.rootView.setBackgroundColor(Color.parseColor("#000000"))
        playerView.isVisible = true
        binding.menuLayout.isVisible = false
        binding.refreshLayout.isVisible = false
        // constrain the player to the parent on all four sides
        playerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            t = 0
            v = 0
            i = 0
            l = 0
        }
        binding.ivClose.isVisible = true
        binding.ivClose.setOnClickListener {
            (activity as? EventPlayerActivity)?.finish()
        }
    }

    private fun loadData() {
        // group the events under one header per day, keeping selection and playing state
        viewModel.events.map { events ->
            val result = arrayListOf<EventEntity>()
            var lastDate: String? = null
            for (event in events) {
                // Timestamps are seconds, so they are multiplied by 1000 for Date. A header is
                // added whenever the date differs from the previous event's date: dates 5, 5, 4
                // give [H5, e, e, H4, e], while 5, 4, 5 would add a second H5 header.
                val date = Date(event.timestamp.toLong() * 1000).formatDate("yyyy-MM-dd")
                if (lastDate == null || date != lastDate) {
                    result += EventEntity(date)
                    lastDate = date
                }
                // Matching the old row by event equality keeps the selected and playing flags
                // across refetches, so the playing row stays highlighted.
                val old = eventAdapter.data.find { it.t == event }
                val new = EventEntity(event).apply {
                    setSelected(old?.isSelected() ?: false)
                    setPlaying(old?.isPlaying() ?: false)
                    if (isEditing) this.setEditing(true)
                }
                result += new
            }
            return@map result
        }
            .observe(viewLifecycleOwner) {
                // The delete-all button needs at least one event, exactly one filter of type
                // DEVICE, and an owned first event; it[1] is that event because it[0] is always
                // its header.
                val selectedFilters = viewModel.selectedFilters.value
                eventAdapter.setShowDeleteAll(
                    it.size > 1 && selectedFilters?.size == 1 && selectedFilters[0].type == EventFilter.Type.DEVICE && it[1].t.isOwned
                )
                eventAdapter.setNewData(it)
                // Load more is turned off again after new data while in edit mode, as
                // toggleEditMode requires.
                if (isEditing) {
                    eventAdapter.setEnableLoadMore(false)
                }
            }
    }


    /**
     * FROM_FACIAL and VIDEO are the argument keys read by fromFacial and fromNotification.
     */
    companion object {
        const val FROM_FACIAL = "from_facial"
        const val TAG = "EventListFragment"
        const val VIDEO = "from_notification"

        fun newInstance() = EventListFragment()
    }
}
