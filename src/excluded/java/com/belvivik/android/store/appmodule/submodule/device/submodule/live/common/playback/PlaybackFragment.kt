/*
 * Hosts the playback tab for one device's recordings: it pulls a day's recording segments and
 * events through PlaybackViewModel, draws them on a TimeLineView and plays the segment under the
 * cursor through a PlaybackPlayer, whose callbacks this class receives. Control starts in
 * onResume, where a storage check leads to fetchData and getAllTimestampsAtTime. Picking a date
 * drives the selectDate observer, and moving the cursor drives the selectedTime observer, which
 * looks up a segment and calls playVideo. A one-second ticker moves the cursor with playback and
 * rolls over to the next day. The isToPause and dataFetched flags, currentSpeed and the recording
 * state are shared across these paths.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.g0_2
import com.blankj.utilcode.util.p_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveActivity
import com.belvivik.android.store.appmodule.submodule.event.ui.EventPlayerActivity
import com.belvivik.android.store.appmodule.viewmodel.MainViewModel
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.PlaybackBean
import com.belvivik.android.store.model.bean.PlaybackFaceBean
import com.belvivik.android.store.model.eventbugevent.ToEventListEvent
import com.belvivik.android.store.other.player.PlaybackPlayer
import com.belvivik.android.store.other.player.PlaybackPlayerView
import com.belvivik.android.store.other.util.PlayerLogUtil
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.showHud
import com.belvivik.android.store.other.widget.timeline.TimeLineView
import com.belvivik.android.store.other.widget.BottomSheetUtils
import com.belvivik.android.wuuklib.util.setClickableText
import com.belvivik.android.wuuklib.util.setHeight
import com.belvivik.media.player.WkPlayerException
import com.belvivik.p2p.P2PVersion

import databinding.PlaybackBinding

import eventbus.EventBus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import repository.DeviceRepository
import res.R
import rx.applyDefaults
import rx.bindTo
import tracking.ErrorReporter
import util.AccountSession
import util.AppLogger
import util.DeviceOrientation
import util.DialogHelper
import util.addTo

class PlaybackFragment : BaseFragment(), PlaybackPlayer.PlaybackListener {

    companion object {
        private const val TAG = "PlaybackFragment"

        /**
         * Packs the device fields into the arguments Bundle that onCreate reads back. The
         * timestamp key is written only when non-null, so onCreate's getLong then yields 0, which
         * fetchData treats the same as "no day requested".
         */
        fun newInstance(
            sn: String, deviceName: String?, deviceType: DeviceType, did: String, initString: String,
            version: P2PVersion, videoTimestamp: Long?, tabLayout: TabLayout
        ): PlaybackFragment {
            // The TabLayout goes through a constructor field and not the Bundle. A fragment
            // rebuilt through the no-argument constructor therefore has a null tabLayout, which
            // initViews skips.
            val fragment = PlaybackFragment(tabLayout)
            val bundle = Bundle()
            bundle.putString("device_id", sn)
            bundle.putString("device_name", deviceName)
            bundle.putSerializable("device_type", deviceType)
            bundle.putString("did", did)
            bundle.putString("server", initString)
            bundle.putSerializable("base_version", version)
            if (videoTimestamp != null) {
                bundle.putLong("videoTimestamp", videoTimestamp)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var deviceId: String
    private var deviceName: String? = null
    lateinit var deviceType: DeviceType
    lateinit var did: String
    lateinit var server: String
    private lateinit var p2pVersion: P2PVersion
    /**
     * Epoch seconds: fetchData multiplies by 1000 before building the Date used to pick the
     * starting day.
     */
    var videoTimestamp: Long? = null // 需要进入到相应的某一天
    var binding: PlaybackBinding? = null
    lateinit var timelineEventAdapter: TimelineEventAdapter
    /**
     * Both constraint sets are filled from their layout resources in initViews and applied in
     * onConfigurationChanged to switch the player between portrait and landscape arrangements.
     */
    private val constraintSetLandScape = ConstraintSet()
    private val constraintSetPortrait = ConstraintSet()

    private val mViewModel by viewModels<PlaybackViewModel>()
    private val mMainViewModel by activityViewModels<MainViewModel>()

    /**
     * Created on first access and binds the render view to the player at that moment, so it must
     * not be touched before onCreateView has set binding.
     */
    private val playerView: PlaybackPlayerView by lazy {
        binding!!.playerView.root.apply {
            renderView.setPlayer(player)
        }
    }

    /**
     * Built on first access, which is player.prepare() in onCreate. deviceId, deviceType, did,
     * server and p2pVersion must therefore be assigned before that call. The fragment itself is
     * passed as the PlaybackListener that receives the callbacks below.
     */
    private val player: PlaybackPlayer by lazy {
        PlaybackPlayer(
            deviceId,
            deviceType, did, server, p2pVersion, context, this
        )
    }

    private var hintDialog: MaterialDialog? = null
    /**
     * Ensures the initial day load runs once per fragment instance, even though onResume calls
     * isHasSd every time the fragment resumes.
     */
    private var dataFetched = false
    /**
     * Speed multiplier passed on every play call. setSpeed keeps it in sync, so resuming or
     * jumping keeps the chosen speed.
     */
    private var currentSpeed = 1 // 默认1倍速;

    constructor(tabLayout: TabLayout) : this() {
        this.tabLayout = tabLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each required argument ends onCreate early when missing. In that case player.prepare()
        // is not reached here, and the lateinit fields stay unset.
        deviceId = arguments?.getString("device_id") ?: return
        deviceType = arguments?.getSerializable("device_type") as DeviceType? ?: return
        did = arguments?.getString("did") ?: return
        server = arguments?.getString("server") ?: return
        p2pVersion = arguments?.getSerializable("base_version") as P2PVersion? ?: return
        deviceName = arguments?.getString("device_name")
        // getLong returns 0 when the key is absent, so this is 0 and not null unless arguments
        // itself is null.
        videoTimestamp = arguments?.getLong("videoTimestamp")
        player.prepare()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PlaybackBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun loadDatas() {
        setupLoadData()
        setPlayerView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the landscape and portrait branches change the layout. Any other orientation value
        // just falls through to the overlay updates below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintSetLandScape.i(binding!!.root)

            binding?.timeLineView?.setTickValueOffset(g0_2.a(-9f))
            binding?.timeLineView?.setIsShowCenterTime(true)
            binding?.timeLineView?.setBaselinePositionMarginBottom(g0_2.a(-12f))
            binding?.coordinatorLayout?.visibility = View.GONE
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            constraintSetPortrait.i(binding!!.root)

            binding?.timeLineView?.setTickValueOffset(g0_2.a(-30f))
            binding?.timeLineView?.setIsShowCenterTime(true)
            binding?.timeLineView?.setBaselinePositionMarginBottom(0F)

            // The event list panel comes back in portrait only when events were loaded, so an
            // empty list keeps it hidden after rotating.
            val data = timelineEventAdapter.data
            if (data.isNotEmpty()) {
                binding?.coordinatorLayout?.visibility = View.VISIBLE
            }
        }
        // Re-applies overlay visibility after the constraint swap: the "no video" label follows
        // whether a segment is selected, and the record timer follows the record button's selected
        // state.
        if (mViewModel.currentVideo == null) {
            playerView.noVideoTv?.visibility = View.VISIBLE
        } else {
            playerView.noVideoTv?.visibility = View.GONE
        }
        if (binding?.recordBtn?.isSelected == true) {
            binding?.recordTimeLayout?.visibility = View.VISIBLE
        } else {
            binding?.recordTimeLayout?.visibility = View.GONE
        }
    }

    override fun onFinishLoading() {
        p_2.s("加载结束,开始播放")
        // State changes are delayed 100 ms and posted to the main thread. The subscription joins
        // mDisposables, so it is cleared with the fragment's other subscriptions. Recording is
        // only enabled once playback has actually started.
        val disposable = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                playerView.setState(PlaybackPlayerView.State.PLAYING)
                binding?.playerView?.playBtn?.isSelected = true
                binding?.recordBtn?.isEnabled = true
            }

        disposable.addTo(mDisposables)
    }

    override fun onStartLoading() {
        p_2.s("开始加载")
        playerView.setState(PlaybackPlayerView.State.LOADING)
    }

    override fun onFinishRecording() {
        showHud(getContext(), getString(R.string.liveview_video_save))
    }

    override fun onRecordFailed(error: Throwable) {
        // Error code -30002 from the player library gets the "too short" message. Every other
        // failure, including non-WkPlayerException errors, gets the generic "cannot save" message.
        if (error is WkPlayerException && error.code == -30002) {
            showHud(getContext(), getString(R.string.liveview_video_too_short))
        } else {
            showHud(getContext(), getString(R.string.liveview_video_cannot_save))
        }
        ErrorReporter.report("PlaybackRecord", error)
        ErrorReporter.report("PlaybackRecord", error, extras = PlayerLogUtil.getLogInfo())
    }

    override fun onCurrentPalyFinish() {
        // The player has moved on to the segment it preloaded through onGetNextVideo, so that
        // segment becomes the current one.
        mViewModel.currentVideo = mViewModel.nextVideo
    }

    override fun onPlayProgress(timestamp: Long) {}


    override fun onPlayFinish() {
        playerView.setState(PlaybackPlayerView.State.ENDED)
        // A recording in progress is stopped when playback ends, so the recorded clip never covers
        // a stopped stream.
        canStopRecord()
    }

    /**
     * Called by the player to preload the following segment. Returning null means nothing to
     * chain. The chosen segment is stored as nextVideo until onCurrentPalyFinish promotes it.
     */
    override fun onGetNextVideo(): PlaybackPlayer.NextVideoBean? {
        val (currentVideo, playProgress) = mViewModel.findNextVideo()
        if (currentVideo == null) {
            return null
        }
        mViewModel.nextVideo = currentVideo
        p_2.t("PlayBackContinuPlayer", "获取到预加载视频的数据:$currentVideo,进度：$playProgress")

        // Offset into the segment: playProgress is divided by 1000 before the segment's timeStamp
        // is subtracted. For example, 5_030_000 and 5_000 give 30. A zero progress starts the
        // segment from 0.
        val progress =
            if (playProgress != 0L)
                ((playProgress / 1000) - currentVideo.timeStamp).toInt()
            else 0

        return PlaybackPlayer.NextVideoBean(currentVideo.videoName, progress, currentVideo.duration)
    }

    fun onPlayNext() {
        if (player.isPlaying()) {
            playNext()
        }
    }

    /**
     * Pauses first so the old stream stops before the next segment loads. When no further segment
     * exists, the view shows ENDED.
     */
    private fun playNext() {
        val (nextVideo, progress) = mViewModel.findNextVideo()
        if (nextVideo != null) {
            p_2.s("去加载下一个")
            player.pause()
            playVideo(nextVideo, progress)
        } else {
            playerView.setState(PlaybackPlayerView.State.ENDED)
        }
    }

    /**
     * The cast requires the host to be LiveActivity. Playback starts only when its currentPage is
     * not 0; on page 0 the call does nothing, and currentVideo is left as it was.
     */
    private fun playVideo(bean: PlaybackBean, time: Long) {
        val currentPage = (activity as LiveActivity).currentPage
        // 当前页面不是第一页时才播放
        if (currentPage != 0) {
            mViewModel.currentVideo = bean
            // The selected wall-clock time is converted by the view model into an offset within
            // the segment. The duration is passed multiplied by 1000.
            val progress = mViewModel.timeToProgress(time)
            AppLogger.log(TAG, "选中的视频段:$bean")
            p_2.s("去播放视频，选择的视频进度是：$progress")
            player.play(bean.videoName, progress, bean.duration * 1000, currentSpeed)
        }
    }

    override fun onPlayFailed(error: Throwable) {
        p_2.s("播放出错：$error")
        playerView.setErrorMessage(getString(R.string.something_wrong))
        playerView.setState(PlaybackPlayerView.State.FAILED)
        ErrorReporter.report("PlaybackPlay", error)
        // Any recording is stopped on failure, matching onPlayFinish and pausePlayer's callers.
        canStopRecord()
    }

    override fun onResume() {
        super.onResume()
        isHasSd()
    }

    /**
     * Checks that the device reports storage before loading playback. When cached device info is
     * missing, it is fetched once over p2p and stored on the device. A totalSize of 0 shows the
     * no-SD dialog, and anything else goes to fetchData. If the repository has no device, nothing
     * happens, and fetch errors are ignored by the empty error consumer.
     */
    private fun isHasSd() {
        val device = DeviceRepository.getDevice(deviceId)
        if (device?.info == null) {
            if (device != null) {
                device.p2p?.fetchDeviceInfo()
                    ?.bindTo(requireContext())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.applyDefaults()
                    ?.subscribe(Consumer {
                        device.info = it
                        if (it?.totalSize == 0L) {
                            showMessageDialog(getString(R.string.playback_not_sd))
                        } else {
                            fetchData()
                        }
                    }, Consumer {})
                    ?.addTo(mDisposables)
            }
            return
        }
        // Reached only with cached info, so a known device goes straight to the totalSize check
        // without a new p2p request.
        if (device.info?.totalSize == 0L) {
            showMessageDialog(getString(R.string.playback_not_sd))
        } else {
            fetchData()
        }
    }

    private fun fetchData() {
        if (!dataFetched) {
            dataFetched = true

            // Without a requested day, today's list is loaded directly. Otherwise the requested
            // day goes to selectDate, whose observer loads data only when dataFetched is true,
            // which was set just above.
            if (videoTimestamp == null || videoTimestamp == 0L) {
                val today = CalendarDay.today()
                getAllTimestampsAtTime(AccountSession.getDate(today.g(), today.e(), today.d()).time / 1000)
            } else {
                // 指定某一天
                val calendar = Calendar.getInstance()
                // Calendar.MONTH is zero-based, hence the + 1 when building the CalendarDay below.
                calendar.time = Date(videoTimestamp!! * 1000)
                mViewModel.selectDate.n(
                    CalendarDay.from(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                )
            }
        }
    }

    /**
     * 初始化 View
     */
    override fun initViews() {
        setTitle(deviceName ?: "")

        // Both constraint sets are filled here, before any rotation can call
        // onConfigurationChanged. The portrait set also gets the device's video ratio for the
        // player view.
        constraintSetPortrait.o(context, R.layout.fragment_playback)
        constraintSetPortrait.S(R.id.playerView, deviceType.videoDimensionRatio)
        constraintSetLandScape.o(context, R.layout.fragment_playback_landscape)

        // Starts empty; getAllTimestampsAtTime replaces the data once events for the shown day
        // arrive.
        timelineEventAdapter = TimelineEventAdapter(deviceId, deviceType, did, "", server, emptyList(), this)

        binding?.eventRecyclerView?.layoutManager = LinearLayoutManager(context)
        binding?.eventRecyclerView?.adapter = timelineEventAdapter

        val bottomSheet = binding?.bottomSheetLayout

        // Sizes depend on laid-out positions, so the work waits for a global layout pass. The
        // listener removes itself first, so it runs only once and later layout passes cannot
        // resize the sheet again.
        binding?.timeLineView?.let { timeLine ->
            timeLine.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding?.timeLineView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val timeline = timeLine.y + timeLine.height // 获取时间线距离顶部的距离
                    bottomSheet?.let { view ->
                        val bottomSheetBehavior = BottomSheetBehavior.from(view)
                        // Value given to the bottom sheet behaviour: coordinator height minus the
                        // timeline's bottom edge. For example, a 1600 px coordinator with a
                        // timeline bottom at 900 gives 700.
                        bottomSheetBehavior.w0(binding?.coordinatorLayout?.height!! - timeline.toInt())

                        // Vertical position derived from the date button, minus a 62 dp dimension.
                        // It sets both the event list height (with a further 30 dp taken off) and
                        // the tab layout's top margin.
                        val date = binding?.dateBtn?.y?.toInt()!! - resources.getDimensionPixelSize(R.dimen.dp_62)
                        binding?.eventRecyclerView?.let { rv ->
                            rv.setHeight(
                                binding?.coordinatorLayout?.height!! - date
                                        - resources.getDimensionPixelSize(R.dimen.dp_30)
                            )
                        }
                        tabLayout?.let { layout ->
                            val layoutParams: ConstraintLayout.LayoutParams = layout.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.topMargin = date
                            layout.layoutParams = layoutParams
                        }
                    }
                }
            })
        }
    }

    override fun initListeners() {
        playerView.landscapeBackBtn.setOnClickListener {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding?.fullscreenBtn?.setOnClickListener {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        // Controls that appear and disappear with the player overlay. The timeline and landscape
        // date button are toggled only in landscape, so portrait keeps the timeline always
        // visible.
        playerView.setVisibilityListner {
            val orientation = DeviceOrientation.getOrientation()
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding?.timeLineView?.visibility = it
                binding?.landscapeDateBtn?.visibility = it
            }
            binding?.muteBtn?.visibility = it
            binding?.recordBtn?.visibility = it
            binding?.speedBtn?.visibility = it
            binding?.fullscreenBtn?.visibility = it
        }

        // 静音
        playerView.muteAudioBtn.setOnClickListener {
            muteAudio()
        }

        playerView.stateView.retryBtn.setOnClickListener {
            togglePlayer()
        }

        // The mute button outside the player shares muteAudio with the in-player button, so the
        // two stay in the same state. resetMenuShow keeps the landscape overlay visible after the
        // tap.
        binding?.muteBtn?.setOnClickListener {
            muteAudio()
            resetMenuShow()
        }

        // 录制
        binding?.recordBtn?.setOnClickListener {
            toggleRecord()
            resetMenuShow()
        }

        // 下拉倍速
        binding?.speedBtn?.setOnClickListener {
            // 横竖屏区分选择下拉倍速的位置
            val orientation = DeviceOrientation.getOrientation()
            // Landscape shows the speed list as a right-side sheet from its own layout. Portrait
            // uses a bottom sheet. Both go through showPlaySpeed.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val bottomView =
                    LayoutInflater.from(context).inflate(R.layout.bottom_sheet_on_playback_speed_landscape, null)
                context?.let {
                    BottomSheetUtils.setContentView(it, bottomView)
                }
                BottomSheetUtils.show(Gravity.RIGHT)
                showPlaySpeed(bottomView)
            } else {
                val bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_on_playback_speed, null)
                context?.let {
                    BottomSheetUtils.setContentView(it, bottomView)
                }
                BottomSheetUtils.show(Gravity.BOTTOM)
                showPlaySpeed(bottomView)
            }
        }

        // 横屏 日期选择
        binding?.landscapeDateBtn?.setOnClickListener {
            val bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_on_playback_date, null)
            bottomView.setBackgroundResource(R.drawable.background_right)
            context?.let {
                BottomSheetUtils.setContentView(it, bottomView)
            }
            BottomSheetUtils.show(Gravity.RIGHT)
            initCalenderView(bottomView)
        }

        // 日期选择
        binding?.dateBtn?.setOnClickListener {
            val bottomView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_on_playback_date, null)
            context?.let {
                BottomSheetUtils.setContentView(it, bottomView)
            }
            BottomSheetUtils.show(Gravity.BOTTOM)
            initCalenderView(bottomView)
        }

        // 日期左移
        binding?.prevDayBtn?.setOnClickListener {
            goPreOrNextDay(true)
        }

        // 日期右移
        binding?.nextDayBtn?.setOnClickListener {
            goPreOrNextDay(false)
        }

        binding?.timeLineView?.setOnCursorListener(object : TimeLineView.OnCursorListener {

            // Only resizeable cursor changes refresh the landscape controls. Playback follows the
            // cursor only when a drag ends, via onCursorDragEnd.
            override fun onCursorChanged(timeStamp: Long, resizeable: Boolean) {
                if (resizeable) {
                    resetMenuShow()
                }
            }

            override fun onCursorDragStart(timeStamp: Long) {

            }

            override fun onCursorDragEnd(timeStamp: Long) {
                mViewModel.selectedTime.n(timeStamp)
            }
        })

        binding?.playerView?.rewindBtn?.setOnClickListener {
            // Jumps 15 seconds in timeline milliseconds. A cursor at 60_000 becomes 45_000 for
            // rewind or 75_000 for forward. If the timeline is gone, null is passed.
            mViewModel.selectedTime.n(binding?.timeLineView?.cursorValue?.minus(15000))
        }
        binding?.playerView?.forwardBtn?.setOnClickListener {
            mViewModel.selectedTime.n(binding?.timeLineView?.cursorValue?.plus(15000))
        }
        binding?.playerView?.playBtn?.setOnClickListener {
            togglePlayer()
        }
        binding?.backToTopBtn?.setOnClickListener {
            // Scrolls to position 0 and then pins it at offset 0, so the first item's top lines up
            // with the list top.
            binding?.eventRecyclerView?.scrollToPosition(0)
            (binding?.eventRecyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }

        binding?.eventRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is true while the list can still scroll up, meaning the
                // top is not showing, which is when the back-to-top button appears.
                val canScrollVertically = recyclerView.canScrollVertically(-1);
                binding?.backToTopBtn?.visibility = if (canScrollVertically) View.VISIBLE else View.GONE
            }
        })

        // Event timestamps are in seconds and the timeline uses milliseconds, hence the × 1000.
        // When no local segment is current after the jump, the cloud copy is tried through
        // findInCloud.
        timelineEventAdapter.setOnItemClickListener { adapter, view, position ->
            val item = timelineEventAdapter.getItem(position) as PlaybackFaceBean?
            item?.timestamp?.let {
                mViewModel.selectedTime.n(it * 1000)
                if (mViewModel.currentVideo == null) {
                    findInCloud()
                }
            }
        }

    }

    /**
     * Seconds recorded so far, shown by recordTime. It is only reset to 0 when recording stops.
     */
    private var currentTime = 0
    private var recordTimeDisposable: Disposable? = null

    private fun recordTime(record: Boolean) {
        if (record) {
            binding?.recordTimeLayout?.visibility = View.VISIBLE
            // Ticks once a second on the main thread. currentTime is incremented before
            // formatting, so the first tick shows one second. The subscription is kept apart from
            // mDisposables so stopping a recording can end only this timer.
            recordTimeDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val time = AccountSession.formatDuration(++currentTime)
                    binding?.recordTimeTv?.text = time
                }
        } else {
            binding?.recordTimeLayout?.visibility = View.GONE
            recordTimeDisposable?.dispose()
            recordTimeDisposable = null
            currentTime = 0
            // Resets the label to zero alongside the counter, so the next recording starts its
            // display from 00:00:00.
            binding?.recordTimeTv?.text = "00:00:00"
        }
    }

    private fun resetMenuShow() {
        val orientation = DeviceOrientation.getOrientation()
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.showControls()
        }
    }

    /**
     * Flips the in-player button's selected state, copies it to the outer mute button, and passes
     * the new selected value to setMute. The selected state therefore always equals the last flag
     * given to the player.
     */
    private fun muteAudio() {
        val soundOn = playerView.muteAudioBtn.isSelected
        playerView.muteAudioBtn.isSelected = !soundOn
        binding?.muteBtn?.isSelected = !soundOn
        player.setMute(!soundOn)
    }

    /**
     * Copies the connection fields into the view model, which its fetch methods rely on, before
     * the progress ticker starts.
     */
    private fun setupLoadData() {
        mViewModel.deviceId = deviceId
        mViewModel.did = did
        mViewModel.server = server
        mViewModel.p2pVersion = p2pVersion
        mViewModel.deviceType = deviceType
        startUpdateProgressTask()
    }

    /**
     * 更新当前播放的进度到视频指针
     */
    private fun startUpdateProgressTask() {
        // Runs every second on the main thread. The cursor follows the player only while the
        // timeline status is 0, the view shows PLAYING and a segment is selected, so a user drag
        // or a paused state is never overwritten.
        val disposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                val firePlayer = player
                if (firePlayer.isPlaying()) {
                    if (binding?.timeLineView?.status == 0
                        && playerView.state == PlaybackPlayerView.State.PLAYING && mViewModel.currentVideo != null
                    ) {
                        val nextTime = firePlayer.getProgress()
                        val cursorValue = mViewModel.progressToTime(nextTime)
                        binding?.timeLineView?.setCursorValue(cursorValue)

                        val maxValue = binding?.timeLineView?.range?.second
                        if (maxValue == null) {
                            return@subscribe
                        }
                        // One second past the day's range end counts as crossing midnight.
                        // isToPause is cleared so the selectDate observer does not pause and the
                        // next list load keeps the cursor where it is. For example, with max
                        // 86_400_000 a cursor at 86_401_001 triggers the switch.
                        if (cursorValue > maxValue + 1000) {
                            p_2.s("此时的进度：$cursorValue,今天最大值:$maxValue")
                            // 自动播放下一天
                            isToPause = false
                            goPreOrNextDay(false)
                            p_2.s("播放进度跨天了，自动切换到下一天")
                        }
                    }
                }
            }
        disposable.addTo(mDisposables)
    }

    private fun findInCloud() {
        // selectedTime holds milliseconds, while the cloud lookup takes whole seconds, so a value
        // of 1_234_567 becomes 1234.
        val ts = mViewModel.selectedTime.e() as Long? ?: return
        showLoading()
        mMainViewModel.findCloudVideo(deviceId, (ts / 1000).toInt(), {
            hideLoading()
            // The cloud player opens only when a result exists and its first URL starts with
            // "http". Any other result shows the cloud error dialog, and the failure callback only
            // hides the loading indicator.
            if (it != null && it.videoUrls?.isNotEmpty() == true && it.videoUrls[0].startsWith("http")) {
                it.sn = deviceId
                it.did = did
                it.initString = server
                it.playbackTip = getString(R.string.events_list_video_play_from_cloud)

                EventPlayerActivity.start(context, it)
            } else {
                var defaultContent = getString(R.string.events_list_video_play_from_cloud_error)
                showDialogMessage(defaultContent)
            }
        }, {
            hideLoading()
        })
    }

    private fun setPlayerView() {
        // Player aspect ratio and render content size come from the device type. The content size
        // is set inside post so it applies after the view has been laid out.
        val layoutParams = playerView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.I = mViewModel.deviceType.videoDimensionRatio
        playerView.layoutParams = layoutParams

        playerView.post {
            playerView.renderView.setContentSize(
                mViewModel.deviceType.videoWidth,
                mViewModel.deviceType.videoHeight
            )
        }
        playerView.stateView.visibility = View.GONE
    }

    /**
     * Shared by the play button and the retry button. Pausing also stops any recording, while
     * resuming reuses the current segment.
     */
    private fun togglePlayer() {
        if (player.isPlaying()) {
            pausePlayer()
            canStopRecord()
        } else {
            resumePlayer()
        }
    }

    private fun canStopRecord() {
        if (binding?.recordBtn?.isSelected == true) {
            toggleRecord()
        }
    }

    /**
     * Recording is disabled while paused and only re-enabled by onFinishLoading once playback
     * starts again.
     */
    private fun pausePlayer() {
        val firePlayer = player
        firePlayer.pause()
        playerView.setState(PlaybackPlayerView.State.PAUSED)
        binding?.recordBtn?.isEnabled = false
        binding?.playerView?.playBtn?.isSelected = false
    }

    private fun resumePlayer() {
        // Does nothing when no segment is selected. Otherwise the same segment is replayed from
        // the player's last progress divided by 1000, at the current speed.
        val it2 = mViewModel.currentVideo ?: return
        player.play(
            it2.videoName,
            (player.getProgress() / 1000).toInt(),
            it2.duration * 1000,
            currentSpeed
        )
        binding?.playerView?.playBtn?.isSelected = true
    }

    private fun toggleRecord() {
        // Recording needs a current segment. The state before the flip decides the action:
        // selected means stop, unselected means start. The timer follows the new state.
        if (mViewModel.currentVideo == null) return
        val selected = binding?.recordBtn?.isSelected ?: false
        binding?.recordBtn?.isSelected = !selected
        if (selected) {
            player.stopRecord()
        } else {
            player.startRecord()
        }
        recordTime(!selected)
    }

    /**
     * When true, a date change pauses playback and moves the cursor to the start of the day or to
     * now. The midnight rollover clears it so playback continues; getAllTimestampsAtTime and its
     * error path set it back to true.
     */
    private var isToPause = true
    override fun initDataObserves() {
        // 选中的日期
        mViewModel.selectDate.observe(viewLifecycleOwner) { day ->
            val dt = AccountSession.getDate(day.g(), day.e(), day.d())
            updateDateBtn(dt)
            if (isToPause) {
                pausePlayer()
                canStopRecord()
            }
            binding?.timeLineView?.setRange(dt.time, dt.time + 86400000)
            binding?.timeLineView?.reset()
            binding?.timeLineView?.refresh()
            binding?.bottomSheetLayout?.visibility = View.GONE

            if (dataFetched) {
                getAllTimestampsAtTime(dt.time / 1000)
            }
        }

        /* 选中的当前的时间 */
        mViewModel.selectedTime.observe(viewLifecycleOwner) {
            binding?.timeLineView?.setCursorValue(it)
            if (mViewModel.colorScale == null) {
                return@observe
            }

            AppLogger.log(TAG, "选中的当前的时间:$it")
            // A segment under the cursor is played from the cursor's time. No segment clears
            // currentVideo, pauses, and shows the "no video" label, which also makes toggleRecord
            // do nothing.
            val currentVideo = mViewModel.findVideoAt(it)
            if (currentVideo != null) {
                playerView.noVideoTv?.visibility = View.GONE
                pausePlayer()
                playVideo(currentVideo, it)
            } else {
                playerView.noVideoTv?.visibility = View.VISIBLE
                mViewModel.currentVideo = null
                pausePlayer()// 暂停原先视频
            }

            hasEventsAtTheCursor(it)
        }
    }

    /**
     * Uses the event list already shown, not a new request. An event matches when the cursor lies
     * within 10 seconds after its start, inclusive. For example, an event at 100 s covers
     * 100_000..110_000 ms, so 105_000 matches. Events with a null timestamp are skipped.
     */
    private fun hasEventsAtTheCursor(it: Long) {
        lifecycleScope.launch {
            // 判断鼠标指针的时间是否在事件列表，如果在更改时间轴的背景颜色。
            val playbackFace = timelineEventAdapter.data.firstOrNull { bean ->
                val timestamp = (bean.timestamp ?: return@firstOrNull false) * 1000
                it in timestamp..(timestamp + (10 * 1000))
            }
            if (playbackFace != null) {
                val color = Color.parseColor("#FEF8EC")
                binding?.timeLineView?.cursorTextColor = color
                binding?.timeLineView?.cursorContentColor = color
                p_2.t("PlaybackFragment", "鼠标指针所在的时间轴的事件是否存在。color=${playbackFace.colorStr} ")
            } else {
                p_2.t("PlaybackFragment", "鼠标指针所在的时间轴的事件不存在。")
                binding?.timeLineView?.cursorTextColor = ContextCompat.getColor(requireActivity(), R.color.color_007AFF)
                binding?.timeLineView?.cursorContentColor = ContextCompat.getColor(requireActivity(), R.color.color_007AFF)
            }
        }
    }

    /**
     *
     * 导航到上一天或下一天
     * @param bool true:上一天；false:下一天
     */
    private fun goPreOrNextDay(bool: Boolean = true) {
        // Falls back to today when no date is selected. One day is 86_400_000 ms. The result is
        // formatted as year-month-day and split on "-", and only a three-part result is applied;
        // otherwise nothing changes.
        val selectedDate = mViewModel.selectDate.e() ?: CalendarDay.today()
        val date = AccountSession.getDate(
            selectedDate.g(),
            selectedDate.e(),
            selectedDate.d()
        )
        val time = AccountSession.formatTimestamp(
            if (bool) date.time - 86400000L else date.time + 86400000L,
            "yyyy-MM-dd"
        )

        val split = time.split("-".toRegex()).toTypedArray()
        if (split.size == 3) {
            val day = CalendarDay.from(split[0].toInt(), split[1].toInt(), split[2].toInt())
            mViewModel.selectDate.n(day)
        }
    }

    /**
     * Fills the sheet's list with the view model's speeds and highlights the stored position,
     * defaulting to 0. A tap stores the position, shows the chosen speed on the button, closes the
     * sheet and applies the speed.
     */
    private fun showPlaySpeed(bottomView: View?) {
        val speedAdapter = PlaybackSpeedAdapter()
        speedAdapter.setNewData(mViewModel.speeds)

        bottomView?.apply {
            findViewById<RecyclerView>(R.id.recyclerView)?.let {
                it.adapter = speedAdapter
                it.layoutManager = LinearLayoutManager(this@PlaybackFragment.context)
            }
        }

        val selectedPosition = mViewModel.selectedSpeed.e() ?: 0
        speedAdapter.setSelectedPosition(selectedPosition)

        speedAdapter.setOnItemClickListener { adapter, view, position ->
            mViewModel.selectedSpeed.n(position)
            speedAdapter.setSelectedPosition(position)
            binding?.speedBtn?.text = adapter.data[position].toString()
            BottomSheetUtils.dismiss()

            setSpeed(position)
        }
    }

    /**
     * Positions 0, 1 and 2 map to 1×, 2× and 3×. Any other position falls back to 1×.
     */
    private fun setSpeed(i: Int) {
        var speed = 1
        when (i) {
            0 -> speed = 1
            1 -> speed = 2
            2 -> speed = 3
        }
        currentSpeed = speed
        player.setSpeed(speed)
    }

    /**
     * Takes epoch seconds and returns that local day's start and end, also in seconds. The end is
     * set to 23:59:59.999, and dividing by 1000 drops the milliseconds, leaving the 23:59:59
     * second.
     */
    private fun getStartAndEndTimestamps(timestamp: Long): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp * 1000

        // 设置时间为0点
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val startTimestamp = calendar.timeInMillis / 1000

        // 设置时间为23点59分59秒
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        val endTimestamp = calendar.timeInMillis / 1000

        return Pair(startTimestamp, endTimestamp)
    }

    /**
     * Loads one day's segments and then its events. The segment list builds colorScale, which
     * unlocks segment lookup in the selectedTime observer, and colours the timeline.
     */
    private fun getAllTimestampsAtTime(timestamp: Long) {
        playerView.setState(PlaybackPlayerView.State.READY)
        showLoading()
        mViewModel.fetchPlaybackList(timestamp, deviceId, did, server, {
            playerView.setState(PlaybackPlayerView.State.PLAYING)
            mViewModel.colorScale = mViewModel.toColorScale(it)
            binding?.timeLineView?.setColorScale(mViewModel.colorScale)

            // Both dates are formatted as month and day in Locale.US. If the loaded day matches
            // today's text, the cursor goes to the current time; otherwise it goes to the start of
            // the selected date.
            val currentDay = AccountSession.formatTimestamp(timestamp * 1000, "MMM dd", Locale.US)
            val day = SimpleDateFormat("MMM dd", Locale.US).format(Date())

            if (isToPause) {
                if (day == currentDay) {
                    mViewModel.selectedTime.n(System.currentTimeMillis())
                } else {
                    val selectedDateObj = mViewModel.selectDate.e()
                    if (selectedDateObj != null) {
                        val dt = AccountSession.getDate(
                            selectedDateObj.g(),
                            selectedDateObj.e(), selectedDateObj.d()
                        )
                        mViewModel.selectedTime.n(dt.time)
                    }
                }
            } else {
                isToPause = true
            }

            val (startTimestamp, endTimestamp) = getStartAndEndTimestamps(timestamp)
            // The event window runs from the first segment's start to the last segment's start
            // plus duration. An empty list falls back to the whole day from
            // getStartAndEndTimestamps.
            val startTimestamp1 = it.firstOrNull()?.timeStamp?.toLong() ?: startTimestamp
            val endTimestamp2 = it.lastOrNull()?.let { it.timeStamp + it.duration } ?: endTimestamp


            mViewModel.fetchEvents(startTimestamp1, endTimestamp2, { events ->
                hideLoading()
                timelineEventAdapter.setNewData(events)
            }, {
                hideLoading()
            })
        }, {
            // On failure the loading indicator is hidden and isToPause is restored, so a failed
            // rollover load does not leave later date changes unpaused.
            hideLoading()
            isToPause = true
            p_2.t("PlaybackFragment", "拿数据报错了：$it")
        })
    }

    private fun updateDateBtn(dt: Date) {
        // The same Locale.US month-day text goes to both the portrait and landscape date buttons.
        val finalDate = AccountSession.formatDate(dt, "MMM dd", Locale.US)
        binding?.dateBtn?.text = finalDate
        binding?.landscapeDateBtn?.text = finalDate
    }

    private fun initCalenderView(bottomView: View) {
        val calenderView = bottomView.findViewById<MaterialCalendarView>(R.id.calenderView)

        calenderView.setTopbarVisible(true)
        calenderView.K()
            .g()
            .l(CalendarDay.from(2018, 1, 1))
            .i(CalendarMode.MONTHS)
            .g()
        calenderView.setTileHeightDp(30)
        // Opens on the selected date. Picking a day pushes it to selectDate and closes the sheet.
        calenderView.setSelectedDate(mViewModel.selectDate.e())
        calenderView.setOnDateChangedListener { _, date, _ ->
            mViewModel.selectDate.n(date)
            BottomSheetUtils.dismiss()
        }
    }

    private fun showMessageDialog(message: String) {
        // Only one dialog at a time. Just the negative action clears hintDialog, so after the
        // positive action no further dialog is shown by this fragment.
        if (hintDialog != null) {
            return
        }
        val ctx = getContext() ?: return
        val neutralButtonText = getString(R.string.dialog_action_cancel)

        // Positive posts a ToEventListEvent and closes the activity. Negative returns LiveActivity
        // to page 0, where playVideo does nothing.
        hintDialog = DialogHelper.showDialog(ctx, content = message, positiveButtonText = getString(R.string.playback_view_events), negativeButtonText = neutralButtonText,
            onPositiveCallback = {
                EventBus.getDefault().post(ToEventListEvent(deviceId, deviceName ?: ""))

                activity?.finish()
            }, onNegativeCallback = {
                hintDialog = null
                val liveActivity = activity as LiveActivity
                liveActivity.navigateTo(0)
            }
        )?.apply {
            // Makes the document text inside the message clickable, with a transparent highlight
            // on tap.
            view?.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.let { mdMessageView ->
                mdMessageView.setClickableText(StringResolver.getText(R.string.playback_document), {
                    mdMessageView.highlightColor = Color.TRANSPARENT
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any recording is stopped before the player is released, and the record timer, which is
        // not part of mDisposables, is disposed separately.
        canStopRecord()
        player.release()
        recordTimeDisposable?.dispose()
    }

    /**
     * Set only through the secondary constructor. It stays null when the fragment is created
     * without it.
     */
    private var tabLayout: TabLayout? = null

}
