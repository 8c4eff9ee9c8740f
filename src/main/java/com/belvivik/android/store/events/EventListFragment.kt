/*
 * Shows the events for a selected date and set of filters, and plays an event's video in an inline
 * player that can go fullscreen. The activity-scoped EventListViewModel holds the date, filters,
 * event list and selected events. Observers on the date and filters refetch the list, and loadData
 * turns the list into date-header and event rows for EventAdapter. Tapping a row either opens the
 * device playback screen or plays in the player, which streams a single http URL or plays a file
 * downloaded through ActiveDownloadTracker. Player callbacks update the view and the row flags and
 * advance to the next event. Edit mode selects and deletes owned events, and an EventVideo
 * argument turns the fragment into a full-screen player for that one video.
 */
package com.belvivik.android.store.events

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.map
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.SubscriptionActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.live.PlaybackActivity
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.getCacheFileURL
import com.belvivik.android.store.model.getDeviceType
import com.belvivik.android.store.model.isCloudVideoAvailable
import com.belvivik.android.store.model.isOwned
import com.belvivik.android.store.model.bean.EventEntity
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.player.MediaPlayer
import com.belvivik.android.store.player.MediaPlayerException
import com.belvivik.android.store.player.MediaPlayerView
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.toDate
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.GalleryVideoSaver
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.UtilRxJava
import com.belvivik.android.store.util.ViewAnimationUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.CalenderDialog
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.android.store.widget.LoadMoreView
import com.belvivik.android.store.widget.SwipeItemLayout
import app.ui.binding.EventListBinding
import app.ui.binding.HumanReportDialogBinding
import app.util.formatDate
import app.util.tomorrow
import app.util.yesterday
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.Locale

class EventListFragment : BaseFragment(), MediaPlayer.MediaPlayerListener {

    /**
     * True while a save-to-album download is running; saveToAlbum ignores further taps until READY
     * or FAILED clears it.
     */
    private var is510Download: Boolean = false
    private val viewModel: EventListViewModel by activityViewModels()
    /**
     * Read from the arguments on every access and false without arguments. When true, adaptFacial
     * swaps the filter and edit buttons for a back button.
     */
    private val fromFacial: Boolean
        get() = this.arguments?.getBoolean(FROM_FACIAL) ?: false
    /**
     * Non-null means single-video mode: play never redirects to the playback screen, ENDED does
     * not advance, and the close buttons finish EventPlayerActivity.
     */
    private val fromNotification: EventVideo?
        get() = this.arguments?.getSerializable(VIDEO) as? EventVideo

    /**
     * Both sets are cloned from their layouts in initView, and onConfigurationChanged applies one
     * of them to the root on each orientation change.
     */
    private val landScapeConstraintSet = ConstraintSet()
    private val portraitConstraintSet = ConstraintSet()

    private var calenderDialog: CalenderDialog? = null
    /**
     * Flipped at the end of toggleEditMode. It decides whether a row tap selects or plays, and
     * loadData copies it into freshly built rows.
     */
    private var isEditing: Boolean = false
    private val playerView
        get() = binding.playerView.root
    private val emptyView by lazy {
        EmptyView.create(
            requireContext(),
            DrawableIds.svg_ic_empty_event,
            getString(StringResources.events_empty_tip)
        )
    }
    private val loadMoreView by lazy {
        LoadMoreView()
    }
    private lateinit var eventAdapter: EventAdapter
    private var onSwipeItemTouchListener: SwipeItemLayout.TouchListener? = null
    /**
     * Tapping a chip's close button removes that filter from the view model, which fires the
     * filters observer and with it a refetch.
     */
    private val selectedFilterAdapter by lazy {
        SelectedEventFilterAdapter(fromFacial).apply {
            setOnItemChildClickListener { _, view, position ->
                if (view.id == ViewIds.close_btn) {
                    val filter = this.getItem(position)
                    filter?.let {
                        viewModel.removeFilter(it)
                    }
                }
            }
        }
    }
    /**
     * Created on first access with this fragment as its listener, which is how
     * onPlaybackStateChanged and onPlayerError get called.
     */
    private val player by lazy {
        MediaPlayer(requireContext()).apply {
            setListener(this@EventListFragment)
        }
    }
    /**
     * Rows are matched to the player by comparing each row's t with this value using equals;
     * closePlayer resets it to null.
     */
    private var currentEvent: Event? = null
    private var _binding: EventListBinding? = null
    /**
     * Throws outside onCreateView to onDestroyView, which is why delayed and asynchronous
     * callbacks check _binding first.
     */
    private val binding
        get() = _binding!!

    /**
     * Landscape sets the fullscreen window flag and hides the navigation bar; portrait clears
     * both. After super, the matching constraint set is applied. Because that resets the
     * constraints, portrait then restores the filter row when filters exist and reapplies the
     * notification layout in single-video mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            activity?.let {
                BarUtils.setNavBarVisibility(it, false)
            }
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.let {
                BarUtils.setNavBarVisibility(it, true)
            }
        }
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                portraitConstraintSet.applyTo(binding.root)
                (activity as? MainActivity)?.toggleNavigationView(true)
                viewModel.filters.value?.let { filters ->
                    if (filters.isNotEmpty()) {
                        binding.filterListView.visibility = View.VISIBLE
                    }
                }
                fromNotification?.let {
                    updateNotificationView()
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                landScapeConstraintSet.applyTo(binding.root)
                (activity as? MainActivity)?.toggleNavigationView(false)
            }
        }
    }

    companion object {

        const val FROM_FACIAL = "from_facial"
        const val VIDEO = "from_notification"
        const val TAG = "EventListFragment"

        fun newInstance(): EventListFragment {
            return EventListFragment()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = EventListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: initView creates eventAdapter and wires the player view before
     * initListener attaches listeners to them, and eventAdapter is lateinit, so the reverse order
     * would throw.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initDataObserve()
        loadData()
    }

    /**
     * Besides releasing the player, this clears all tracked downloads.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.release()
        ActiveDownloadTracker.instance.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Hiding always pauses. Showing resumes only when the view is still READY, which is the state
     * a clip that finished loading while hidden is held in.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            pausePlayer()
        } else if (isResumed && playerView.state == MediaPlayerView.State.READY) {
            resumePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only while playing, so a paused or failed view keeps its state.
        if (player.isPlaying()) {
            pausePlayer()
        }
    }

    override fun onPlaybackStateChanged(state: MediaPlayer.State) {
        // Player callbacks can arrive after the view is gone, and then they are dropped.
        if (_binding == null) return
        when (state) {

            // A clip loaded while the screen is paused or hidden is held paused in READY until
            // onResume or show resumes it.
            MediaPlayer.State.READY -> {
                playerView.setState(MediaPlayerView.State.READY)
                if (isResumed && !isHidden) resumePlayer() else player.pause()
            }
            MediaPlayer.State.ENDED -> {
                playerView.setState(MediaPlayerView.State.ENDED)
                // Single-video mode stops at the end of its clip.
                fromNotification?.let { return }
                val index = eventAdapter.data.indexOfFirst {
                    it.t == currentEvent
                }
                // If the list no longer contains the current event, nothing is unmarked and
                // nothing advances.
                if (index == -1) return
                eventAdapter.data[index].isPlaying = false
                eventAdapter.notifyItemChanged(index)
                // 自动播放下一个事件视频
                nextEvent()?.let {
                    play(it, true)
                }
            }
            else -> Unit
        }
    }

    override fun onPlayerError(error: MediaPlayerException) {
        LogUtils.eTag(TAG, "onPlayerError: $error")
        if (_binding == null) return
        // The generic message is the default. A playback-capable device whose event has exactly
        // one http URL gets error_3 instead, with error_4 appended unless hasStorage is false (a
        // null hasStorage also appends it), and the view is told there is no SD card.
        var errorMessage = getString(StringResources.something_wrong)
        currentEvent?.let {
            if (it.getDeviceType().isPlaybackSupported()) {
                if (it.videoUrls?.isNotEmpty() == true
                    && it.videoUrls.size == 1
                    && it.videoUrls[0].contains("http")
                ) {
                    errorMessage =
                        getString(StringResources.events_list_video_play_error_3) + if (it.hasStorage == false) "" else getString(
                            StringResources.events_list_video_play_error_4
                        )
                    playerView.setHasSD(false)
                }
            }
        }
        playerView.setErrorMessage(errorMessage)
        playerView.setState(MediaPlayerView.State.FAILED)
    }

    /**
     * Seeks to the current position before deciding whether to resume. Playback restarts only when
     * the fragment is shown and the view is READY.
     */
    override fun onResume() {
        super.onResume()
        if (playerView.visibility == View.VISIBLE) {
            player.seekTo(player.currentPosition())
            if (!isHidden && playerView.state == MediaPlayerView.State.READY) resumePlayer()
        }
    }

    /**
     * Runs once from initView; the back button pops this fragment off the back stack.
     */
    private fun adaptFacial() {
        if (fromFacial) {
            binding.filterButton.visibility = View.GONE
            binding.editButton.visibility = View.GONE
            binding.backButton.visibility = View.VISIBLE
            binding.backButton.setOnClickListener {
                popBackStackIfAdded()
            }
        }
    }

    /**
     * Puts the notification layout in place at once and plays the clip 500 ms later, but only if
     * the view still exists by then. The Event is built from the EventVideo fields, and since
     * fromNotification is set, play goes straight to the inline player.
     */
    private fun adaptNotification() {
        fromNotification?.let {
            updateNotificationView()
            binding.fromPlaybackText.text = it.playbackTip
            binding.fromPlaybackText.postDelayed({
                if (_binding != null) {
                    play(
                        Event(
                            id = it.uuid,
                            0,
                            duration = 100,
                            filename = it.filename,
                            videoUrls = it.videoUrls,
                            timestamp = it.timestamp.toString(),
                            timezone = it.timezone,
                            deviceId = it.sn,
                            did = it.did,
                            dsk = it.dsk,
                            server = it.initString,
                            hasStorage = it.storage,
                            version = it.version
                        )
                    )
                }
            }, 500)
        }
    }

    /**
     * closePlayerView finds the row through currentEvent, so currentEvent has to be cleared after
     * it, not before.
     */
    private fun closePlayer() {
        pausePlayer()
        closePlayerView()
        currentEvent = null
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun closePlayerView() {
        // When the player is already hidden this returns before touching any row flags.
        if (playerView.visibility != View.VISIBLE) {
            return
        }
        playerView.visibility = View.GONE
        // The placeholder takes the player's place at the top; openPlayerView reverses this.
        binding.statusBarPlaceholder.visibility = View.VISIBLE
        eventAdapter.data.indexOfFirst {
            it.t == currentEvent
        }.let {
            if (it != -1) {
                eventAdapter.data[it].isSelected = false
                eventAdapter.data[it].isPlaying = false
                eventAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun delete() {
        // Uses the view model's current selection and does nothing when it is empty or unset.
        val events = viewModel.selectedEvents.value
        if (events.isNullOrEmpty()) {
            return
        }
        DialogUtils.createDialog(
            context = requireContext(),
            title = getString(StringResources.events_delete_title),
            content = getString(StringResources.events_delete_message),
            positiveText = getString(StringResources.dialog_action_ok),
            negativeText = getString(StringResources.dialog_action_cancel),
            onPositive = {
                var loadingDialog: MaterialDialog? = null
                viewModel.removeEvents(events, {
                    // The loading dialog cannot be cancelled and is dismissed by the completion
                    // callback. If the deleted set contains the playing event, the player is
                    // closed.
                    loadingDialog = MaterialDialog(requireContext()).cancelable(false).apply { show() }
                }) {
                    loadingDialog?.dismiss()
                    if (currentEvent in events) {
                        closePlayer()
                    }
                }
            }
        )
    }

    /**
     * Needs a first filter with a non-null name, which is shown as the device id in the title, and
     * a non-null header date. A missing filter, null name or null time returns without a dialog.
     */
    private fun deleteAllDay(time: String?) {
        val filter = viewModel.filters.value?.firstOrNull()
        val deviceId = filter?.let {
            if (it.name != null) {
                it.name
            } else {
                // This return leaves deleteAllDay itself, not only the let block.
                return
            }
        } ?: return
        time?.let {
            DialogUtils.createDialog(
                context = requireContext(),
                title = String.format(
                    getString(StringResources.events_list_delete_all_title),
                    deviceId,
                    it
                ),
                content = getString(StringResources.events_list_delete_all_centent),
                positiveText = getString(StringResources.dialog_action_ok),
                negativeText = getString(StringResources.dialog_action_cancel),
                onPositive = {
                    showLoading()
                    viewModel.deleteAllDay(time) {
                        hideLoading()
                    }
                }
            )
        }
    }

    private fun initDataObserve() {
        viewModel.selectedEvents.observe(viewLifecycleOwner) {
            // The button reads plain delete when nothing is selected; with 3 selected,
            // events_delete_hint is formatted with 3.
            binding.deleteButton.text =
                if (it.isNullOrEmpty()) {
                    getString(StringResources.events_delete)
                } else {
                    String.format(getString(StringResources.events_delete_hint), it.size)
                }
        }
        viewModel.selectedDate.observe(viewLifecycleOwner) {
            // Assumes the date is never null; it is shown as "MMM dd" in the default locale before
            // the refetch.
            binding.dateText.text = it!!.formatDate("MMM dd", Locale.getDefault())
            fetchEventList()
        }
        viewModel.filters.observe(viewLifecycleOwner) {
            // When removeProfileFilter returns true, this emission neither updates the chips nor
            // refetches.
            if (viewModel.removeProfileFilter()) return@observe
            if (it.isEmpty()) {
                binding.filterButton.clearColorFilter()
                binding.filterListView.visibility = View.GONE
            } else {
                binding.filterButton.setColorFilter(Color.parseColor("#70BEC2"))
                binding.filterListView.visibility = View.VISIBLE
                selectedFilterAdapter.setNewData(it)
            }
            fetchEventList()
        }
    }

    private fun initListener() {
        binding.filterButton.setOnClickListener {
            EventFilterPicker.show(parentFragmentManager)
        }
        // Throttled so taps within 500 ms of the first are dropped; the subscription lives in
        // mDisposables.
        UtilRxJava.setOnClickThrottleFirst(binding.editButton, mDisposables, {
            toggleEditMode()
        }, 500L)
        binding.dateText.setOnClickListener {
            toggleCalenderView()
        }
        binding.prevButton.setOnClickListener {
            // Moves the date by one day; the selectedDate observer then refetches.
            viewModel.selectedDate.value?.let {
                it.yesterday().let { date ->
                    viewModel.setSelectedDate(date)
                }
            }
        }
        binding.nextButton.setOnClickListener {
            viewModel.selectedDate.value?.let {
                it.tomorrow().let { date ->
                    viewModel.setSelectedDate(date)
                }
            }
        }
        playerView.stateView.retryBtn.setOnClickListener {
            // For the current event in FAILED or ENDED state, play reloads it through _play.
            currentEvent?.let {
                play(it)
            }
        }
        playerView.controlView.closeButton.setOnClickListener {
            if (fromNotification != null) {
                // Means we are from notification.
                (activity as? EventPlayerActivity)?.finish()
            } else {
                closePlayer()
            }
        }
        playerView.controlView.backButton.setOnClickListener {
            toggleFullscreen()
        }
        playerView.controlView.playButton.setOnClickListener {
            togglePlayer()
        }
        playerView.controlView.audioButton.setOnClickListener {
            toggleAudio()
        }
        playerView.controlView.downloadButton.setOnClickListener {
            saveToAlbum()
        }
        playerView.controlView.reportButton.setOnClickListener {
            report()
        }
        playerView.controlView.fullscreenButton.setOnClickListener {
            toggleFullscreen()
        }
        // The callback gets the tapped link text and compares it with three strings. The "here"
        // link opens the playback screen at the event's time when the device supports playback,
        // the first URL is http and the device is known; otherwise it opens the help page for the
        // device type. The "sd" link always goes to playback, and "cloud suggest" opens the
        // subscription screen.
        playerView.setTextClickableCall {
            if (it == getString(StringResources.button_here)) {
                currentEvent?.let { event ->
                    if (event.getDeviceType().isPlaybackSupported() && event.videoUrls?.isNotEmpty() == true && event.videoUrls[0].contains(
                            "http"
                        )
                    ) {
                        if (DeviceManager.findDeviceBySn(event.deviceId) != null) {
                            // The timestamp is a numeric string; toLong throws if it is not.
                            val seekTs = event.timestamp.toLong()
                            toPlayback(event.deviceId, seekTs)
                            return@setTextClickableCall
                        }
                    }
                    WebViewActivity.start(
                        context,
                        DeviceHelpUrls.getUrl(
                            event.getDeviceType()
                        )
                    )
                }
            } else if (it == getString(StringResources.button_sd)) {
                currentEvent?.let {
                    val seekTs = it.timestamp.toLong()
                    toPlayback(it.deviceId, seekTs)
                }
            } else if (it == getString(StringResources.button_cloud_suggest)) {
                SubscriptionActivity.start(activity)
            }
        }
        emptyView.findViewById<Button>(ViewIds.refresh_btn).setOnClickListener {
            fetchEventList()
        }
        binding.refreshLayout.setOnRefreshListener {
            fetchEventList()
        }
        binding.selectAllButton.setOnClickListener {
            viewModel.selectAllEvents()

            // Flags every adapter row, header rows included, to match selectAllEvents.
            eventAdapter.data.forEach {
                it.isSelected = true
            }
            eventAdapter.notifyDataSetChanged()
        }
        binding.deleteButton.setOnClickListener {
            delete()
        }
        eventAdapter.setOnLoadMoreListener({
            // Load-more passes false, so the pull-to-refresh spinner stays off and the view model
            // is asked for the next page rather than a refresh.
            fetchEventList(false)
        }, binding.listView)
        eventAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                ViewIds.itemLayout -> {
                    onItemClick(position)
                }
                ViewIds.delTv -> {
                    (view.parent.parent as SwipeItemLayout).close()
                    val data = eventAdapter.getItem(position) as EventEntity?
                    leftSlideDelete(data?.t!!, position)
                }
                ViewIds.deleteAllBtn -> {
                    val data = eventAdapter.getItem(position) as EventEntity?
                    deleteAllDay(data?.header)
                }
            }
        }
    }

    private fun initView() {
        // The portrait set pushes the player below the status bar by the status bar height; the
        // landscape set is used as it is in its layout.
        portraitConstraintSet.clone(context, LayoutResources.fragment_event_list)
        portraitConstraintSet.setMargin(
            ViewIds.player_view,
            ConstraintSet.TOP,
            BarUtils.getStatusBarHeight()
        )
        landScapeConstraintSet.clone(context, LayoutResources.fragment_event_list_landscape)

        binding.navigationBar.visibility = View.VISIBLE
        playerView.visibility = View.GONE
        playerView.setPlayer(player)

        playerView.layoutParams = (playerView.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = BarUtils.getStatusBarHeight()
        }

        playerView.renderView.let { view ->
            view.layoutParams = (view.layoutParams as FrameLayout.LayoutParams).apply {
                // The render view fills the screen width at a 4:3 ratio: a width of 1080 gives a
                // height of 810.
                width = com.blankj.utilcode.util.ScreenUtils.getScreenWidth()
                height = (com.blankj.utilcode.util.ScreenUtils.getScreenWidth() * 3f / 4f).toInt()
            }
        }

        // Starts empty; rows arrive from the loadData observer.
        eventAdapter = EventAdapter(emptyList(), this).apply {
            setEmptyView(this@EventListFragment.emptyView)
            setLoadMoreView(loadMoreView)
        }
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = eventAdapter
        AdapterUtils.setup(binding.listView)
        // Kept in a field so toggleEditMode can remove it in edit mode and add it back afterwards.
        onSwipeItemTouchListener = SwipeItemLayout.TouchListener(context)
        binding.listView.addOnItemTouchListener(onSwipeItemTouchListener!!)
        binding.filterListView.layoutManager =
            LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        binding.filterListView.adapter = selectedFilterAdapter
        adaptFacial()
        adaptNotification()
    }

    private fun leftSlideDelete(item: Event, position: Int) {
        // Owned events are deleted behind a non-cancellable dialog, and the player is closed if
        // the deleted event is the current one. Other events only get an explanatory dialog.
        if (item.isOwned()) {
            var loadingDialog: MaterialDialog? = null
            viewModel.removeEvents(mutableListOf(item), {
                loadingDialog = MaterialDialog(requireContext()).cancelable(false).apply { show() }
            }) {
                loadingDialog?.dismiss()
                if (currentEvent == item) {
                    closePlayer()
                }
            }
        } else {
            DialogUtils.createDialog(
                context = requireContext(),
                content = getString(StringResources.events_delete_message2),
                positiveText = getString(StringResources.dialog_action_ok),
            )
        }
    }

    private fun loadData() {
        // Builds rows in list order, inserting a header whenever the yyyy-MM-dd date differs from
        // the previous event's. Three events on day A, A and B become header A, event, event,
        // header B, event. A date that comes back after another date gets a second header.
        viewModel.eventList.map {
            val list: MutableList<EventEntity> = mutableListOf()
            var date: String? = null
            it.forEach { it ->
                val currentDate = Date(it.timestamp.toLong() * 1000).formatDate("yyyy-MM-dd")
                if (date == null || currentDate != date) {
                    list.add(EventEntity(currentDate))
                    date = currentDate
                }
                val dataList = eventAdapter.data
                // Selection and playing flags are copied from the existing row for the same event,
                // so a refresh keeps the highlighted row.
                val item = dataList.firstOrNull { event ->
                    event.t == it
                }
                list.add(EventEntity(it).also { entity ->
                    entity.isSelected = item?.isSelected == true
                    entity.isPlaying = item?.isPlaying == true
                    if (this.isEditing) entity.isEditing = this.isEditing
                })
            }
            return@map list
        }.observe(viewLifecycleOwner) {
            val filters = viewModel.filters.value
            // Row 0 is always a header, so row 1 is the first event. Delete-all shows only with
            // exactly one DEVICE filter and an owned first event.
            val isShowDeleteAll =
                if (it.size > 1 && filters?.size == 1 && filters[0].type == EventFilter.Type.DEVICE) {
                    (it[1].t as Event).isOwned()
                } else {
                    false
                }
            eventAdapter.setShowDeleteAll(isShowDeleteAll)
            eventAdapter.setNewData(it)
            // In edit mode, load-more is switched off again after every new data set.
            if (isEditing) eventAdapter.setEnableLoadMore(false)
        }
    }

    /**
     * Scans forward from the current row and skips headers. In header 1, E1, header 2, E2 with E1
     * current, it passes header 2 and returns E2. It returns null when the current event is not in
     * the list or nothing follows it.
     */
    private fun nextEvent(): Event? {
        val index =
            eventAdapter.data.indexOfFirst {
                it.t == currentEvent
            }
        if (index == -1) {
            return null
        }
        var i = index
        while (i < eventAdapter.data.size - 1) {
            eventAdapter.data[++i].let {
                if (it.isHeader) {
                    // Leaving only the let block makes the loop continue with the next row.
                    return@let
                } else {
                    return it.t as Event
                }
            }
        }
        return null
    }

    private fun onItemClick(position: Int) {
        val item = eventAdapter.getItem(position) ?: return
        // Header rows ignore taps.
        if (item.isHeader) {
            return
        }
        // In edit mode a tap toggles the row's selection in both the view model and the adapter,
        // but only for owned events; others get an explanatory dialog.
        if (isEditing) {
            if (!(item.t as Event).isOwned()) {
                DialogUtils.createDialog(
                    context = requireContext(),
                    content = getString(StringResources.events_delete_message2),
                    positiveText = getString(StringResources.dialog_action_ok),
                )
                return
            }
            if (item.isSelected) {
                viewModel.removeSelectedEvent(item.t as Event)
            } else {
                viewModel.addSelectedEvent(item.t as Event)
            }
            item.isSelected = !item.isSelected
            eventAdapter.notifyItemChanged(position)
            return
        }
        val event = item.t as Event
        play(event)
    }

    private fun openPlayerView() {
        // Returns early when the player is already showing, so the placeholder is toggled only on
        // a real change.
        if (playerView.visibility == View.VISIBLE) {
            return
        }
        playerView.visibility = View.VISIBLE
        binding.statusBarPlaceholder.visibility = View.GONE
    }

    private fun pausePlayer() {
        // A FAILED view keeps its state and error message; the row's playing flag is cleared
        // either way.
        if (playerView.state != MediaPlayerView.State.FAILED) {
            player.pause()
            playerView.setState(MediaPlayerView.State.PAUSED)
        }
        eventAdapter.data.indexOfFirst {
            it.t == currentEvent
        }.let {
            if (it != -1) {
                eventAdapter.data[it].isPlaying = false
                eventAdapter.notifyItemChanged(it)
            }
        }
    }

    private fun play(event: Event, auto: Boolean? = false) {
        // Events with storage and no cloud video open the playback screen, except for notification video.
        if (fromNotification == null)
            if (event.getDeviceType().isPlaybackSupported()) {
                if (!event.isCloudVideoAvailable() && event.hasStorage == true) {
                    if (auto == true) {
                        // Auto-play of the next event does not open the playback screen.
                        return
                    }
                    val seekTs = event.timestamp.toLong()
                    toPlayback(event.deviceId, seekTs)
                    return
                }
            }
        // A new event is loaded. The current event pauses when PLAYING, resumes when PAUSED and
        // reloads after FAILED or ENDED, while LOADING and READY taps are ignored.
        openPlayerView()
        if (event != currentEvent) {
            _play(event)
        } else {
            when (playerView.state) {
                MediaPlayerView.State.PLAYING -> pausePlayer()
                MediaPlayerView.State.PAUSED -> resumePlayer()
                MediaPlayerView.State.FAILED, MediaPlayerView.State.ENDED -> _play(event)
                else -> Unit
            }
        }
    }

    private fun _play(event: Event) {
        // Pauses the previous clip and moves the selection highlight to the new row before
        // anything loads.
        pausePlayer()
        eventAdapter.data.indexOfFirst {
            (!it.isHeader && it.isSelected)  // Deselect the previously selected item.
        }.let {
            if (it != -1) {
                eventAdapter.data[it].isSelected = false
                eventAdapter.notifyItemChanged(it)
            }
        }
        eventAdapter.data.indexOfFirst {
            it.t == event
        }.let {
            if (it != -1) {
                eventAdapter.data[it].isSelected = true
                eventAdapter.notifyItemChanged(it)
                // Scroll to the specific index item
                binding.listView.scrollToPosition(it)
            }
        }
        playerView.setState(MediaPlayerView.State.LOADING)
        // Set before the download starts so the listener can tell whether its event is still the
        // current one.
        currentEvent = event
        // Exactly one http URL is streamed with the event's cookies; no URL, several URLs or a
        // non-http URL go through a download and play from the cache file.
        if (event.videoUrls?.isNotEmpty() == true && event.videoUrls.size == 1 && event.videoUrls[0].contains(
                "http"
            )
        ) {
            player.playUrl(event.videoUrls[0], event.cookies)
        } else {
            ActiveDownloadTracker.startDownload(
                event,
                object : EventVideoDownloadTask.DownloadListener {
                    override fun onStateChanged(
                        eventId: String,
                        state: EventVideoDownloadTask.State,
                        errorCode: Int,
                    ) {
                        // Callbacks for an event that is no longer current, or that arrive after
                        // the view is gone, are dropped.
                        if (event != currentEvent || _binding == null) return
                        when (state) {
                            EventVideoDownloadTask.State.READY -> {
                                player.playUrl(event.getCacheFileURL(), event.cookies)
                            }
                            EventVideoDownloadTask.State.FAILED -> {
                                playerView.setErrorMessage(getString(StringResources.something_wrong))
                                playerView.setState(MediaPlayerView.State.FAILED)
                            }
                            else -> {

                            }
                        }
                    }
                }
            )
        }
    }

    private fun report() {
        val event = currentEvent ?: return
        // Back can cancel this dialog, but a touch outside it cannot.
        val materialDialog = MaterialDialog(requireContext())
            .cancelable(true)
            .cancelOnTouchOutside(false)

        HumanReportDialogBinding.inflate(layoutInflater, null, false).let {
            it.yesBtn.setOnClickListener {
                // Yes reports "human", no reports null, and cancel reports nothing.
                viewModel.reportEventDetection(event, "human")
                materialDialog.dismiss()
            }
            it.noBtn.setOnClickListener {
                viewModel.reportEventDetection(event, null)
                materialDialog.dismiss()
            }
            it.cancelBtn.setOnClickListener { materialDialog.dismiss() }
            materialDialog.customView(view = it.root)
        }
        materialDialog.show()
    }

    private fun resumePlayer() {
        // Besides resuming, this marks the current row as both selected and playing.
        player.resume()
        playerView.setState(MediaPlayerView.State.PLAYING)
        eventAdapter.data.indexOfFirst {
            it.t == currentEvent
        }.let {
            if (it != -1) {
                eventAdapter.data[it].isSelected = true
                eventAdapter.data[it].isPlaying = true
                eventAdapter.notifyItemChanged(it)
            }
        }
    }

    private fun saveToAlbum() {
        if (currentEvent == null) {
            return
        }
        // For events that are not streamed, the file at this cache path, which _play downloads for
        // playback, is saved without first checking that it exists.
        val videoFilePath = currentEvent!!.getCacheFileURL()
        if (currentEvent!!.videoUrls?.isNotEmpty() == true
            && currentEvent!!.videoUrls!!.size == 1
            && currentEvent!!.videoUrls!![0].contains("http")
        ) {
            // A streamed event may have no local file yet; when FileUtils.isFileExists accepts the path the video
            // is saved directly, otherwise it is downloaded to that path first.
            if (FileUtils.isFileExists(videoFilePath)) {
                saveFileToAlbum(videoFilePath)
            } else {
                if (is510Download) {
                    return
                }
                is510Download = true
                toast(getString(StringResources.events_list_start_downloading))
                // The listener saves the path captured above even if another event has become
                // current by the time the download finishes.
                ActiveDownloadTracker.startDownload(
                    currentEvent!!,
                    object : EventVideoDownloadTask.DownloadListener {
                        override fun onStateChanged(
                            eventId: String,
                            state: EventVideoDownloadTask.State,
                            errorCode: Int,
                        ) {
                            when (state) {
                                EventVideoDownloadTask.State.READY -> {
                                    saveFileToAlbum(videoFilePath)
                                    is510Download = false
                                    LogUtils.i("准备完成，解除拦截")
                                }
                                EventVideoDownloadTask.State.FAILED -> {
                                    showToast(
                                        context,
                                        getString(StringResources.events_save_video_hint3)
                                    )
                                    is510Download = false
                                    LogUtils.i("下载失败，解除拦截")
                                }
                                else -> {

                                }
                            }
                        }
                    })
            }
        } else {
            saveFileToAlbum(videoFilePath)
        }
    }

    private fun saveFileToAlbum(videoFilePath: String) {
        // The save runs on the io scheduler and its toast on the main thread; the subscription is
        // added to mDisposables.
        addToComposite(
            GalleryVideoSaver.save(requireContext(), File(videoFilePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showToast(context, getString(StringResources.events_save_video_hint1))
                    }
                ) {
                    LogUtils.eTag(TAG, "Save video failed: $it")
                    showToast(context, getString(StringResources.events_save_video_hint3))
                }, mDisposables
        )
    }

    private fun toPlayback(did: String, seekTs: Long) {
        // Does nothing when no known device has that serial number.
        DeviceManager.findDeviceBySn(did)?.let {
            PlaybackActivity.start(
                requireContext(),
                it.sn,
                it.name,
                it.type,
                it.connectParams,
                videoTimestamp = seekTs
            )
        }
    }

    private fun toggleAudio() {
        // The button's selected flag is the source of truth, selected meaning audio on, and each
        // tap flips both the flag and the player's audio.
        val isAudioEnabled = playerView.controlView.audioButton.isSelected
        playerView.controlView.audioButton.isSelected = !isAudioEnabled
        player.setAudioEnabled(!isAudioEnabled)
    }

    private fun toggleCalenderView() {
        // Created once and reused; each opening preselects the current date, and a picked date
        // goes to the view model, which refetches.
        if (calenderDialog == null) {
            calenderDialog = CalenderDialog(requireContext()) {
                viewModel.setSelectedDate(it.toDate())
            }
        }
        calenderDialog?.show()
        calenderDialog?.selectDate(viewModel.selectedDate.value!!)
    }

    fun toggleEditMode() {
        // isEditing still holds the old value here, since it is flipped only at the end. Leaving
        // edit mode re-enables the controls, refresh and load-more, clears the row flags and the
        // selection, and restores swipe handling.
        if (isEditing) {
            (activity as MainActivity).toggleNavigationView(true)
            binding.filterButton.isEnabled = true
            binding.prevButton.isEnabled = true
            binding.dateText.isEnabled = true
            binding.nextButton.isEnabled = true
            binding.editButton.clearColorFilter()
            binding.refreshLayout.isEnabled = true
            binding.editMenuLayout.visibility = View.GONE
            eventAdapter.setEnableLoadMore(true)
            eventAdapter.data.forEach {
                it.isEditing = false
                it.isSelected = false
            }
            // The "select" payload lets rows rebind partially rather than fully.
            eventAdapter.notifyItemRangeChanged(0, eventAdapter.itemCount, "select")
            TransitionManager.beginDelayedTransition(binding.root)
            viewModel.clearSelectedEvents()
            binding.listView.addOnItemTouchListener(onSwipeItemTouchListener!!)
        } else {
            (activity as MainActivity).toggleNavigationView(false)
            binding.filterButton.isEnabled = false
            binding.prevButton.isEnabled = false
            binding.dateText.isEnabled = false
            binding.nextButton.isEnabled = false
            binding.editButton.setColorFilter(Color.parseColor("#70BEC2"))
            binding.refreshLayout.isEnabled = false
            eventAdapter.setEnableLoadMore(false)
            eventAdapter.data.forEach {
                it.isEditing = true
            }
            // The edit menu fades in 300 ms later. The swipe listener is removed so rows cannot
            // swipe open while rows are being selected.
            binding.editButton.postDelayed({
                ViewAnimationUtils.animateAlpha(
                    binding.editMenuLayout,
                    fade = true,
                    listener = object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            // The delay can outlast the view, hence the nullable binding.
                            _binding?.editMenuLayout?.visibility = View.VISIBLE
                        }
                    }
                )
            }, 300)
            eventAdapter.notifyItemRangeChanged(0, eventAdapter.itemCount, "select")
            TransitionManager.beginDelayedTransition(binding.root)
            SwipeItemLayout.closeAll(binding.listView)
            binding.listView.removeOnItemTouchListener(onSwipeItemTouchListener!!)
        }
        isEditing = !isEditing
    }

    /**
     * A refresh shows the pull spinner first. On success, true keeps load-more available and
     * anything else ends it; on failure the empty view switches to type 1 and load-more shows its
     * failure state.
     */
    private fun fetchEventList(refresh: Boolean = true) {
        viewModel.fetchEventList(refresh, onBefore = {
            _binding?.refreshLayout?.isRefreshing = refresh
        }, onResult = { result ->
            _binding?.refreshLayout?.isRefreshing = false
            if (result.isSuccess) {
                emptyView.type = 0
                if (result.getOrNull() == true) {
                    eventAdapter.loadMoreComplete()
                } else {
                    eventAdapter.loadMoreEnd()
                }
            } else {
                // Type 1 is shown when loading failed.
                emptyView.type = 1
                eventAdapter.loadMoreFail()
            }
        })
    }

    private fun updateNotificationView() {
        // Single-video layout: black background, no navigation bar or list, and a player
        // constrained to all four parent edges.
        binding.root.setBackgroundColor(Color.parseColor("#000000"))
        playerView.visibility = View.VISIBLE
        binding.navigationBar.visibility = View.GONE
        binding.refreshLayout.visibility = View.GONE
        playerView.layoutParams = (playerView.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        binding.fromPlaybackClose.visibility = View.VISIBLE
        binding.fromPlaybackClose.setOnClickListener {
            (activity as? EventPlayerActivity)?.finish()
        }
    }

    private fun toggleFullscreen() {
        activity?.let {
            // Requests the opposite of the current orientation; onConfigurationChanged then
            // applies the matching layout.
            it.requestedOrientation =
                if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
        }
    }

    private fun togglePlayer() {
        // Reads the player itself rather than the view state to decide between pausing and
        // resuming.
        if (player.isPlaying()) {
            pausePlayer()
        } else {
            resumePlayer()
        }
    }

}
