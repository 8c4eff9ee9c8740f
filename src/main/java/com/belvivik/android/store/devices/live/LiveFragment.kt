/*
 * Shows a device's live stream in a LivePlayerView and connects the live screen's controls to a
 * LivePlayer, whose listener callbacks this fragment implements to update the UI. The player is
 * built lazily from the shared activity view model. It is prepared in onCreate, started in
 * onResume, stopped in onPause and released in onDestroy. User actions go to the player or the
 * view model, and results come back through the listener overrides or LiveData observers, which
 * update buttons, dialogs and toasts. Orientation changes swap between two ConstraintSets cloned
 * from the portrait and landscape layouts.
 */
package com.belvivik.android.store.devices.live

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import app.ui.binding.FragmentLiveBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ThreadUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.LiveType
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.model.bean.Tone
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.player.LivePlayerView
import com.belvivik.android.store.player.bindPlayer
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.LoadingDialogs
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.getNavigationBar
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.media.player.StreamPlayerException
import com.belvivik.p2p.P2PException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * The live view of a camera or doorbell, and the ringing screen of a doorbell call (CallingActivity
 * opens it with a CALL view model: the call bar with accept and decline shows over the live picture
 * until the call is answered).
 */
class LiveFragment : BaseFragment(), LivePlayer.LivePlayerListener {

    companion object {
        const val TAG = "LiveFragment"

        /**
         * Only RECORD_AUDIO is needed, and it is checked each time talkback is toggled.
         */
        private val PERMISSION_LIST = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
    }

    enum class Style {
        LIVE, CALLING
    }

    /** What the calling screen asks of the call (CallingActivity sets it on the view model). */
    enum class CallingAction {
        ANSWER, DECLINE
    }

    /**
     * Scoped to the host activity, so the device id, type, connect params and call type read here
     * are whatever was set on that activity's view model.
     */
    internal val viewModel: LiveViewModel by activityViewModels()

    private var _binding: FragmentLiveBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; callbacks that can arrive later use
     * _binding?. instead.
     */
    internal val binding get() = _binding!!

    /**
     * Both sets are filled in onViewCreated and applied in onConfigurationChanged, so views move
     * between layouts without reinflating.
     */
    private val portraitConstraintSet = ConstraintSet()
    private val landScapeConstraintSet = ConstraintSet()

    /**
     * The device type is set first, then the render view is bound to player, and that first access
     * also builds the lazy player.
     */
    internal val playerView: LivePlayerView by lazy {
        binding.playerView.rootView.apply {
            deviceType = viewModel.deviceType
            renderView.bindPlayer(player)
        }
    }

    /**
     * Passing this fragment as the listener routes every playback event to the overrides at the
     * end of the class.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            viewModel.deviceId,
            viewModel.deviceType,
            viewModel.connectParams,
            context,
            this
        )
    }

    /**
     * CALLING shows the call bar and keeps the controls away until the call is answered
     * (StyleObserver).
     */
    private var style: Style by StyleObserver(Style.LIVE, this)

    /**
     * Created when a quick reply download starts; dismissed when the audio is sent, or when the
     * download or send fails.
     */
    private var loadingDialog: MaterialDialog? = null

    /**
     * Seconds shown by the recording timer; it is reset to 0 when recording stops, so each
     * recording counts from zero.
     */
    private var currentTime = 0
    private var recordTimeDisposable: Disposable? = null

    /**
     * One instance is kept so removeCallbacks can cancel a start that is still pending.
     */
    private val delayedStart = Runnable { player.start() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentLiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clone the portrait layout, then override the player view's ratio so applying this set
        // keeps the device's video aspect ratio; the landscape set is cloned unchanged.
        portraitConstraintSet.clone(context, LayoutResources.fragment_live)
        portraitConstraintSet.setDimensionRatio(ViewIds.player_view, viewModel.deviceType.videoDimensionRatio)

        landScapeConstraintSet.clone(context, LayoutResources.fragment_live_landscape)

        (playerView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = viewModel.deviceType.videoDimensionRatio
        // Assigning the same params object back makes the view request a layout, so the changed
        // ratio takes effect.
        playerView.layoutParams = playerView.layoutParams

        // Posted so that the content size is set after the current layout pass rather than during
        // onViewCreated.
        playerView.post {
            playerView.renderView.setContentSize(
                viewModel.deviceType.videoWidth,
                viewModel.deviceType.videoHeight
            )
        }

        // Device specific
        binding.lightLayout.visibility = if (viewModel.deviceType.isWhiteLightSupported()) View.VISIBLE else View.GONE
        binding.alarmLayout.visibility = if (viewModel.deviceType.isAlarmSupported()) View.VISIBLE else View.GONE
        binding.playbackLayout.visibility = if (viewModel.deviceType.isPlaybackSupported()) View.VISIBLE else View.GONE

        // Menu actions call resetMenuShow so that, in landscape, the overlay's auto-hide timer
        // restarts after each use.
        binding.volumeBtn.setOnClickListener {
            toggleAudio()
            resetMenuShow()
        }
        binding.lightBtn.setOnClickListener {
            openLight()
        }
        binding.alarmBtn.setOnClickListener {
            sendAlarm()
        }
        binding.clarityBtn.setOnClickListener {
            showVideoResolutionPicker()
        }
        binding.playbackBtn.setOnClickListener {
            PlaybackActivity.start(context, viewModel.deviceId, viewModel.deviceName, viewModel.deviceType, viewModel.connectParams)
        }

        // Retry only restarts the player; onStartLoading and onFinishLoading then update the state
        // view.
        playerView.stateView.retryBtn.setOnClickListener {
            retry()
        }

        // The back and fullscreen buttons both flip the orientation; in landscape, back returns to
        // portrait.
        playerView.controlView.backBtn.setOnClickListener {
            toggleFullscreen()
        }
        playerView.controlView.fullscreenBtn.setOnClickListener {
            toggleFullscreen()
        }
        playerView.controlView.recordBtn.setOnClickListener {
            toggleRecord()
        }
        playerView.controlView.snapshotBtn.setOnClickListener {
            snapshot()
        }
        playerView.controlView.speakBtn.setOnClickListener {
            toggleTalkback()
        }
        playerView.controlView.replyBtn.setOnClickListener {
            showQuickReplyPicker()
        }
        playerView.controlView.toneBtn.setOnClickListener {
            showTonePicker()
        }

        // In landscape the side menu copies the overlay's visibility, which arrives untyped and is
        // cast to Int; in portrait the menu is left as it is.
        playerView.controlView.setVisibilityListner {
            if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.menuView.visibility = it as Int
            }
        }

        // These menu buttons duplicate the overlay's record, snapshot, speak, reply and tone
        // buttons and call the same actions.
        binding.recordBtn.setOnClickListener {
            toggleRecord()
            resetMenuShow()
        }
        binding.snapshotBtn.setOnClickListener {
            snapshot()
            resetMenuShow()
        }
        binding.speakBtn.setOnClickListener {
            toggleTalkback()
            resetMenuShow()
        }
        binding.replyBtn.setOnClickListener {
            showQuickReplyPicker()
        }
        binding.toneBtn.setOnClickListener {
            showTonePicker()
        }

        binding.acceptBtn.setOnClickListener {
            answer()
        }
        binding.denyBtn.setOnClickListener {
            decline()
        }

        // The menu stays disabled until onFinishLoading reports playback; onPlayFailed disables it
        // again.
        setMenuEnabled(false)

        // Only Int values are used: the player switches to that resolution, and the clarity icon
        // comes from the matching list entry. A value with no match shows
        // selector_live_clarity_null.
        viewModel.deviceStateLiveData.observe(viewLifecycleOwner) {
            val value = it as? Int ?: return@observe
            player.changeVideoResolution(value)
            binding.clarityBtn.setImageResource(viewModel.videoResolutionList.firstOrNull { vr ->
                vr.value == value
            }?.icon ?: DrawableIds.selector_live_clarity_null)
        }

        // Each QuickReply posted here is downloaded and sent to the device.
        viewModel.directionalLiveData.observe(viewLifecycleOwner) {
            (it as? QuickReply)?.let { reply -> sendQuickReply(reply) }
        }

        // The audio effect and label always follow the tone; only ids 0 to 3 change the icon, and
        // any other id keeps the current one.
        viewModel.closeAlertLiveData.observe(viewLifecycleOwner) {
            val tone = it as? Tone ?: return@observe
            player.changeAudioEffect(tone.toAudioEffect())

            when (tone.id) {
                0 -> binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_original)
                1 -> binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_male)
                2 -> binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_female)
                3 -> binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_neutral)
            }

            binding.toneTv.text = tone.name
        }

        // The calling screen answers through the view model (the accept action of the
        // notification); a decline or a timeout from the call service closes it.
        viewModel.alarmLiveData.observe(viewLifecycleOwner) {
            if (it == CallingAction.ANSWER) answer()
        }
        // Ignored in LIVE style. While calling, any action other than accept or receive finishes
        // the activity.
        CallForegroundService.callAction.observe(viewLifecycleOwner) {
            if (style == Style.CALLING && it != CallForegroundService.ACTION_ACCEPT_CALL && it != CallForegroundService.ACTION_RECEIVE_CALL) activity?.finish()
        }

        // Set at the end, once the binding and listeners exist.
        if (viewModel.type == LiveType.CALL) {
            style = Style.CALLING
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Only the view is released here; the player and the recording timer live until onDestroy.
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a set-up view model there is no device to play.
        if (!viewModel.initialized) return
        // Only prepares; playback starts in onResume.
        player.prepare()
    }

    override fun onResume() {
        super.onResume()

        // On Android 12 and later, for a call, the start is posted with a 200 ms delay instead of
        // running at once. Every other case starts immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && viewModel.type == LiveType.CALL) {
            // Any start that is still pending is removed first, so resuming twice in a row cannot
            // queue two starts.
            playerView.removeCallbacks(delayedStart)
            playerView.postDelayed(delayedStart, 200L)
        } else {
            player.start()
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops on every pause. A running recording is stopped here, and so is its timer.
        playerView.removeCallbacks(delayedStart)
        player.stop()

        // toggleRecord, starting from the selected state, stops the recording, hides the timer
        // layout and resets the count.
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Player release is paired with prepare in onCreate; the timer is disposed in case a
        // recording is still counting.
        player.release()
        recordTimeDisposable?.dispose()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The fullscreen window flag is set or cleared before super runs, then the matching
        // constraint set is applied.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                portraitConstraintSet.applyTo(binding.root)
                getNavigationBar()?.visibility = View.VISIBLE
                // Portrait always shows the menu; in landscape its visibility is left to the
                // overlay's visibility listener.
                binding.menuView.visibility = View.VISIBLE
                activity?.let { BarUtils.setStatusBarVisibility(it, true) }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                landScapeConstraintSet.applyTo(binding.root)
                getNavigationBar()?.visibility = View.GONE
                activity?.let { BarUtils.setStatusBarVisibility(it, false) }
            }
        }
        // The record time row stays visible after the switch only while a recording is running.
        binding.recordTimeLayout.visibility = if (binding.recordBtn.isSelected) View.VISIBLE else View.GONE
    }

    private fun retry() {
        player.start()
    }

    /**
     * Answering stops the ringing and opens talkback, so the visitor can be heard at once. The cloud
     * is told (accept_call), so it stops the ring on the account's other phones; the notification's
     * accept action answers here too (CallingActivity).
     */
    private fun answer() {
        // The guard makes answering happen once, whether it comes from the accept button or from
        // alarmLiveData.
        if (style != Style.CALLING) return
        style = Style.LIVE
        // Tells the call foreground service that the call is complete.
        context?.let { CallForegroundService.start(it, CallForegroundService.ACTION_COMPLETE_CALL) }
        // Both the result and any error are ignored; the subscription is added to mDisposables so
        // it ends with the fragment.
        DeviceApi.acceptCall(viewModel.deviceId).subscribeOn(Schedulers.io()).subscribe({}, {}).addToComposite(mDisposables)
        // If RECORD_AUDIO is missing, this asks for it instead of opening talkback, and the user
        // has to tap speak after granting.
        toggleTalkback()
    }

    /**
     * The calling screen tells the call service about the decline when it closes.
     */
    private fun decline() {
        activity?.finish()
    }

    /**
     * 切换视频分辨率
     */
    private fun showVideoResolutionPicker() {
        // A running recording is stopped before the picker opens; the chosen resolution comes back
        // through deviceStateLiveData.
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }

        VideoResolutionPicker.show(parentFragmentManager)
    }

    private fun showQuickReplyPicker() {
        QuickReplyPicker.show(parentFragmentManager)
    }

    /**
     * The first callback shows the loading dialog. On success the reply's cached file is sent, and
     * onSendAudioFile dismisses the dialog. On failure it is dismissed and the failure handler runs.
     */
    private fun sendQuickReply(reply: QuickReply) {
        // The first callback runs when the download starts; the second receives a Result when the
        // download ends.
        viewModel.downloadQuickReply(reply, {
            loadingDialog = LoadingDialogs.createLoadingDialog(requireContext())
        }, { result ->
            if (result.isSuccess) {
                player.sendAudioFile(reply.cacheUrl)
            } else {
                loadingDialog?.dismiss()
                result.exceptionOrNull()?.let {
                    onSendAudioFileFailed(player, it)
                }
            }
        })
    }

    private fun showTonePicker() {
        TonePicker.show(parentFragmentManager)
    }

    private fun sendAlarm() {
        // The button stays disabled until either callback runs; both use _binding? because they
        // can arrive after the view is destroyed.
        binding.alarmBtn.isEnabled = false
        showLoading()
        viewModel.sendAlarm({
            hideLoading()
            _binding?.alarmBtn?.isEnabled = true
        }, {
            hideLoading()
            showErrorToast(context, it)
            _binding?.alarmBtn?.isEnabled = true
        })
    }

    private fun openLight() {
        // The requested state is the inverse of the button's selected state. It is applied only on
        // success, on the main thread, and the button is re-enabled in both outcomes.
        val isOpen = binding.lightBtn.isSelected
        binding.lightBtn.isEnabled = false
        player.setLight(!isOpen).observeOn(AndroidSchedulers.mainThread()).subscribe({
            _binding?.lightBtn?.isSelected = !isOpen
            _binding?.lightBtn?.isEnabled = true
        }, {
            showErrorToast(context, it)
            _binding?.lightBtn?.isEnabled = true
        }).addToComposite(mDisposables)
    }

    private fun snapshot() {
        player.snapshot()
    }

    private fun toggleRecord() {
        // The overlay's button is the source of truth; both buttons get the inverted state, so
        // they stay in sync.
        val isSelected = playerView.controlView.recordBtn.isSelected
        playerView.controlView.recordBtn.isSelected = !isSelected
        binding.recordBtn.isSelected = !isSelected
        if (isSelected) {
            player.stopRecording()
        } else {
            player.startRecording()
        }
        recordTime(!isSelected)
    }

    /**
     * Ticks once a second on the main thread. Stopping disposes the timer and resets the count to
     * 0.
     */
    private fun recordTime(visible: Boolean) {
        if (visible) {
            binding.recordTimeLayout.visibility = View.VISIBLE
            // The interval is moved to the main thread before it touches views; each tick adds
            // one, so after 65 ticks currentTime is 65, formatted by DateUtils.formatSeconds.
            recordTimeDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                ++currentTime
                _binding?.recordTimeTv?.text = DateUtils.formatSeconds(currentTime)
            }
        } else {
            binding.recordTimeLayout.visibility = View.GONE
            // Disposing and nulling the subscription stops the ticks; the count and text go back
            // to zero for the next recording.
            recordTimeDisposable?.dispose()
            recordTimeDisposable = null
            currentTime = 0
            binding.recordTimeTv.text = "00:00:00"
        }
    }

    private fun toggleTalkback() {
        // Without the permission, this only requests it and returns; nothing is toggled.
        if (!EasyPermissions.hasPermissions(requireContext(), *PERMISSION_LIST)) {
            requestPermission()
            return
        }
        // Selected means talkback is on. Opening disables both speak buttons and labels until
        // onOpenTalkBack or onOpenTalkBackFailed enables them again. Closing leaves them enabled,
        // and onCloseTalkBack clears the selection.
        if (playerView.controlView.speakBtn.isSelected) {
            player.closeTalkBack()
        } else {
            playerView.controlView.speakBtn.isEnabled = false
            playerView.controlView.speakTv.isEnabled = false
            binding.speakBtn.isEnabled = false
            binding.speakTv.isEnabled = false
            player.openTalkBack()
        }
    }

    private fun toggleAudio() {
        // A selected volume button means muted, so each tap flips the button and the player's mute
        // together.
        val isMute = !binding.volumeBtn.isSelected
        binding.volumeBtn.isSelected = isMute
        player.setMute(isMute)
    }

    private fun toggleFullscreen() {
        // Requests the opposite of the current orientation; the new layout is then applied in
        // onConfigurationChanged.
        activity?.requestedOrientation = if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            //强制横屏
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun requestPermission() {
        context ?: return
        if (!EasyPermissions.hasPermissions(requireContext(), *PERMISSION_LIST)) {
            // Request code 3; the answer arrives in onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(StringResources.liveview_permission_tips), 3, *PERMISSION_LIST)
        }
    }

    private fun setMenuEnabled(isEnable: Boolean) {
        val enableViews = arrayOf<View>(
            binding.recordBtn,
            binding.recordTv,
            binding.snapshotBtn,
            binding.snapshotTv,
            binding.speakBtn,
            binding.speakTv,
            binding.replyBtn,
            binding.replyTv,
            binding.toneBtn,
            binding.toneTv,
            binding.volumeBtn,
            binding.volumeTv,
            binding.lightBtn,
            binding.lightTv,
            binding.alarmBtn,
            binding.alarmTv,
            binding.clarityBtn,
            binding.clarityTv
        )
        // Enables or disables every menu button and label together, including those hidden for
        // unsupported device features.
        enableViews.forEach { it.isEnabled = isEnable }
    }

    /**
     * 重新显示菜单栏计数器
     */
    private fun resetMenuShow() {
        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only the landscape overlay auto-hides, so portrait needs no reset.
            playerView.controlView.rescheduleAutoClose()
        }
    }

    // -----------------------------------------------------------
    // Callback
    // -----------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen checks again and asks once more if the permission
        // is still missing.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var deniedAny = false
        // Any single denied entry counts as a denial of the whole request.
        grantResults.forEach { if (it == PackageManager.PERMISSION_DENIED) deniedAny = true }
        if (deniedAny) {
            // If the permission is permanently denied, the settings dialog opens. Otherwise the
            // request repeats, so each plain denial brings the prompt back.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, PERMISSION_LIST.toList())) {
                AppSettingsDialog.Builder(this).setRationale("").build().show()
            } else {
                requestPermission()
            }
        }
    }

    override fun onStartLoading(player: LivePlayer) {
        playerView.setState(LivePlayerView.State.LOADING)
    }

    override fun onFinishLoading(player: LivePlayer) {
        playerView.setState(LivePlayerView.State.PLAYING)
        setMenuEnabled(true)
    }

    override fun onInternetSpeed(player: LivePlayer, speed: String) {
        // Uses _binding? because speed updates can arrive after the view is destroyed; the text is
        // the player's string with "/s" appended.
        _binding?.internetSpeedTv?.text = "$speed/s"
    }

    override fun onOpenTalkBack(player: LivePlayer) {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakBtn.isSelected = true
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakBtn.isSelected = true
        binding.speakTv.isEnabled = true
    }

    override fun onOpenTalkBackFailed(player: LivePlayer, error: Throwable) {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakTv.isEnabled = true

        // P2P codes 34 and 3 show the audio-occupied message. Every other error shows the generic
        // error.
        if (error is P2PException && (error.code == 34 || error.code == 3)) {
            // Both speak buttons are re-enabled above before the toast, so the user can try again.
            showToast(context, getString(StringResources.liveview_audio_occupied))
        } else {
            showErrorToast(context, error)
        }
    }

    override fun onCloseTalkBack(player: LivePlayer) {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakBtn.isSelected = false
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakBtn.isSelected = false
        binding.speakTv.isEnabled = true
    }

    override fun onSendAudioFile(player: LivePlayer) {
        // Ends the loading shown by sendQuickReply once the file has been sent.
        loadingDialog?.dismiss()
    }

    override fun onSendAudioFileFailed(player: LivePlayer, error: Throwable) {
        // A failed download in sendQuickReply also ends up here, so one message rule covers both
        // cases.
        loadingDialog?.dismiss()

        if (error is P2PException && (error.code == 34 || error.code == 3)) {
            showToast(context, getString(StringResources.liveview_audio_occupied))
        } else {
            showErrorToast(context, error)
        }
    }

    override fun onChangeVideoResolution(player: LivePlayer, value: Int) {
        // The icon follows the resolution that the player reports, using the same lookup and
        // fallback as the deviceStateLiveData observer.
        binding.clarityBtn.setImageResource(viewModel.videoResolutionList.firstOrNull { it.value == value }?.icon
            ?: DrawableIds.selector_live_clarity_null)

        // Writes the reported resolution into the view model only while it has no value, so the
        // user's later choice is not overwritten.
        if (viewModel.deviceStateLiveData.value == null) {
            viewModel.deviceStateLiveData.value = value
        }
    }

    override fun onPlayFailed(player: LivePlayer, error: Throwable) {
        if (error is P2PException) {
            // Only P2P errors carry a code to show; every failure sets the FAILED state and
            // disables the menu until loading finishes again.
            playerView.setErrorCode(error.code)
        }
        playerView.setState(LivePlayerView.State.FAILED)
        setMenuEnabled(false)
    }

    override fun onSnapshot(player: LivePlayer) {
        // Snapshot and recording results arrive only as these callbacks; the user sees only a
        // toast.
        showToast(context, getString(StringResources.liveview_img_save))
    }

    override fun onSnapshotFailed(player: LivePlayer, error: Throwable) {
        showToast(context, getString(StringResources.liveview_img_cannot_save))
    }

    override fun onFinishRecording(player: LivePlayer) {
        showToast(context, getString(StringResources.liveview_video_save))
    }

    override fun onRecordFailed(player: LivePlayer, error: Throwable) {
        // Only this player code shows the too-short message.
        if (error is StreamPlayerException && error.code == -30002) {
            showToast(context, getString(StringResources.liveview_video_too_short))
        } else {
            showToast(context, getString(StringResources.liveview_video_cannot_save))
        }
    }
}
