/*
 * Plays back one day of recordings stored on a device, reached over a P2P session, and lists that
 * day's events under a scrollable timeline. On each resume it checks the device's storage size.
 * The first time storage is present, it loads the day's records and events, builds the timeline
 * colour scale and fills the event list. Two LiveData values in PlaybackViewModel drive the
 * screen: dayLiveData picks the day and triggers a reload, and timeLiveData (epoch milliseconds)
 * moves the cursor and starts the record under it. Player callbacks keep the cursor moving, chain
 * into the next record and roll over into the next day. Rotation swaps between two cloned
 * ConstraintSets and their matching icons.
 */
package com.belvivik.android.store.devices.live.playback

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.MainViewModel
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.events.EventPlayerActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.PlaybackEvent
import com.belvivik.android.store.model.bean.VideoRecord
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.network.p2p.P2PUrlBuilder
import com.belvivik.android.store.player.PlaybackPlayer
import com.belvivik.android.store.player.PlaybackPlayerView
import com.belvivik.android.store.player.player
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setClickableSpan
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.android.store.widget.CalendarPickerDialog
import com.belvivik.android.store.widget.SpeedSelectDialog
import com.belvivik.android.store.widget.timeline.TimeLineView
import com.belvivik.android.store.widget.timeline.VideoTimelineAdapter
import com.belvivik.media.player.StreamPlayerException
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.PlaybackBinding
import com.belvivik.android.store.model.eventbugevent.ToEventListEvent
import org.greenrobot.eventbus.EventBus
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.belvivik.android.store.widget.timeline.TimeSegment
import kotlin.properties.Delegates
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import com.afollestad.materialdialogs.R as MaterialDialogsR

/**
 * Implements PlaybackPlayer.Listener because the player is built with this fragment as its
 * listener, so load, progress, finish, record and snapshot callbacks all arrive in the overrides
 * below.
 */
class PlaybackFragment : BaseFragment(), PlaybackPlayer.Listener {
    /**
     * Assigned in onCreateView and cleared in onDestroyView. binding throws outside that window,
     * which is why the late Rx and timer callbacks go through _binding?.
     */
    internal var _binding: PlaybackBinding? = null
    internal val binding get() = _binding!!

    /**
     * Resolved from the binding on first access and then kept by lazy, so that first access must
     * happen while the view exists. The same access wires the render view to the player.
     */
    private val playerView: PlaybackPlayerView by lazy {
        binding.playerView.root.apply {
            this.renderView.player = player
            this.setTextClickableCall(OpenPlayerHelpAction(this@PlaybackFragment))
        }
    }
    /**
     * Both sets are cloned from their layouts in initViews and applied in onConfigurationChanged.
     */
    private val constraintSetLandScape = ConstraintSet()
    private val constraintSetPortrait = ConstraintSet()
    internal val mViewModel: PlaybackViewModel by viewModels()
    private val mMainViewModel: MainViewModel by activityViewModels()
    /**
     * Building the player reads deviceType and connectParams, which are notNull delegates. It must
     * not be touched before onCreate assigns them, and onCreate then calls prepare() on it.
     */
    private val player: PlaybackPlayer by lazy {
        PlaybackPlayer(deviceType, connectParams, context, this)
    }

    /**
     * Reading any of these notNull delegates before onCreate sets it throws IllegalStateException.
     */
    internal var deviceId: String by Delegates.notNull()
        private set
    internal var deviceType: DeviceType by Delegates.notNull()
        private set
    private var connectParams: P2PConnectParams by Delegates.notNull()

    /**
     * Passed unchanged to the record and event fetch whenever the day observer reloads.
     */
    var selectedKind: Int? = null
    /**
     * Created in initViews. initListeners and the fetch success path use it, so both need
     * initViews to have run first.
     */
    lateinit var timelineEventAdapter: TimelineEventAdapter
    private var deviceName: String? = null

    /**
     * onProgressChanged sets this to false just before rolling into the next day. The day observer
     * then does not pause, and the fetch success path leaves the cursor alone, then sets the flag
     * back to true.
     */
    private var isToPause = true // 是否暂停播放，用于切换日期时判断是否由自动跳转的

    /**
     * Seconds since the epoch. Bundle.getLong returns 0 for a missing key, so 0 and null both mean
     * no jump target. getAllTimestampsAtTime consumes it once and sets it to null.
     */
    private var videoTimestamp: Long? = null

    /**
     * Ticks the on-screen recording duration. It is disposed in stopRecording and onDestroyView.
     */
    private var recordTimeDisposable: Disposable? = null

    /**
     * While this is non-null, showMessageDialog does nothing. Only the negative button sets it
     * back to null.
     */
    private var hintDialog: MaterialDialog? = null

    /**
     * Makes fetchData one-shot across repeated resumes. Once it is true, the day observer reloads
     * on every date change.
     */
    private var dataFetched: Boolean = false

    /**
     * Runs on every onResume. A reported totalSize of 0 shows the no-storage dialog. Any other
     * size calls fetchData, which does nothing after its first run, and a request error shows the
     * network dialog with FinishActivityAction.
     */
    private fun checkSDCardExists() {
        P2PSession.obtain(deviceType, connectParams).deviceInfo
            .showLoadingHUD(requireContext())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.totalSize == 0L) {
                    showMessageDialog(getString(R.string.playback_not_sd))
                } else {
                    fetchData()
                }
            }, {
                // A network error closes the screen.
                showDialogMessage(getString(R.string.error_network), FinishActivityAction(this))
            })
            .addToComposite(mDisposables)
    }

    /**
     * With a jump timestamp, this only sets dayLiveData. The day observer sees dataFetched already
     * true and starts the fetch for that day. Without one, it fetches today directly.
     */
    private fun fetchData() {
        if (!dataFetched) {
            // Set before any async work, so a quick second resume cannot start a second initial
            // load.
            dataFetched = true
            videoTimestamp.let {
                if (it != null && it != 0L) {
                    val calendar = Calendar.getInstance()
                    // Seconds become milliseconds; for example 1_700_000_000 becomes
                    // 1_700_000_000_000. Calendar.MONTH is 0-based and is passed to CalendarDay
                    // unchanged, and the code adds 1 only when calling DateUtils.createDate.
                    calendar.timeInMillis = it * 1000
                    mViewModel.dayLiveData.value = CalendarDay.from(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )
                } else {
                    val currentDate = CalendarDay.today()
                    // The date built from today's fields is turned into seconds, which opens the
                    // 86,400-second window requested in getAllTimestampsAtTime.
                    getAllTimestampsAtTime(DateUtils.createDate(currentDate.year, currentDate.month + 1, currentDate.day).time / 1000)
                }
            }
        }
    }

    /**
     * Looks up a cloud copy of the event at the cursor time, sent as whole seconds. It does
     * nothing while timeLiveData has no value.
     */
    private fun findInCloud() {
        mViewModel.timeLiveData.value?.also { time ->
            mMainViewModel.fetchEventVideo(deviceId, (time / 1000).toInt())
                .showLoadingHUD(requireContext())
                .subscribe({ data ->
                    data?.let {
                        // A usable reply has a first URL starting with "http". A first entry of
                        // "missing" offers a subscription, and any other reply, including an empty
                        // or null list, shows the generic cloud error.
                        if (it.videoUrls.isNullOrEmpty() || it.videoUrls?.get(0)?.startsWith("http") != true) {
                            if (data.videoUrls?.firstOrNull() == "missing") {
                                showDialogMessage(
                                    getString(R.string.cloud_suggest_playback),
                                    getString(R.string.cloud_suggest_btn_playback),
                                    OpenSubscriptionAction(this)
                                )
                            } else {
                                showDialogMessage(getString(R.string.events_list_video_play_from_cloud_error))
                            }
                        } else {
                            // The device connection fields are copied onto the result before
                            // EventPlayerActivity is started with it.
                            data.sn = deviceId
                            data.did = connectParams.did
                            data.dsk = connectParams.dsk
                            data.initString = connectParams.server
                            data.playbackTip = getString(R.string.events_list_video_play_from_cloud)
                            EventPlayerActivity.start(context, data)
                        }
                    } ?: kotlin.run {
                        if (data?.videoUrls?.firstOrNull() == "missing") {
                            showDialogMessage(
                                getString(R.string.cloud_suggest_playback),
                                getString(R.string.cloud_suggest_btn_playback),
                                OpenSubscriptionAction(this)
                            )
                        } else {
                            showDialogMessage(getString(R.string.events_list_video_play_from_cloud_error))
                        }
                    }
                }, {
                    showMessageDialog(getString(R.string.events_list_video_play_error_3))
                }).addToComposite(mDisposables)
        }
    }

    /**
     * Clears the timeline and asks the session for records in [timeInSeconds, timeInSeconds +
     * 86400]. FetchTimestampsForRecords turns them into a pair: first holds the records and second
     * holds the events. For example, 1_700_006_400 requests up to 1_700_092_800.
     */
    internal fun getAllTimestampsAtTime(timeInSeconds: Long, selectedKind: Int? = null) {
        binding.timeline.clearEvents()
        binding.timeline.clearProfiles()
        playerView.state = PlaybackPlayerView.State.READY

        (P2PSession.obtain(deviceType, connectParams).getRecords(timeInSeconds, timeInSeconds + 86400) as Single<List<VideoRecord>>)
            .flatMap(FetchTimestampsForRecords(selectedKind, this, timeInSeconds)::invoke)
            .showLoadingHUD(requireContext())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Records must be stored, and the adapter assigned on the next lines, before
                // timeLiveData changes below: the time observer returns early while timelineAdapter
                // is null and looks the record up with findRecordAt.
                mViewModel.setRecords(it.first)
                // Set as soon as records arrive. onProgressChanged only moves the cursor while the
                // state is PLAYING.
                playerView.state = PlaybackPlayerView.State.PLAYING

                // Each record becomes a segment in milliseconds. For example, timestamp 1000 with
                // duration 60 gives 1_000_000 to 1_060_000, and the flag is true for any type
                // other than 1.
                val adapter = VideoTimelineAdapter(it.first.map { record ->
                    TimeSegment(record.timestamp * 1000L, (record.timestamp + record.duration) * 1000L, record.type != 1)
                })
                mViewModel.timelineAdapter = adapter
                // Uses _binding? because the view may already be destroyed when the reply arrives.
                _binding?.timeline?.colorScale = mViewModel.timelineAdapter

                // The fetched day and the current date are both formatted as "MMM dd" in
                // Locale.US. If they match, the cursor goes to now; otherwise it goes to the start
                // of the selected day.
                val date = DateUtils.formatTimestamp(timeInSeconds * 1000, "MMM dd", Locale.US)
                val today = SimpleDateFormat("MMM dd", Locale.US).format(Date())
                if (isToPause) {
                    if (today == date) {
                        mViewModel.timeLiveData.value = System.currentTimeMillis()
                    } else mViewModel.dayLiveData.value?.apply {
                        mViewModel.timeLiveData.value =
                            DateUtils.createDate(this.year, this.month + 1, this.day).time
                    }
                } else isToPause = true

                val timelineEvents = it.second
                timelineEventAdapter.setNewData(timelineEvents)

                // Each event is drawn on the timeline. Events with a profileId also load a face
                // image as a file through Glide into FaceImageTarget.
                timelineEvents.forEach { timelineEvent ->
                    _binding?.timeline?.setEvents(timelineEvent.timestamp, timelineEvent.realDuration)
                    val profileId = timelineEvent.profileId
                    profileId?.let { profileId ->
                        Glide.with(this)
                            .asFile()
                            .load(P2PUrlBuilder.buildFaceProfileUrl(profileId, deviceId, deviceType, connectParams))
                            .into(FaceImageTarget(profileId, timelineEvent, this))
                    }
                }

                // A pending jump timestamp is applied only after records are stored. It is
                // converted to milliseconds and cleared so later reloads do not jump again.
                if (videoTimestamp?.let { it != 0L } == true) {
                    videoTimestamp?.let {
                        mViewModel.timeLiveData.value = it * 1000
                        videoTimestamp = null
                        // setValue on the main thread notifies the active time observer before it
                        // returns, so the current record here is already the one findRecordAt
                        // chose, or null if no recording covers the moment.
                        if (mViewModel.getCurrentRecord() == null) {
                            showDialogMessage(
                                getString(R.string.cloud_suggest_playback),
                                getString(R.string.cloud_suggest_btn_playback),
                                OpenSubscriptionFromTimestampsAction(this)
                            )
                        }
                    }
                }
            }, {
                Toast.makeText(context, R.string.events_list_video_play_error_3, Toast.LENGTH_LONG).show()
            }).addToComposite(mDisposables)
    }

    /**
     * Returns the local-day bounds around the given second, both in seconds. On a day without a
     * clock change, end is start + 86399, because 23:59:59.999 is truncated by / 1000.
     */
    internal fun getStartAndEndTimestamps(timeInSeconds: Long): Pair<Long, Long> {
        val cal = Calendar.getInstance().apply {
            this@apply.timeInMillis = timeInSeconds * 1000

            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val startTimestamp = cal.timeInMillis / 1000

        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 999)

        val endTimestamp = cal.timeInMillis / 1000

        return Pair(startTimestamp, endTimestamp)
    }

    /**
     * Moves dayLiveData one day by adding or subtracting 86,400,000 ms, then formats the result as
     * "yyyy-MM-dd". The three parts go back into CalendarDay with the month reduced by 1, and the
     * day observer then reloads.
     */
    private fun goPreOrNextDay(isPre: Boolean = true) {
        val day = mViewModel.dayLiveData.value ?: CalendarDay.today()
        val date = day.year.let { DateUtils.createDate(it, day.month + 1, day.day) }
        // 更新文本和时间段
        val title =
            DateUtils.formatTimestamp((if (isPre) date.time - 24 * 60 * 60 * 1000 else date.time + 24 * 60 * 60 * 1000), "yyyy-MM-dd").split("-")
        // Leaves the day unchanged if the formatted text does not split into exactly year, month
        // and day.
        if (title.size != 3) return
        title.let {
            mViewModel.dayLiveData.value = CalendarDay.from(
                it[0].toInt(), it[1].toInt() - 1, it[2].toInt()
            )
        }
    }

    /**
     * The selected state of both mute buttons mirrors the muted flag passed to the player, so all
     * three must change together.
     */
    private fun muteAudio() {
        val isSelected = playerView.muteAudioBtn.isSelected
        playerView.muteAudioBtn.isSelected = !isSelected
        binding.playbackMuteIv.isSelected = !isSelected
        player.setMuted(!isSelected)
    }

    /**
     * The record button stays disabled until onLoadFinished enables it again after the next
     * successful load.
     */
    private fun pausePlayer() {
        player.pause()
        playerView.state = PlaybackPlayerView.State.PAUSED
        binding.playerView.playPause.isSelected = false
        binding.playbackRecordIv.isEnabled = false
    }

    /**
     * Stores the record first, then has the view model turn the absolute millisecond time into the
     * offset passed to play().
     */
    private fun playVideo(record: VideoRecord, time: Long) {
        playerView.state = PlaybackPlayerView.State.LOADING
        mViewModel.setCurrentRecord(record)
        val relativeOffset = (mViewModel.toRelativeOffset(time))
        LogUtils.d("去播放视频，选择的视频进度是：$relativeOffset")
        player.play(record.filePath, relativeOffset)
    }

    /**
     * Restarts the current record from offset 0. It does nothing when no record is current.
     */
    private fun replay() {
        mViewModel.getCurrentRecord()?.also {
            playerView.state = PlaybackPlayerView.State.LOADING
            player.play(it.filePath, 0)
        }
    }

    private fun resetMenuShow() {
        // The menu reset applies only in landscape.
        if (ScreenUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) playerView.resetMenu()
    }

    private fun resumePlayer() {
        mViewModel.getCurrentRecord()?.also {
            playerView.state = PlaybackPlayerView.State.LOADING
            // currentPosition() is divided by 1000, giving the same seconds unit that
            // onPlayFinished passes as an offset.
            player.play(it.filePath, (player.currentPosition()  / 1000).toInt())
            binding.playerView.playPause.isSelected = true
        }
    }

    /**
     * The picker opens on the current day. Choosing a date only sets dayLiveData, and the observer
     * does the rest.
     */
    private fun selectDate(gravity: Int) {
        CalendarPickerDialog(requireContext(), R.layout.view_dialog_calender).apply {
            setSelectedDay(mViewModel.dayLiveData.value)
            setDateListener { _, date, _ ->
                mViewModel.dayLiveData.value = date
            }
            showAt(gravity)
        }
    }

    /**
     * Index 1 sets speed 2 with the "_15" icon, index 2 sets speed 3 with the "_2" icon, and any
     * other index sets speed 1. onConfigurationChanged maps getSpeed() back through the same
     * table, so the two must stay in step.
     */
    private fun selectPlaybackSpeed(gravity: Int) {
        SpeedSelectDialog(requireContext(), R.layout.bottom_sheet_on_playback_speed).apply {
            setSelectedIndex(mViewModel.indexLiveData.value ?: 0)
            setListener { view, index ->
                mViewModel.indexLiveData.value = index

                val isLand = ScreenUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                val speed = binding.playbackSpeedIv
                speed.setImageResource(
                    when (index) {
                        1 -> if (isLand) R.drawable.ic_playback_speed_land_15 else R.drawable.playback_speed_15
                        2 -> if (isLand) R.drawable.ic_playback_speed_land_2 else R.drawable.playback_speed_2
                        else -> if (isLand) R.drawable.ic_playback_speed_land_1 else R.drawable.playback_speed_1
                    }
                )
                player.setSpeed(when (index) {
                    1 -> 2
                    2 -> 3
                    else -> 1
                })
            }
        }.showWithGravity(gravity)
    }

    private fun setPlayerView() {
        playerView.apply {
            val constraintLayoutParams = layoutParams as ConstraintLayout.LayoutParams
            // Reads the device type from the view model, so setupLoadData must have run first, as
            // it does in loadDatas.
            constraintLayoutParams.dimensionRatio = mViewModel.getDeviceType().videoDimensionRatio
            layoutParams = constraintLayoutParams
            // Posted so the content size is set on a later pass of the view's message queue, after
            // the new layout params are applied.
            post {
                this.renderView.setContentSize(mViewModel.getDeviceType().videoWidth, mViewModel.getDeviceType().videoHeight)
            }
            this.stateView.visibility = View.GONE
        }
    }

    private fun setupLoadData() {
        mViewModel.setDeviceId(deviceId)
        mViewModel.setConnectParams(connectParams)
        mViewModel.setDeviceType(deviceType)
    }

    /**
     * Shows at most one hint dialog. The positive button posts ToEventListEvent, restarts
     * MainActivity with NEW_TASK and CLEAR_TOP, and finishes the current activity. The negative
     * button only frees the slot.
     */
    private fun showMessageDialog(messageText: String) {
        if (hintDialog != null) return
        val context = this.context ?: return
        val cancel = getString(R.string.dialog_action_cancel)
        hintDialog = DialogUtils.createDialog(context, message = messageText, positiveText = getString(R.string.playback_view_events), negativeText = cancel, onPositive = {
            EventBus.getDefault().post(ToEventListEvent(deviceId, deviceName ?: ""))
            val intent = Intent(requireContext(), MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            activity?.finish()
        }, onNegative = {
            hintDialog = null
        })
        // Finds the dialog's message TextView and makes the playback_document text inside it
        // clickable.
        hintDialog?.view?.findViewById<TextView>(MaterialDialogsR.id.md_text_message)?.apply {
            val docSnippet = getString(R.string.playback_document)
            setClickableSpan(this, docSnippet, OpenHelpArticleAction(this, this@PlaybackFragment))
        }
    }

    private fun snapshot() {
        player.takeSnapshot()
    }

    private fun startRecording() {
        binding.playbackRecordIv.isSelected = true
        player.startRecord()
        // interval first emits 0 after one second, so after three seconds of recording the label
        // shows showTimeText(2).
        recordTimeDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                _binding?.recordTimeTv?.text = DateUtils.showTimeText(it.toInt())
            }
        binding.recordTimeLayout.visibility = View.VISIBLE
    }

    /**
     * Called from pause, date change, failure and end paths. It calls stopRecord on the player
     * even when no recording is running, and always resets the label and timer.
     */
    @SuppressLint("SetTextI18n")
    private fun stopRecording() {
        binding.playbackRecordIv.isSelected = false
        player.stopRecord()
        recordTimeDisposable?.dispose()
        recordTimeDisposable = null
        binding.recordTimeTv.text = "00:00:00"
        binding.recordTimeLayout.visibility = View.GONE
    }

    /**
     * Pausing also ends any recording in progress. Resuming restarts the current record at the
     * player's position.
     */
    private fun togglePlayer() {
        if (player.isPlaying()) {
            pausePlayer()
            stopRecording()
        } else {
            resumePlayer()
        }
    }

    /**
     * The record button's selected flag is the only record of whether a recording is running.
     */
    private fun toggleRecord() {
        if (binding.playbackRecordIv.isSelected) {
            stopRecording()
        } else {
            startRecording()
        }
    }

    /**
     * Day changes update the label, set the 24-hour timeline range and reload. Time changes move
     * the cursor and play the record under it or go idle, then scroll the event list.
     */
    override fun initDataObserves() {
        mViewModel.dayLiveData.observe(viewLifecycleOwner, Observer { date ->
            val currentDate = DateUtils.createDate(date.year, date.month + 1, date.day)

            // 更新文本和时间段
            binding.playbackDateBtn.text =
                DateUtils.formatDate(currentDate, "MMM dd", Locale.getDefault())
            // Skipped during an automatic rollover, so playback and recording carry on into the
            // new day.
            if (isToPause) {
                pausePlayer()
                stopRecording()
            }
            // The range is exactly 86,400,000 ms. onProgressChanged compares the play time against
            // its end plus 1000 ms.
            binding.timeline.setRange(currentDate.time, currentDate.time + 24 * 60 * 60 * 1000)
            // 日期变化后自动重新获取时间段
            if (dataFetched) getAllTimestampsAtTime(currentDate.time / 1000, selectedKind)
        })
        // time is epoch milliseconds. Every setter in this file (drag end, ±15 s, event tap, fetch
        // results) comes through here.
        mViewModel.timeLiveData.observe(viewLifecycleOwner, Observer { time ->
            binding.timeline.setCursorValue(time)
            // 由于时间段是异步资源，为 null 的情况包含异步还未得到视频列表
            if (null == mViewModel.timelineAdapter) return@Observer
            // 查找视频记录，并播放视频
            val record = mViewModel.findRecordAt(time)
            if (null != record) {
                playerView.noVideoTv.visibility = View.GONE
                // Pausing first resets the play button and disables recording until onLoadFinished
                // runs for the new load.
                pausePlayer()
                playVideo(record, time)
            } else {
                playerView.noVideoTv.visibility = View.VISIBLE
                mViewModel.setCurrentRecord(null)
                pausePlayer()
                playerView.state = PlaybackPlayerView.State.IDLE
            }
            // The event list is scrolled inside lifecycleScope after the player has been handled.
            lifecycleScope.launch {
                loadTimelineScroll(time)
            }
        })
    }

    override fun initListeners() {
        // These buttons only request an orientation. The layout swap itself happens in
        // onConfigurationChanged.
        playerView.landscapeBackBtn.setOnClickListener {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding.fullscreenBtn.setOnClickListener {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // When the player menu shows or hides, the timeline follows it in landscape and the
        // fullscreen button follows it in portrait. The four tool icons follow it in both.
        playerView.setVisibilityListner {
            if (ScreenUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) binding.timeline.visibility = it
            else binding.fullscreenBtn.visibility = it
            binding.playbackMuteIv.visibility = it
            binding.playbackRecordIv.visibility = it
            binding.playbackSpeedIv.visibility = it
            binding.playbackSnapshotIv.visibility = it
        }
        playerView.muteAudioBtn.setOnClickListener {
            muteAudio()
        }
        playerView.stateView.retryBtn.setOnClickListener {
            replay()
        }

        binding.playbackMuteIv.setOnClickListener {
            muteAudio()
            resetMenuShow()
        }
        binding.playbackSnapshotIv.setOnClickListener { snapshot() }
        binding.playbackRecordIv.setOnClickListener {
            toggleRecord()
            resetMenuShow()
        }
        binding.playbackSpeedIv.setOnClickListener {
            if (ScreenUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) selectPlaybackSpeed(Gravity.RIGHT) else selectPlaybackSpeed(Gravity.BOTTOM)
        }

        binding.playbackDateBtn.setOnClickListener { selectDate(Gravity.BOTTOM) }
        binding.preDayIv.setOnClickListener {
            goPreOrNextDay()
        }
        binding.nextDayIv.setOnClickListener {
            goPreOrNextDay(false)
        }
        // Only the end of a drag sets timeLiveData, so dragging does not restart playback at every
        // step.
        binding.timeline.setOnCursorListener(object : TimeLineView.OnCursorListener {
            override fun onDragStart(time: Long) {
            }

            override fun onDragEnd(time: Long) {
                mViewModel.timeLiveData.value = time
            }

            override fun onCursorChanged(time: Long, fromUser: Boolean) {
                if (fromUser) resetMenuShow()
            }
        })
        binding.playerView.rewindBtn.setOnClickListener {
            // Steps 15,000 ms from the cursor. For example, a cursor at 100,000 goes to 85,000 or
            // 115,000, and the time observer plays or goes idle there.
            mViewModel.timeLiveData.value = binding.timeline.getCursorValue() - 15 * 1000
        }
        binding.playerView.forwardBtn.setOnClickListener {
            mViewModel.timeLiveData.value = binding.timeline.getCursorValue() + 15 * 1000
        }
        binding.playerView.playPause.setOnClickListener {
            togglePlayer()
        }
        binding.toTop.setOnClickListener {
            binding.rv.scrollToPosition(0)
            (binding.rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
        binding.rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The back-to-top button shows only while the list can still scroll up.
                if (recyclerView.canScrollVertically(-1)) {
                    binding.toTop.visibility = View.VISIBLE
                } else {
                    binding.toTop.visibility = View.GONE
                }
            }
        })
        // Event timestamps are in seconds. Because the observer has already run synchronously when
        // the current record is checked, a null record means no recording covers the event, so the
        // cloud copy is tried.
        timelineEventAdapter.setOnItemClickListener { _, _, position ->
            val e = (timelineEventAdapter.getItem(position) as PlaybackEvent?)
            e?.timestamp?.let {
                mViewModel.timeLiveData.value = it * 1000
                if(mViewModel.getCurrentRecord() == null) {
                    findInCloud()
                }
            }

        }
        binding.liveControlBackBtn.setOnClickListener {
            navBack()
        }
        binding.filterBtn.setOnClickListener {
            // Opens the event-kind filter with the current selectedKind. The choice is handled by
            // KindSelectionListener.
            PlaybackEventFilterPicker.show(parentFragmentManager, deviceId, selectedKind, KindSelectionListener(this))
        }
    }

    /**
     * The placeholder takes the status bar height. The portrait set gets the device's video ratio,
     * and the landscape set is cloned from its own layout.
     */
    override fun initViews() {
        setTitle(deviceName ?: "")
        binding.liveControlTitle.text = deviceName
        binding.liveControlPlaceholder.apply {
            val layoutParams = this.layoutParams
            val lpp = layoutParams as ConstraintLayout.LayoutParams
            lpp.height = BarUtils.getStatusBarHeight()
            this.layoutParams = lpp
        }
        constraintSetPortrait.clone(context, R.layout.fragment_playback)
        constraintSetPortrait.setDimensionRatio(R.id.playerView, deviceType.videoDimensionRatio)
        constraintSetLandScape.clone(context, R.layout.fragment_playback_landscape)
        timelineEventAdapter = TimelineEventAdapter(deviceId, deviceType, connectParams, listOf(), this).apply {
            setEmptyView(EmptyView.create(requireContext(), R.drawable.svg_ic_empty_data, getString(R.string.events_empty_tip)))
        }
        binding.rv.layoutManager = LinearLayoutManager(context)
        binding.rv.adapter = timelineEventAdapter
    }

    /**
     * setupLoadData must come first, because setPlayerView reads the device type from the view
     * model.
     */
    override fun loadDatas() {
        setupLoadData()
        setPlayerView()
    }

    /**
     * Landscape turns on window fullscreen and portrait clears it. The matching ConstraintSet,
     * timeline offsets and icon set are applied afterwards.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                constraintSetLandScape.applyTo(binding.root)
                binding.timeline.tickValueOffset = SizeUtils.dp2px(-9f).toFloat()
                binding.timeline.setIsShowCenterTime(true)
                binding.timeline.baselinePositionMarginBottom = SizeUtils.dp2px(-12f).toFloat()
                binding.timeline.landscapeMode = true

                binding.playbackMuteIv.setImageResource(R.drawable.selector_live_volume)
                binding.playbackRecordIv.setImageResource(R.drawable.selector_live_record)
                binding.playbackSnapshotIv.setImageResource(R.drawable.selector_live_snapshot)
                // Maps player speed 2 to the "_15" icon and speed 3 to the "_2" icon, matching
                // selectPlaybackSpeed.
                binding.playbackSpeedIv.setImageResource(
                    when (player.getSpeed()) {
                        2 -> R.drawable.ic_playback_speed_land_15
                        3 -> R.drawable.ic_playback_speed_land_2
                        else -> R.drawable.ic_playback_speed_land_1
                    }
                )

                binding.fullscreenBtn.visibility = View.GONE

                activity?.also { BarUtils.setStatusBarVisibility(it, false) }
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                constraintSetPortrait.applyTo(binding.root)
                binding.timeline.tickValueOffset = SizeUtils.dp2px(-30f).toFloat()
                binding.timeline.setIsShowCenterTime(true)
                binding.timeline.baselinePositionMarginBottom = 0f
                binding.timeline.landscapeMode = false

                binding.playbackMuteIv.setImageResource(R.drawable.selector_on_playback_audio_mute)
                binding.playbackRecordIv.setImageResource(R.drawable.selector_on_playback_record)
                binding.playbackSnapshotIv.setImageResource(R.drawable.playback_snapshot)
                binding.playbackSpeedIv.setImageResource(
                    when (player.getSpeed()) {
                        2 -> R.drawable.playback_speed_15
                        3 -> R.drawable.playback_speed_2
                        else -> R.drawable.playback_speed_1
                    }
                )

                activity?.also { BarUtils.setStatusBarVisibility(it, true) }
            }
        }
        // ConstraintSet.applyTo also applies the visibility stored in the set, so these two views
        // are set again from the current record and recording state.
        playerView.noVideoTv.visibility = if (mViewModel.getCurrentRecord() == null) View.VISIBLE else View.GONE
        binding.recordTimeLayout.visibility = if (binding.playbackRecordIv.isSelected) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! calls throw if any required argument is missing. The keys must match those
        // written by newInstance.
        deviceId = arguments?.getString("device_id")!!
        deviceType = arguments?.getSerializable("device_type")!! as DeviceType
        connectParams = arguments?.getParcelable("EXTRA_CONNECT_PARAMS")!!
        deviceName = arguments?.getString("device_name")
        // A missing key reads as 0, which fetchData and the success path treat the same as no
        // jump.
        videoTimestamp = arguments?.getLong("videoTimestamp")

        // This is the first access to the lazy player, so it is built here, after deviceType and
        // connectParams are assigned.
        player.prepare()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PlaybackBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player lives for the whole fragment, so it is released here and not in
        // onDestroyView.
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the duration ticks before the binding is cleared.
        recordTimeDisposable?.dispose()
        _binding = null
    }

    override fun onLoadFinished(player: PlaybackPlayer) {
        LogUtils.i(TAG, "onLoadFinished")

        playerView.state = PlaybackPlayerView.State.PLAYING
        binding.playerView.playPause.isSelected = true
        // The only place in this file that enables the record button, and only after a load has
        // finished.
        binding.playbackRecordIv.isEnabled = true
    }

    override fun onPause() {
        super.onPause()

        // Nothing here resumes playback later: onResume only runs the storage check again.
        pausePlayer()
        stopRecording()
    }

    override fun onPlayFailed(player: PlaybackPlayer, error: Throwable) {
        LogUtils.i(TAG, "onPlayFailed：$error")

        playerView.errorMessage = getString(R.string.something_wrong)
        playerView.state = PlaybackPlayerView.State.FAILED

        stopRecording()
    }

    /**
     * Chains to the next record the view model finds. If there is none, the state becomes ENDED
     * and any recording stops.
     */
    override fun onPlayFinished(player: PlaybackPlayer) {
        val (nextRecord, startTimestamp) = mViewModel.findNextRecord()
        if (null == nextRecord) {
            playerView.state = PlaybackPlayerView.State.ENDED
            stopRecording()

            return
        }
        mViewModel.setCurrentRecord(nextRecord)

        // startTimestamp is in milliseconds and the record timestamp is in seconds. For example,
        // 1_700_000_030_000 with a record timestamp of 1_700_000_000 starts at offset 30; a value
        // of 0 starts the record from the beginning.
        val startTime = if (startTimestamp == 0L) 0 else {
            ((startTimestamp!! / 1000) - nextRecord.timestamp).toInt()
        }

        val relativeOffset = startTime

        player.play(nextRecord.filePath, relativeOffset)
    }

    override fun onProgressChanged(player: PlaybackPlayer, progress: Long) {
        // The cursor follows playback only while the player is playing, the timeline status is 0
        // and the state is PLAYING. It is set directly and not through timeLiveData, so the player
        // is not restarted.
        if (player.isPlaying() && binding.timeline.getStatus() == 0 && playerView.state == PlaybackPlayerView.State.PLAYING) {
            mViewModel.getCurrentRecord()?.also {
                val time = mViewModel.toAbsoluteTime(player.currentPosition())
                binding.timeline.setCursorValue(time)
                // Past the range end plus 1000 ms, the day advances with isToPause false. For
                // example, with the range ending at start + 86,400,000, a time of start +
                // 86,401,001 triggers the rollover.
                if (time > binding.timeline.getRange().second + 1000) {
                    isToPause = false
                    goPreOrNextDay(false)
                }
            }
        }
    }

    override fun onRecordFailed(player: PlaybackPlayer, error: Throwable) {
        LogUtils.e(TAG, "onRecordFailed: $error")

        // Only a StreamPlayerException with code -30002 shows the liveview_video_too_short
        // message. Every other error shows liveview_video_cannot_save.
        if (error is StreamPlayerException && error.code == -30002) {
            showToast(context, getString(R.string.liveview_video_too_short))
        } else {
            showToast(context, getString(R.string.liveview_video_cannot_save))
        }
    }

    override fun onRecordFinished(player: PlaybackPlayer) {
        LogUtils.v(TAG, "onRecordFinished")

        showToast(context, getString(R.string.liveview_video_save))
    }

    override fun onResume() {
        super.onResume()

        // Runs each time the screen resumes. The initial data load itself happens only once,
        // guarded by dataFetched.
        checkSDCardExists()
    }

    override fun onSnapshot() {
        showToast(context, getString(R.string.liveview_img_save))
    }

    override fun onSnapshotFailed(error: Throwable) {
        // Adds nothing to the interface's own handling.
        super.onSnapshotFailed(error)
    }

    companion object {
        private const val TAG = "PlaybackFragment"

        /**
         * Writes the argument keys that onCreate reads back. videoTimestamp is stored only when it
         * is non-null.
         */
        fun newInstance(sn: String, deviceName: String?, deviceType: DeviceType, connectParams: P2PConnectParams, videoTimestamp: Long?) = PlaybackFragment().apply {
            arguments = Bundle().apply {
                putString("device_id", sn)
                putString("device_name", deviceName)
                putSerializable("device_type", deviceType)
                putParcelable("EXTRA_CONNECT_PARAMS", connectParams)
                videoTimestamp?.apply { putLong("videoTimestamp", videoTimestamp) }
            }
        }
    }
}
