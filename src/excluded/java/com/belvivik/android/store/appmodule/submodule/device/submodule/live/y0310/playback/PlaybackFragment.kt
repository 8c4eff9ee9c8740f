/*
 * Shows a device's recorded clips for one day as a timeline of recorded ranges, with a date picker
 * and a player that downloads and plays the clip at a chosen time. Picking a day, from the
 * calendar sheet or the previous and next buttons, writes selectedDayData. Its observer relabels
 * the date button, sets currentTimeData to that day's start and reloads the clip list. Each write
 * to currentTimeData, whether from the timeline cursor, the 15-second jump buttons or a new day,
 * moves the cursor and loads the clip that findVideoAt returns. The MediaPlayer calls back into
 * this fragment: READY starts playback and ENDED loads the next clip.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0310.playback

import ad.Logger
import ad.ResourceHelper
import ad.ScreenHelper
import ad.TimeZoneHelper
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.PlaybackBean
import com.belvivik.android.store.other.player.MediaPlayer
import com.belvivik.android.store.other.player.MediaPlayerException
import com.belvivik.android.store.other.player.PlayBackPlayerView
import com.belvivik.android.store.other.widget.timeline.TimeLineView
import gb.DeviceViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import mc.PlaybackBinding
import xc.BottomSheetHelper
import yc.TimeLineColorScale
import yc.TimeRange

/**
 * The fragment is the player's listener, registered once when the lazy player is created, so every
 * state change and error from any loaded clip arrives in onPlaybackStateChanged or onPlayerError.
 */
class PlaybackFragment : BaseFragment(), MediaPlayer.MediaPlayerListener {
    companion object {
        private const val TAG = "PlaybackFragment"
        private const val DEVICE_NAME = "name"
        private const val DEVICE_KIND = "kind"
        private const val DEVICE_SN = "sn"
        private const val DEVICE_DID = "did"
        private const val DEVICE_INIT_STRING = "initString"
    }

    private var binding: PlaybackBinding? = null
    /**
     * Both sets stay empty until onCreateView clones them from the portrait and landscape layouts,
     * and onConfigurationChanged is their only reader.
     */
    private val constraintSetLandScape = ConstraintSet()
    private val constraintSetPortrait = ConstraintSet()

    private val viewModel: PlaybackViewModel by viewModels()
    private val activityViewModel: DeviceViewModel by activityViewModels()

    /**
     * This is read from binding on each access, so it must not be touched before onCreateView
     * inflates the binding. setupView is the first caller.
     */
    private val playerView: PlayBackPlayerView
        get() = binding!!.playerView.root

    /**
     * The player is created on first access, which is setupView. The listener is set before any
     * load, so no READY or ENDED callback can be missed.
     */
    private val player: MediaPlayer by lazy {
        val player = MediaPlayer(requireContext())
        player.setListener(this)
        return@lazy player
    }

    private fun goPreOrNextDay(isPre: Boolean = true) {
        // With no day selected yet, the step is taken from today.
        val currentDay = viewModel.selectedDayData.value ?: CalendarDay.today()
        val year = currentDay.k()
        val month = currentDay.i()
        val day = currentDay.h()
        val date = TimeZoneHelper.createDate(year, month, day)
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, added to or subtracted from the
        // millisecond value of the created date.
        val targetMs = if (isPre) {
            date.time - 24 * 60 * 60 * 1000L
        } else {
            date.time + 24 * 60 * 60 * 1000L
        }
        // The shifted time goes back through a "yyyy-MM-dd" string so a CalendarDay can be rebuilt
        // from its three numbers. Any split that does not give exactly three parts leaves the
        // selection unchanged.
        val targetArr = TimeZoneHelper.formatMillis(targetMs, "yyyy-MM-dd").split("-")
        if (targetArr.size == 3) {
            val newDay = CalendarDay.from(
                targetArr[0].toInt(),
                targetArr[1].toInt(),
                targetArr[2].toInt()
            )
            // This write fires the selectedDayData observer, which relabels the date button, moves
            // the time and reloads the day's clips.
            viewModel.selectedDayData.value = newDay
        }
    }

    private fun initCalenderView(view: View) {
        val materialCalenderView =
            view.findViewById<MaterialCalendarView>(R.id.calenderView)
        materialCalenderView.setTopbarVisible(true)

        materialCalenderView.K().g()
            .l(CalendarDay.from(2018, 1, 1))
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .g()

        materialCalenderView.setTileHeightDp(30)
        // The calendar opens on the day already selected, which may be null before any choice.
        materialCalenderView.setSelectedDate(viewModel.selectedDayData.value)

        // Choosing a date takes the same path as the arrow buttons, through the selectedDayData
        // observer.
        materialCalenderView.setOnDateChangedListener { widget, date, selected ->
            viewModel.selectedDayData.value = date
        }
    }

    private fun loadVideo(videoBean: PlaybackBean) {
        // LOADING lasts until the player reports READY or the download failure callback switches
        // the view to FAILED.
        playerView.setState(PlayBackPlayerView.State.LOADING)

        // The first lambda gets the local path of the downloaded clip, and the second gets the
        // error, whose text is shown as the message.
        viewModel.downloadVideo(videoBean, { videoPath ->
            player.load(videoPath)
            Logger.log(TAG, "加载到了视频:" + videoPath)
        }, {
            playerView.setErrorMessage(it.toString())
            playerView.setState(PlayBackPlayerView.State.FAILED)
            Logger.log(TAG, "加载视频错误:" + it)
        })
    }

    private fun muteAudio() {
        // The button's selected state is the only record of mute here, so the player is set to the
        // opposite of what the button showed before the click.
        val isMute = playerView.getMuteAudioBtn().isSelected
        playerView.getMuteAudioBtn().isSelected = !isMute
        player.setMute(!isMute)
    }

    private fun pausePlayer() {
        player.pause()
        playerView.setState(PlayBackPlayerView.State.PAUSED)
        // A selected play button means playing, and resumePlayer sets it back.
        binding?.playBtn?.isSelected = false
    }

    private fun playNext() {
        // When the view model has no next clip, nothing loads and the view stays in ENDED.
        viewModel.nextVideo?.let {
            loadVideo(it)
        }
    }

    private fun reSetDateBtn(orientation: Int) {
        when(orientation) {
            // Only landscape changes the background. In portrait no branch matches and the button
            // keeps its current drawable.
            Configuration.ORIENTATION_LANDSCAPE -> {
                binding?.dateBtn?.background =
                    context?.let { ContextCompat.getDrawable(it, R.drawable.background_playback_date_right) }
            }
        }
    }

    private fun resumePlayer() {
        player.resume()
        playerView.setState(PlayBackPlayerView.State.PLAYING)
        binding?.playBtn?.isSelected = true
    }

    private fun showPlaySpeed(view: View?) {
        val speedAdapter = PlaybackSpeedAdapter()
        speedAdapter.setNewData(viewModel.speedOptions)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.adapter = speedAdapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Without a stored index, the first speed option is highlighted.
        speedAdapter.setSelectedPosition(
            viewModel.speedIndexData.value ?: 0
        )
        speedAdapter.setOnItemClickListener { adapter, v, position ->
            viewModel.speedIndexData.value = position
            speedAdapter.setSelectedPosition(position)
            // The speed label shows the text of the tapped option. The view model receives only
            // its index.
            binding?.speedTv?.text = adapter.data[position].toString()
        }
    }

    private fun togglePlayer() {
        // The player's own isPlaying decides the action, so the button state cannot drift from it.
        if (player.isPlaying()) {
            pausePlayer()
        } else {
            resumePlayer()
        }
    }

    private fun updateDateBtn(date: Date) {
        val dateStr = TimeZoneHelper.formatDate(date, "MMM dd", Locale.US)
        // Both sides are formatted as "MMM dd" in US English, so the label becomes "Today"
        // whenever month and day match the current date.
        val todayStr = SimpleDateFormat("MMM dd", Locale.US)
            .format(Date()) == dateStr
        binding?.dateBtn?.text = if (todayStr) {
            "Today"
        } else {
            dateStr
        }

        // The selected time is set to the start of the chosen day, so the observer looks up and
        // loads the clip at that moment.
        viewModel.currentTimeData.value = date.time
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Both sets were cloned in onCreateView, and binding!! throws if a configuration
                // change arrives while no binding exists.
                constraintSetLandScape.d(binding!!.root)
                reSetDateBtn(newConfig.orientation)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                constraintSetPortrait.d(binding!!.root)
                reSetDateBtn(newConfig.orientation)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before setupView, because setupView is the first to touch
        // playerView and the lazy player.
        binding = PlaybackBinding.inflate(inflater, container, false)

        setupView()

        val view = binding!!.root
        setupHeadBarWhite(view, activityViewModel.title)
        setupListener()
        setupViewModel()
        setupLoadData()

        // Cloning happens after setup, and these two sets are read only when the orientation
        // changes.
        constraintSetPortrait.clone(context, R.layout.fragment_playback)
        constraintSetLandScape.clone(
            context,
            R.layout.fragment_playback_landscape
        )

        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing here runs when the fragment is destroyed, not when its view is, so the player
        // outlives a recreated view.
        player.release()
    }

    override fun onLog(message: String) {
        super.onLog(message)
    }

    override fun onPlaybackStateChanged(state: MediaPlayer.State) {
        when (state) {
            MediaPlayer.State.READY -> {
                playerView.setState(PlayBackPlayerView.State.READY)
                // A clip starts playing as soon as it is ready, with no extra tap.
                resumePlayer()
            }
            MediaPlayer.State.ENDED -> {
                playerView.setState(PlayBackPlayerView.State.ENDED)
                // When a clip ends, playback continues with the next one if the view model has
                // one.
                playNext()
            }
            else -> {}
        }
    }

    override fun onPlayerError(error: MediaPlayerException) {
        // A fixed string is shown here, and the MediaPlayerException text is not displayed.
        playerView.setErrorMessage(ResourceHelper.getString(R.string.history_something_wrong))
        playerView.setState(PlayBackPlayerView.State.FAILED)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun setupListener() {
        binding?.downloadBtn?.setOnClickListener {
            // The download and delete buttons only show a toast.
            ToastUtils.s("download")
        }
        binding?.deleteBtn?.setOnClickListener {
            ToastUtils.s("delete")
        }
        binding?.speedTv?.setOnClickListener {
            // Landscape uses its own speed sheet layout pinned to the right edge. Portrait anchors
            // its layout to the bottom.
            if (ScreenHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                val bottomSheetView = LayoutInflater.from(context).
                    inflate(R.layout.bottom_sheet_on_playback_speed_landscape, null)
                context?.let { it1 -> BottomSheetHelper.show(it1, bottomSheetView) }
                BottomSheetHelper.setGravity(Gravity.RIGHT)
                showPlaySpeed(bottomSheetView)
            } else {
                val bottomSheetView = LayoutInflater.from(context).
                    inflate(R.layout.bottom_sheet_on_playback_speed, null)
                context?.let { it1 -> BottomSheetHelper.show(it1, bottomSheetView) }
                BottomSheetHelper.setGravity(Gravity.BOTTOM)
                showPlaySpeed(bottomSheetView)
            }
        }
        binding?.dateBtn?.setOnClickListener {
            // Both orientations inflate the same date sheet layout and differ only in gravity.
            if (ScreenHelper.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                val bottomSheetView = LayoutInflater.from(context).
                    inflate(R.layout.bottom_sheet_on_playback_date, null)
                context?.let { it1 -> BottomSheetHelper.show(it1, bottomSheetView) }
                BottomSheetHelper.setGravity(Gravity.RIGHT)
                initCalenderView(bottomSheetView)
            } else {
                val bottomSheetView = LayoutInflater.from(context).
                    inflate(R.layout.bottom_sheet_on_playback_date, null)
                context?.let { it1 -> BottomSheetHelper.show(it1, bottomSheetView) }
                BottomSheetHelper.setGravity(Gravity.BOTTOM)
                initCalenderView(bottomSheetView)
            }
        }
        binding?.preDayBtn?.setOnClickListener {
            goPreOrNextDay(true)
        }
        binding?.nextDayBtn?.setOnClickListener {
            goPreOrNextDay(false)
        }
        binding?.timeLineView?.setOnCursorListener(object : TimeLineView.TimeLineCursorListener {
            override fun onCursorMoving(value: Long, isByHand: Boolean) {}
            override fun onCursorStart(value: Long) {}
            // Only a final cursor selection changes the time. Moving and start events are ignored,
            // so no clip loads until a value is selected.
            override fun onCursorSelected(value: Long) {
                viewModel.currentTimeData.value = value
            }
        })
        binding?.rewindBtn?.setOnClickListener {
            // The jump is 1000 × 15 = 15,000 ms back. If no time is set, the value stays null.
            viewModel.currentTimeData.value = viewModel.currentTimeData.value?.minus((1000 * 15))
        }
        binding?.forwardBtn?.setOnClickListener {
            viewModel.currentTimeData.value = viewModel.currentTimeData.value?.plus((1000 * 15))
        }
        binding?.playBtn?.setOnClickListener {
            togglePlayer()
        }
    }

    fun setupView() {
        // This is the first access to player, so the lazy MediaPlayer is created and bound here.
        playerView.setPlayer(player)
        //尺寸
        playerView.getRenderView().apply {
            val params = layoutParams as FrameLayout.LayoutParams
            params.apply {
                width = com.blankj.utilcode.util.r_2.c()
                // The height is half of the width value, for example 1080 wide gives 540 high.
                height = (com.blankj.utilcode.util.r_2.c() * 0.5f).toInt()
            }
            layoutParams = params
        }
    }

    private fun setupLoadData() {
        // The device identifiers are copied from the activity's view model before every load,
        // since the clip list and downloads depend on them.
        viewModel.deviceId = activityViewModel.deviceId
        viewModel.did = activityViewModel.did
        viewModel.server = activityViewModel.server
        viewModel.p2pVersion = activityViewModel.p2pVersion

        // With no day selected, today's list is loaded.
        val day = viewModel.selectedDayData.value ?: CalendarDay.today()
        val date = TimeZoneHelper.createDate(day.k(), day.i(), day.h())
        val timeMillis = date.time

        // The day's start is sent in seconds, for example 1,700,000,000,000 ms becomes
        // 1,700,000,000. When the load fails, the timeline keeps its previous color scale.
        viewModel.loadPlaybackList(
            startTime = timeMillis / 1000,
            deviceId = activityViewModel.deviceId,
            did = activityViewModel.did,
            server = activityViewModel.server,
            success = {
                val timelineList = mutableListOf<TimeRange>()
                it.forEach {
                    // Clip times arrive in seconds and the timeline uses milliseconds. A clip at
                    // 100 lasting 30 becomes the range 100,000 to 130,000.
                    timelineList.add(
                        TimeRange(
                            it.timeStamp * 1000L,
                            (it.timeStamp + it.duration) * 1000L, false
                        )
                    )
                }
                val colorScale = TimeLineColorScale(timelineList)
                binding?.timeLineView?.setColorScale(colorScale)
            }, failed = {
            }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setupViewModel() {
        // Each picked day shows its date and loads its clip list; the first load is onCreateView's.
        viewModel.selectedDayData.observe(viewLifecycleOwner) {
            updateDateBtn(TimeZoneHelper.createDate(it.k(), it.i(), it.h()))
            setupLoadData()
        }
        viewModel.currentTimeData.observe(viewLifecycleOwner) {
            // The cursor follows each new time, including times set by the cursor itself.
            binding?.timeLineView?.setCursorValue(it)

            Logger.log(TAG,"选中的当前的时间:" + it)

            // A time with no recorded clip loads nothing, and the player keeps its current state.
            val video = viewModel.findVideoAt(it)
            Logger.log(TAG,"选中的视频段:" + video)
            video?.let {
                loadVideo(it)
            }
        }
    }
}
