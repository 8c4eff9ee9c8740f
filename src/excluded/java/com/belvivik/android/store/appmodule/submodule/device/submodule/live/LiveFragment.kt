package com.belvivik.android.store.appmodule.submodule.device.submodule.live

import ae.ErrorReporter
import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.transition.c_2
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.f_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001.QuickReplyPicker
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001.TonePicker
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001.VideoResolutionPicker
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VideoResolution
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.player.LivePlayerView
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.HudDialogFactory
import com.belvivik.android.store.other.util.PlayerLogUtil
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import com.belvivik.android.store.other.widget.LeftRightSlideView
import com.belvivik.media.player.WkPlayerException
import com.belvivik.p2p.P2PException
import fd.DimenRes
import fd.DrawableRes
import fd.IdRes
import fd.LayoutRes
import fd.StringRes
import fe.AccountSession
import fe.DeviceOrientation
import fe.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import pd.LiveFragmentBinding2
import pd.LiveMenuBinding
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import qd.RxUtils
import wd.DeviceRepository

class LiveFragment : BaseFragment(), LivePlayer.PlayerListener {

    companion object {
        const val TAG = "LiveFragment"

        private val PERMISSION_LIST = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
    }

    private val viewModel: LiveViewModel by activityViewModels()

    private var _binding: LiveFragmentBinding2? = null
    /**
     * Throws between onDestroyView and the next onCreateView, when _binding is null.
     */
    private val binding get() = _binding!!

    private val portraitConstraintSet = ConstraintSet()
    private val landScapeConstraintSet = ConstraintSet()
    private val portraitMenuConstraintSet = ConstraintSet()
    private val landScapeMenuConstraintSet = ConstraintSet()

    /**
     * The first access binds the player to the render view and fixes the device type. It reads the
     * binding, so it must not be touched before onCreateView.
     */
    private val playerView: LivePlayerView by lazy {
        val view = binding.playerView.root
        view.setDeviceType(viewModel.deviceType)
        view.renderView.bindPlayer(player)
        view
    }

    /**
     * Created on first use. onCreate reaches it before any view exists, which is why it takes the
     * context rather than a view.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            deviceId = viewModel.deviceId,
            deviceType = viewModel.deviceType,
            version = viewModel.version,
            server = viewModel.server,
            requestId = viewModel.requestId,
            context = context,
            playerListener = this
        )
    }

    private var loadingDialog: MaterialDialog? = null

    private var currentTime = 0
    private var recordTimeDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = LiveFragmentBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateDeviceInfo()

        portraitConstraintSet.o(context, LayoutRes.fragment_live)
        // The same ratio is set on the portrait set and on the live params, so the ratio survives
        // rotation back to portrait.
        portraitConstraintSet.setDimensionRatio(IdRes.player_view, viewModel.deviceType.videoDimensionRatio)

        landScapeConstraintSet.o(context, LayoutRes.fragment_live_landscape)

        // Both menu sets are captured here, before the device-specific code below edits them, so
        // the adapt methods' changes end up in the sets that are applied on rotation.
        portraitMenuConstraintSet.p(binding.menuContainer)
        val menuBinding = LiveMenuBinding.inflate(LayoutInflater.from(context))
        // The landscape menu layout is inflated only to copy its constraints into a set; the
        // inflated view is not attached and is dropped afterwards.
        landScapeMenuConstraintSet.p(menuBinding.menuLayout)

        playerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            I = viewModel.deviceType.videoDimensionRatio
        }

        // Posted so the content size is set after the view has been laid out.
        playerView.post {
            playerView.renderView.setContentSize(
                viewModel.deviceType.videoWidth,
                viewModel.deviceType.videoHeight
            )
        }

        // Device specific
        when (viewModel.deviceType) {
            DeviceType.Y0110 -> {
                adaptAlarm()
            }
            DeviceType.Y0210 -> {
                adaptAlarm()
            }
            DeviceType.Y0410 -> {
                adaptAlarmAndLight()
            }
            DeviceType.Y0910 -> {
                adaptAlarmAndLight()
            }
            else -> {}
        }

        // Only Y0510 shows the mode buttons.
        if (viewModel.deviceType == DeviceType.Y0510) {
            binding.modeLayout.visibility = View.VISIBLE
        }

        // Hide some player control buttons
        playerView.controlView.audioBtn.visibility = View.GONE
        playerView.controlView.lightBtn.visibility = View.GONE
        playerView.controlView.resolutionBtn.visibility = View.GONE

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

        playerView.stateView.retryBtn.setOnClickListener {
            retry()
        }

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

        // In landscape the side menu follows the player controls, so it shows and hides with them.
        // In portrait it is left alone.
        playerView.controlView.setVisibilityListner {
            if (DeviceOrientation.current() == Configuration.ORIENTATION_LANDSCAPE) {
                binding.menuContainer.visibility = it
            }
        }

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

        binding.mode1Btn.setOnClickListener {
            viewModel.selectMode(1)
        }
        binding.mode2Btn.setOnClickListener {
            viewModel.selectMode(2)
        }
        binding.mode3Btn.setOnClickListener {
            viewModel.selectMode(3)
        }
        binding.mode4Btn.setOnClickListener {
            viewModel.selectMode(4)
        }

        // Returning true consumes the long press, so no click (selectMode) follows it.
        binding.mode1Btn.setOnLongClickListener {
            viewModel.onPressStart(1)
            true
        }
        // Returns false so that click and long-click handling still run. Any ACTION_UP calls
        // onPressEnd, including after a plain click that never started a press.
        binding.mode1Btn.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) viewModel.onPressEnd()
            false
        }

        binding.mode2Btn.setOnLongClickListener {
            viewModel.onPressStart(2)
            true
        }
        binding.mode2Btn.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) viewModel.onPressEnd()
            false
        }

        binding.mode3Btn.setOnLongClickListener {
            viewModel.onPressStart(3)
            true
        }
        binding.mode3Btn.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) viewModel.onPressEnd()
            false
        }

        binding.mode4Btn.setOnLongClickListener {
            viewModel.onPressStart(4)
            true
        }
        binding.mode4Btn.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) viewModel.onPressEnd()
            false
        }

        binding.slideView.setOnSlideListener(object : LeftRightSlideView.OnSlideListener {
            override fun onShow() {
                c_2.a(binding.menuContainer)
                setMenuVisible(visible = View.VISIBLE)
                binding.menuToggle.isSelected = true
                resetMenuShow()
            }

            override fun onHide() {
                c_2.a(binding.menuContainer)
                setMenuVisible(visible = View.GONE)
                binding.menuToggle.isSelected = false
                resetMenuShow()
            }

            // The toggle's selected state is taken as the menu's current visibility, and the new
            // state is written back after the switch.
            override fun onToggle() {
                val isVisible = binding.menuToggle.isSelected
                c_2.a(binding.menuContainer)
                if (isVisible) {
                    setMenuVisible(visible = View.GONE)
                } else {
                    setMenuVisible(visible = View.VISIBLE)
                }
                binding.menuToggle.isSelected = !isVisible
                resetMenuShow()
            }
        })

        // The menu stays disabled until onFinishLoading. onPlayFailed disables it again.
        setMenuEnabled(false)

        viewModel.resolutionData().h(viewLifecycleOwner) {
            player.setResolution(it)

            // Values outside -1..5 leave the previous icon. For Y0910, Y0310 and Y0110, 0 shows
            // the HD icon and 1 the SD icon; other devices use the reverse.
            when (it.value) {
                -1 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_null)
                0 -> {
                    if ((viewModel.deviceType == DeviceType.Y0910) || (viewModel.deviceType == DeviceType.Y0310) || (viewModel.deviceType == DeviceType.Y0110)) {
                        binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_hd)
                    } else {
                        binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_sd)
                    }
                }
                1 -> {
                    if ((viewModel.deviceType == DeviceType.Y0910) || (viewModel.deviceType == DeviceType.Y0310) || (viewModel.deviceType == DeviceType.Y0110)) {
                        binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_sd)
                    } else {
                        binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_hd)
                    }
                }
                2 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_auto)
                3 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_720)
                4 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_1080)
                5 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_2k)
            }
        }

        viewModel.quickReplyData().h(viewLifecycleOwner) {
            sendQuickReply(it)
        }

        viewModel.toneData().h(viewLifecycleOwner) {
            player.setAudioEffect(it.toAudioEffect())

            // Ids outside 0..3 keep the previous icon, but the name still updates.
            when (it.id) {
                0 -> binding.toneBtn.setImageResource(DrawableRes.selector_live_tone_original)
                1 -> binding.toneBtn.setImageResource(DrawableRes.selector_live_tone_male)
                2 -> binding.toneBtn.setImageResource(DrawableRes.selector_live_tone_female)
                3 -> binding.toneBtn.setImageResource(DrawableRes.selector_live_tone_neutral)
            }

            binding.toneTv.text = it.name
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        player.startPlayback()
    }

    override fun onResume() {
        super.onResume()

        // On Android 12 and later, for a call, the start is passed to ThreadUtils with a 200 ms
        // value instead of running at once. Every other case starts immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && viewModel.liveType() == LiveType.CALL) {
            ThreadUtils.f({
                player.startLive()
            }, 200L)
        } else {
            player.startLive()
        }
    }

    override fun onPause() {
        super.onPause()

        // Disconnects on every pause. A running recording is stopped here, and so is its timer.
        player.disconnect()

        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }
    }

    /**
     * Releases the player and stops any record timer that is still running.
     */
    override fun onDestroy() {
        super.onDestroy()

        player.releasePlayer()
        recordTimeDisposable?.dispose()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Landscape hides the status bar and portrait restores it. The flags are changed before
        // the layout is switched.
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
                // The same sets are reapplied on every rotation, so a change made only to the
                // views, and not to a set, is lost on the next rotation.
                portraitConstraintSet.i(binding.root)
                portraitMenuConstraintSet.i(binding.menuContainer)

                ToolbarHelper.findView(this)?.visibility = View.VISIBLE
                binding.menuContainer.setPadding(0, 0, 0, 0)
                binding.menuContainer.setBackgroundResource(0)

                binding.menuToggle.visibility = View.GONE
                binding.menuToggle.isSelected = false
                binding.slideView.visibility = View.GONE

                activity?.let {
                    e_2.g(it, true)
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                landScapeConstraintSet.i(binding.root)
                landScapeMenuConstraintSet.i(binding.menuContainer)

                ToolbarHelper.findView(this)?.visibility = View.GONE
                val bind = binding.playerView
                val layoutParams = bind.livePlayerControlView.livePlayerControlMenuView.layoutParams as ConstraintLayout.LayoutParams
                // Both horizontal margins of the control menu get the value from f_2.b(180), in
                // landscape only.
                layoutParams.marginEnd = f_2.b(180.toFloat())
                layoutParams.marginStart = f_2.b(180.toFloat())
                bind.livePlayerControlView.livePlayerControlMenuView.layoutParams = layoutParams

                binding.menuContainer.setPadding(0, 0, resources.getDimensionPixelOffset(DimenRes.dp_25), 0)
                binding.menuContainer.setBackgroundResource(DrawableRes.shape_round_corner_a6000000)

                binding.menuToggle.visibility = View.VISIBLE
                binding.menuToggle.isSelected = false
                binding.slideView.visibility = View.VISIBLE

                // In landscape the menu starts collapsed with the toggle unselected. The slide
                // view opens it through setMenuVisible.
                binding.toneLayout.visibility = View.GONE
                binding.volumeLayout.visibility = View.GONE
                binding.lightLayout.visibility = View.GONE
                binding.alarmLayout.visibility = View.GONE
                binding.clarityLayout.visibility = View.GONE

                activity?.let {
                    e_2.g(it, false)
                }
            }
        }
    }

    private fun retry() {
        player.startLive()
    }

    /**
     * 切换视频分辨率
     */
    private fun showVideoResolutionPicker() {
        // A running recording is stopped before the resolution picker opens.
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
     * onSendAudioFile hides the dialog. On failure it is dismissed and the failure handler runs.
     */
    private fun sendQuickReply(reply: QuickReply) {
        viewModel.sendQuickReply(reply, {
            loadingDialog = HudDialogFactory.create(requireContext())
        }, { result ->
            if (result.isSuccess) {
                player.setTalkbackFile(reply.cacheUrl)
            } else {
                loadingDialog?.dismiss()
                result.exceptionOrNull()?.let {
                    onSendAudioFileFailed(it)
                }
            }
        })
    }

    private fun showTonePicker() {
        TonePicker.show(parentFragmentManager)
    }

    /**
     * The button stays disabled while the request runs and is re-enabled on either outcome, which
     * blocks duplicate alarms.
     */
    private fun sendAlarm() {
        binding.alarmBtn.isEnabled = false
        showLoading()
        viewModel.sendAlarm({
            hideLoading()
            binding.alarmBtn.isEnabled = true
        }, {
            hideLoading()
            Toast.makeText(context, it.toString(), Toast.LENGTH_SHORT).show()
            binding.alarmBtn.isEnabled = true
        })
    }

    /**
     * The selected state flips only on success. After a failure the light keeps its previous
     * state.
     */
    private fun openLight() {
        val isOpen = binding.lightBtn.isSelected
        binding.lightBtn.isEnabled = false
        viewModel.toggleLight(!isOpen, {
            binding.lightBtn.isSelected = !isOpen
            binding.lightBtn.isEnabled = true
        }, {
            Toast.makeText(context, it.toString(), Toast.LENGTH_SHORT).show()
            binding.lightBtn.isEnabled = true
        })
    }

    private fun snapshot() {
        player.takeSnapshot()
    }

    /**
     * The state is read from the control-view button, and both record buttons are set to match, so
     * either one reflects the recording state.
     */
    private fun toggleRecord() {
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
     * Ticks once a second on the main thread. Example: after 65 ticks currentTime is 65 and the
     * text is AccountSession.formatTime(65). Stopping disposes the timer and resets the count to
     * 0.
     */
    private fun recordTime(visible: Boolean) {
        if (visible) {
            binding.recordTimeLayout.visibility = View.VISIBLE
            recordTimeDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                ++currentTime
                binding.recordTimeText.text = AccountSession.formatTime(currentTime)
            }
        } else {
            binding.recordTimeLayout.visibility = View.GONE
            recordTimeDisposable?.dispose()
            recordTimeDisposable = null
            currentTime = 0
            binding.recordTimeText.text = "00:00:00"
        }
    }

    /**
     * Without the microphone permission, a tap only asks for it; the user has to tap again once it
     * is granted.
     */
    private fun toggleTalkback() {
        if (!EasyPermissions.hasPermissions(requireContext(), *PERMISSION_LIST)) {
            requestPermission()
            return
        }
        if (playerView.controlView.speakBtn.isSelected) {
            player.closeTalkback()
        } else {
            // Opening disables both speak buttons until onOpenTalkBack or onOpenTalkBackFailed
            // re-enables them, so repeated taps cannot open talkback twice. Closing does not
            // disable them.
            playerView.controlView.speakBtn.isEnabled = false
            playerView.controlView.speakTv.isEnabled = false
            binding.speakBtn.isEnabled = false
            binding.speakTv.isEnabled = false
            player.enableRealtimeTalkback()
        }
    }

    private fun toggleAudio() {
        // The selected state means muted, so the new mute value is the inverse of the current
        // selection.
        val isMute = !binding.volumeBtn.isSelected
        binding.volumeBtn.isSelected = isMute
        player.setMute(isMute)
    }

    private fun toggleFullscreen() {
        activity?.requestedOrientation = if (DeviceOrientation.current() == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            //强制横屏
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun requestPermission() {
        // Returns when the fragment has no context. The request code 3 is not checked anywhere
        // here.
        context ?: return
        if (!EasyPermissions.hasPermissions(requireContext(), *PERMISSION_LIST)) {
            EasyPermissions.requestPermissions(this, getString(StringRes.liveview_permission_tips), 3, *PERMISSION_LIST)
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
        enableViews.forEach { it.isEnabled = isEnable }
    }

    private fun setMenuVisible(visible: Int) {
        val visibleViews = arrayOf(
            binding.toneLayout,
            binding.volumeLayout,
            binding.clarityLayout
        )
        visibleViews.forEach { it.visibility = visible }

        if (viewModel.deviceType.isWhiteLightSupported()) {
            binding.lightLayout.visibility = visible
        }

        if (viewModel.deviceType.isAlarmSupported()) {
            binding.alarmLayout.visibility = visible
        }
    }

    /**
     * 重新显示菜单栏计数器
     */
    private fun resetMenuShow() {
        if (DeviceOrientation.current() == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.controlView.resetHideTimer()
        }
    }

    /**
     * Edits the portrait set and also the live layout params, because the portrait set is not
     * applied at start-up. Without the direct edits the first portrait layout would differ from
     * the one shown after rotating back.
     */
    private fun adaptAlarm() {
        // Portrait
        portraitMenuConstraintSet.W(IdRes.alarmLayout, ConstraintSet.VISIBLE)
        portraitMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.TOP, IdRes.speakLayout, ConstraintSet.BOTTOM)
        portraitMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.START, IdRes.speakLayout, ConstraintSet.START)
        portraitMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.END, IdRes.speakLayout, ConstraintSet.END)
        binding.alarmLayout.visibility = ConstraintSet.VISIBLE
        binding.clarityLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
            j = IdRes.speakLayout
            t = IdRes.speakLayout
            v = IdRes.speakLayout
        }
        // Landscape
        landScapeMenuConstraintSet.W(IdRes.alarmLayout, ConstraintSet.VISIBLE)
        landScapeMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.TOP, IdRes.replyLayout, ConstraintSet.TOP)
        landScapeMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.BOTTOM, IdRes.replyLayout, ConstraintSet.BOTTOM)
    }

    /**
     * Same two-part edit as adaptAlarm: the set for later rotations, and the live params for the
     * current portrait layout. Light and alarm both become visible here.
     */
    private fun adaptAlarmAndLight() {
        // Portrait
        portraitMenuConstraintSet.W(IdRes.lightLayout, ConstraintSet.VISIBLE)
        portraitMenuConstraintSet.W(IdRes.alarmLayout, ConstraintSet.VISIBLE)
        portraitMenuConstraintSet.connect(IdRes.alarmLayout, ConstraintSet.TOP, IdRes.speakLayout, ConstraintSet.BOTTOM)
        portraitMenuConstraintSet.connect(IdRes.alarmLayout, ConstraintSet.START, IdRes.speakLayout, ConstraintSet.START)
        portraitMenuConstraintSet.connect(IdRes.alarmLayout, ConstraintSet.END, IdRes.speakLayout, ConstraintSet.END)
        portraitMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.TOP, IdRes.replyLayout, ConstraintSet.BOTTOM)
        portraitMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.START, IdRes.replyLayout, ConstraintSet.START)
        portraitMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.END, IdRes.replyLayout, ConstraintSet.END)
        binding.lightLayout.visibility = ConstraintSet.VISIBLE
        binding.alarmLayout.visibility = ConstraintSet.VISIBLE
        binding.alarmLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
            j = IdRes.speakLayout
            t = IdRes.speakLayout
            v = IdRes.speakLayout
        }
        binding.clarityLayout.updateLayoutParams<ConstraintLayout.LayoutParams> {
            j = IdRes.replyLayout
            t = IdRes.replyLayout
            v = IdRes.replyLayout
        }
        // Landscape
        landScapeMenuConstraintSet.W(IdRes.lightLayout, ConstraintSet.VISIBLE)
        landScapeMenuConstraintSet.W(IdRes.alarmLayout, ConstraintSet.VISIBLE)
        landScapeMenuConstraintSet.connect(IdRes.alarmLayout, ConstraintSet.TOP, IdRes.replyLayout, ConstraintSet.TOP)
        landScapeMenuConstraintSet.connect(IdRes.alarmLayout, ConstraintSet.BOTTOM, IdRes.replyLayout, ConstraintSet.BOTTOM)
        landScapeMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.TOP, IdRes.toneLayout, ConstraintSet.TOP)
        landScapeMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.BOTTOM, IdRes.toneLayout, ConstraintSet.BOTTOM)
        landScapeMenuConstraintSet.connect(IdRes.clarityLayout, ConstraintSet.END, IdRes.toneLayout, ConstraintSet.START)
    }

    /**
     * Update the device information in DeviceRepository.
     */
    private fun updateDeviceInfo() {

        // An unknown device or one without p2p does nothing. Errors after retrying are ignored,
        // and the subscription is tied to mDisposables.
        DeviceRepository.getDevice(viewModel.deviceId)?.apply {
            p2p?.fetchInfo()?.observeOn(AndroidSchedulers.mainThread())?.let {
                RxUtils.retryOnError(it)
            }?.subscribe({
                info = it
            }, {
            })?.addTo(mDisposables)
        }
    }

    // -----------------------------------------------------------
    // Callback
    // -----------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Asks again when this request code returns. requestPermission does nothing if the
        // permission was granted meanwhile.
        if (requestCode == 16061) {
            requestPermission()
        }
    }

    /**
     * Any denied result counts. If a permission is permanently denied, the app settings dialog is
     * shown; otherwise the request repeats until it is granted or permanently denied. An empty
     * result changes nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var deniedAny = false
        grantResults.forEach { if (it == PackageManager.PERMISSION_DENIED) deniedAny = true }
        if (deniedAny) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, PERMISSION_LIST.toList())) {
                AppSettingsDialog.Builder(this).b("").build().show()
            } else {
                requestPermission()
            }
        }
    }

    override fun onStartLoading() {
        playerView.setState(LivePlayerView.State.LOADING)
    }

    override fun onFinishLoading() {
        playerView.setState(LivePlayerView.State.PLAYING)
        setMenuEnabled(true)
    }

    override fun onThumbnail() {
        // Refresh the saved thumbnail of this device
        DeviceBoundStore.thumbnailCache().refresh(viewModel.deviceId)
    }

    override fun onInternetSpeed(speed: String) {
        // Appends a per-second unit, e.g. "120KB" becomes "120KB/s".
        binding.speedText.text = speed + "/s"
    }

    override fun onOpenTalkBack() {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakBtn.isSelected = true
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakBtn.isSelected = true
        binding.speakTv.isEnabled = true
    }

    override fun onOpenTalkBackFailed(error: Throwable) {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakTv.isEnabled = true

        // P2P codes 34 and 3 show the audio-occupied message. Every other error shows the generic
        // error. Both cases are reported.
        if (error is P2PException) {
            if (error.code == 34 || error.code == 3) {
                showMessage(context, getString(StringRes.liveview_audio_occupied))
            } else {
                showError(context, error)
            }
        } else {
            showError(context, error)
        }

        ErrorReporter.report("LiveOpenTalkbackFailed", error)
    }

    override fun onCloseTalkBack() {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakBtn.isSelected = false
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakBtn.isSelected = false
        binding.speakTv.isEnabled = true
    }

    override fun onSendAudioFile() {
        loadingDialog?.hide()
    }

    override fun onSendAudioFileFailed(error: Throwable) {
        loadingDialog?.hide()

        // Same mapping as for opening talkback: codes 34 and 3 show the audio-occupied message,
        // and anything else the generic error.
        if (error is P2PException) {
            if (error.code == 34 || error.code == 3) {
                showMessage(context, getString(StringRes.liveview_audio_occupied))
            } else {
                showError(context, error)
            }
        } else {
            showError(context, error)
        }

        ErrorReporter.report("LiveSendAudioFileFailed", error)
    }

    override fun onChangeVideoResolution(resolution: VideoResolution) {
        playerView.controlView.resolutionBtn.text = resolution.toString()

        when (resolution.value) {
            -1 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_null)
            0 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_sd)
            1 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_hd)
            2 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_auto)
            3 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_720)
            4 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_1080)
            5 -> binding.clarityBtn.setImageResource(DrawableRes.selector_live_clarity_2k)
        }

        // Writes the reported resolution into the view model only while it has no value, so the
        // user's later choice is not overwritten. Setting it also fires the resolution observer,
        // which passes it back to the player.
        if (viewModel.resolutionData().e() == null) {
            viewModel.resolutionData().n(resolution)
        }
        viewModel.applyResolution(resolution.value)
    }

    override fun onPlayFailed(error: Throwable) {
        if (error is P2PException) {
            playerView.setErrorCode(error.code)
        }
        playerView.setState(LivePlayerView.State.FAILED)
        setMenuEnabled(false)
    }

    override fun onSnapshot() {
        showMessage(context, getString(StringRes.liveview_img_save))
    }

    override fun onSnapshotFailed(error: Throwable) {
        showMessage(context, getString(StringRes.liveview_img_cannot_save))
        ErrorReporter.report("LiveSnapshotFailed", error)
    }

    override fun onFinishRecording() {
        showMessage(context, getString(StringRes.liveview_video_save))
    }

    override fun onRecordFailed(error: Throwable) {
        // Only this player code shows the too-short message. All failures are reported with the
        // media log path.
        if (error is WkPlayerException && error.code == -30002) {
            showMessage(context, getString(StringRes.liveview_video_too_short))
        } else {
            showMessage(context, getString(StringRes.liveview_video_cannot_save))
        }
        ErrorReporter.report("RecordVideoFailed", error, logPath = PlayerLogUtil.getMediaLogPath())
    }
}
