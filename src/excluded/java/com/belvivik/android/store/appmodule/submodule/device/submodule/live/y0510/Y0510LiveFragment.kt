/*
 * Runs a live camera screen. It builds a LivePlayer from the activity-scoped LiveViewModel and
 * receives playback, recording, snapshot, talkback and quick-reply events through the
 * PlayerListener callbacks, which update both the player view's control overlay and the fragment's
 * own menu. The selected state of the buttons is the only record of whether recording, talkback,
 * audio, the light and the expanded menu are on, so each toggle reads that state before flipping
 * it. The player can start in onCreate when autoplay is set, goes live in onResume, disconnects in
 * onPause and is released in onDestroy. Rotation is handled in onConfigurationChanged, which swaps
 * in the constraint sets prepared in onViewCreated and restyles every menu button for the new
 * orientation.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0510

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.transition.TransitionManager

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.f_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveViewModel
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001.QuickReplyPicker
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001.TonePicker
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.w0001.VideoResolutionPicker
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraSwitchSettingFragment
import com.belvivik.android.store.appmodule.ui.activity.FragmentContainerActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VideoResolution
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.player.LivePlayerView
import com.belvivik.android.store.other.util.HudDialogFactory
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import com.belvivik.android.store.other.widget.LeftRightSlideView
import com.belvivik.media.player.WkPlayerException
import com.belvivik.p2p.P2PException

import res.R

import dialog.DeviceOrientation
import dialog.DialogHelper
import dialog.TimeFormatter
import dialog.addTo

import databinding.LiveFragmentBinding
import databinding.LiveMenuBinding

import analytics.ErrorReporter
import rx.applyDefaults
import repository.DeviceRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class Y0510LiveFragment : BaseFragment(), LivePlayer.PlayerListener {

    /**
     * Scoped to the host activity, so every fragment of that activity shares this instance, along
     * with its device id, type, live parameters and the selection values observed in
     * onViewCreated.
     */
    private val viewModel: LiveViewModel by activityViewModels()

    private var _binding: LiveFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so callbacks that can arrive
     * outside the view's lifetime must not reach it.
     */
    private val binding get() = _binding!!

    /**
     * Built on first access and registered with this fragment as its listener. With autoplay the
     * first access is in onCreate; otherwise it is the attach in onViewCreated (LIVE only) or
     * startLive in onResume. It lives as long as the fragment, not the view, which is why it is
     * re-attached to each new render view.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            viewModel.deviceId,
            viewModel.deviceType,
            viewModel.liveParams,
            viewModel.playbackOptions,
            viewModel.talkbackOptions,
            context,
            this
        )
    }

    /**
     * Read from the current binding, so it must not be touched outside the view's lifetime. The
     * player is attached to each new render view only for LIVE, so other live types render without it.
     */
    private val playerView: LivePlayerView
        get() = binding.playerView.root

    /**
     * The four sets are prepared in onViewCreated: the layout pair from the portrait and landscape
     * fragment layouts, and the menu pair from the current menu layout and a separately inflated
     * menu. onConfigurationChanged uses the pair that matches the new orientation.
     */
    private val portraitConstraintSet = ConstraintSet()
    private val landScapeConstraintSet = ConstraintSet()
    private val portraitMenuConstraintSet = ConstraintSet()
    private val landScapeMenuConstraintSet = ConstraintSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without autoplay nothing starts here, and playback begins only when onResume calls
        // startLive.
        if (!viewModel.isAutoPlay) return

        // start playing
        player.startPlayback()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached to the container, because the fragment manager adds the returned root
        // itself.
        _binding = LiveFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // destroy engine
        player.releasePlayer()

        // cannel timer
        recordTimeDisposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old view hierarchy; any later read of binding or
        // playerView throws.
        _binding = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (viewModel.liveType == LiveType.LIVE) {
            // Only the LIVE type feeds frames from this player into the render view.
            playerView.renderView.attachPlayer(player)
        }
        updateDeviceInfo()

        // Constraints
        // LiveFragmentBinding:
        portraitConstraintSet.o(context, R.layout.fragment_live_y0510)
        portraitConstraintSet.S(R.id.player_view, viewModel.deviceType.videoDimensionRatio)
        landScapeConstraintSet.o(context, R.layout.fragment_live_y0510_landscape)

        // LiveMenuBinding
        portraitMenuConstraintSet.p(binding.menuLayout)
        // This menu is inflated only to prepare the landscape menu set and is not added to the
        // screen here.
        val liveMenuBinding = LiveMenuBinding.inflate(LayoutInflater.from(context))
        landScapeMenuConstraintSet.p(liveMenuBinding.menuLayout)

        // player view dimension ratio
        playerView.apply {
            // The player view's layout params take the device type's videoDimensionRatio and are
            // written back, so the change takes effect on the next layout.
            val layoutParams =
                playerView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.I = viewModel.deviceType.videoDimensionRatio
            this.layoutParams = layoutParams
            // Posted so the content size is applied after the current layout work, once the render
            // view has been placed with the new params.
            post {
                playerView.renderView.setContentSize(
                    viewModel.deviceType.videoWidth,
                    viewModel.deviceType.videoHeight,
                )
            }
        }

        // show the light button and move the clarity button when device type is Y0410.
        if (viewModel.deviceType == DeviceType.Y0410) {
            // The change is made both in the two menu constraint sets and in the live layout
            // params. Without the set edits, the first rotation would apply a menu arrangement in
            // which the light button is missing and clarity sits in its old place.
            portraitMenuConstraintSet.W(R.id.lightLayout, 0)
            portraitMenuConstraintSet.s(
                R.id.clarityLayout,
                ConstraintSet.TOP,
                R.id.speakLayout,
                ConstraintSet.BOTTOM
            )
            portraitMenuConstraintSet.s(
                R.id.clarityLayout,
                ConstraintSet.START,
                R.id.speakLayout,
                ConstraintSet.START
            )
            portraitMenuConstraintSet.s(
                R.id.clarityLayout,
                ConstraintSet.END,
                R.id.speakLayout,
                ConstraintSet.END
            )
            // These direct edits apply to the menu as it is shown now, before any rotation, while
            // the set edits above cover later rotations.
            binding.lightLayout.visibility = View.VISIBLE
            val layoutParams =
                binding.clarityLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.j = R.id.speakLayout
            layoutParams.t = R.id.speakLayout
            layoutParams.v = R.id.speakLayout
            binding.clarityLayout.layoutParams = layoutParams

            landScapeMenuConstraintSet.W(R.id.lightLayout, 0)
            landScapeMenuConstraintSet.s(
                R.id.clarityLayout,
                ConstraintSet.TOP,
                R.id.replyLayout,
                ConstraintSet.TOP
            )
            landScapeMenuConstraintSet.s(
                R.id.clarityLayout,
                ConstraintSet.BOTTOM,
                R.id.replyLayout,
                ConstraintSet.BOTTOM
            )

        }

        // Only Y0510 shows the direction pad; for other types it keeps its layout visibility.
        if (viewModel.deviceType == DeviceType.Y0510) {
            binding.directionLayout.visibility = View.VISIBLE
        }

        // hide some button in playerView.
        playerView.controlView.audioBtn.visibility = View.GONE
        playerView.controlView.lightBtn.visibility = View.GONE
        playerView.controlView.resolutionBtn.visibility = View.GONE

        // player view events.
        playerView.apply {
            // toggle audio
            binding.volumeBtn.setOnClickListener {
                toggleAudio()
                resetMenuShow()
            }
            // toggle light
            binding.lightBtn.setOnClickListener { openLight() }
            // change resolution
            binding.clarityBtn.setOnClickListener { showVideoResolutionPicker() }
            // retry
            stateView.retryBtn.setOnClickListener { player.startLive() }
            // Back and fullscreen both call toggleFullscreen, so in landscape the back button
            // returns to portrait instead of leaving the screen.
            controlView.backBtn.setOnClickListener { toggleFullscreen() }
            controlView.fullscreenBtn.setOnClickListener { toggleFullscreen() }
            controlView.recordBtn.setOnClickListener { toggleRecord() }
            controlView.snapshotBtn.setOnClickListener { snapshot() }
            controlView.speakBtn.setOnClickListener { toggleTalkback() }
            controlView.replyBtn.setOnClickListener { showQuickReplyPicker() }
            controlView.toneBtn.setOnClickListener { showTonePicker() }
            // In landscape the fragment menu and direction pad show and hide together with the
            // control overlay; in portrait the listener changes nothing.
            controlView.setVisibilityListner { visibility ->
                if (DeviceOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.menuLayout.visibility = visibility
                    binding.directionLayout.visibility = visibility
                }
            }
            setOnClickText {
                // The clicked text is matched against the resolved settings string, so only that
                // text opens settings and any other text is ignored.
                if (it == StringResolver.getString(R.string.liveview_device_settings)) {
                    val id = viewModel.deviceId
                    val device = DeviceRepository.findDevice(id)
                    // A device that is missing from the repository or not owned gets only the tips
                    // dialog. Otherwise FragmentContainerActivity is opened for
                    // CameraSwitchSettingFragment, with the device id passed in a bundle under
                    // "device_id".
                    if (device == null || !device.isOwned) {
                        val activity = requireContext()
                        DialogHelper.showDialog(
                            activity,
                            message = getString(R.string.dialog_off_sleep_mode_tips),
                            positiveText = getString(R.string.dialog_action_ok)
                        )
                    } else {
                        val activity = requireContext()
                        val bundle = Bundle()
                        bundle.putString("device_id", id)
                        val intent = Intent(
                            activity,
                            FragmentContainerActivity::class.java
                        ).putExtra(
                            "fragment_class",
                            CameraSwitchSettingFragment::class.java.name
                        ).putExtra(
                            "arguments",
                            bundle
                        )
                        activity.startActivity(intent)
                    }
                }
            }
        }

        // menu events.
        binding.recordBtn.setOnClickListener { toggleRecord(); resetMenuShow() }
        // Same effect as snapshot(), and it also restarts the overlay's auto-hide in landscape.
        binding.snapshotBtn.setOnClickListener { player.takeSnapshot(); resetMenuShow(); }
        binding.speakBtn.setOnClickListener { toggleTalkback(); resetMenuShow() }
        binding.replyBtn.setOnClickListener { showQuickReplyPicker() }
        binding.toneBtn.setOnClickListener { showTonePicker() }

        // direction buttons: click steps, long press moves until released.
        binding.upBtn.setOnClickListener { viewModel.ptzStep(1); resetMenuShow() }
        binding.downBtn.setOnClickListener { viewModel.ptzStep(2); resetMenuShow(); }
        binding.leftBtn.setOnClickListener { viewModel.ptzStep(3); resetMenuShow(); }
        binding.rightBtn.setOnClickListener { viewModel.ptzStep(4); resetMenuShow() }
        binding.upBtn.apply {
            // Returning true consumes the long click, so releasing after a long press does not
            // also send a single step.
            setOnLongClickListener { viewModel.ptzStartMove(1); resetMenuShow(); true }
            // Returning false leaves the touch to the view's own click and long-click handling.
            // ptzStopMove is sent on every release or cancel, so a short tap sends ptzStep(1) and
            // also a stop.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    viewModel.ptzStopMove(); resetMenuShow()
                }
                false
            }
        }
        binding.downBtn.apply {
            setOnLongClickListener { viewModel.ptzStartMove(2); resetMenuShow(); true }
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    viewModel.ptzStopMove(); resetMenuShow()
                }
                false
            }
        }
        binding.leftBtn.apply {
            setOnLongClickListener { viewModel.ptzStartMove(3); resetMenuShow(); true }
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    viewModel.ptzStopMove(); resetMenuShow()
                }
                false
            }
        }
        binding.rightBtn.apply {
            setOnLongClickListener { viewModel.ptzStartMove(4); resetMenuShow(); true }
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    viewModel.ptzStopMove(); resetMenuShow()
                }
                false
            }
        }
        binding.resetBtn.setOnClickListener { viewModel.ptzReset() }

        // isSelected records whether the menu is expanded. This button shows or hides only the
        // volume and clarity groups, while the slide-view handlers below go through
        // setMenuVisible, which also covers tone and, for Y0410, the light.
        binding.menuBtn.setOnClickListener {
            val isShowMenu = it.isSelected
            TransitionManager.a(binding.menuLayout)
            if (isShowMenu) {
                binding.volumeLayout.visibility = View.GONE
                binding.clarityLayout.visibility = View.GONE
            } else {
                binding.volumeLayout.visibility = View.VISIBLE
                binding.clarityLayout.visibility = View.VISIBLE
            }
            it.isSelected = !isShowMenu
        }
        // The slide view is visible only in landscape (onConfigurationChanged hides it in
        // portrait). Sliding right collapses the menu, sliding left expands it and a click toggles
        // it, and each path keeps menuBtn.isSelected matching what is shown.
        binding.leftRightSlideView.setOnSlideListener(object : LeftRightSlideView.OnSlideListener {
            override fun onSlideRight() {
                TransitionManager.a(binding.menuLayout)
                setMenuVisible(View.GONE)
                binding.menuBtn.isSelected = false
                resetMenuShow()
            }

            override fun onSlideLeft() {
                TransitionManager.a(binding.menuLayout)
                setMenuVisible(View.VISIBLE)
                binding.menuBtn.isSelected = true
                resetMenuShow()
            }

            override fun onClick() {
                val isShowMenu = binding.menuBtn.isSelected
                TransitionManager.a(binding.menuLayout)
                if (isShowMenu) {
                    setMenuVisible(View.GONE)
                } else {
                    setMenuVisible(View.VISIBLE)
                }
                binding.menuBtn.isSelected = !isShowMenu
                resetMenuShow()
            }
        })

        // set menu status.
        setMenuEnabled(false)

        // observe resolution.
        viewModel.videoResolution.h(viewLifecycleOwner) {
            // change resolution
            player.setResolution(it)
            // The clarity icon follows each resolution the block receives; onChangeVideoResolution
            // also sets it when the player reports a change.
            setVideoResolutionBtn(it.value)
        }

        // observe quick reply.
        viewModel.selectedQuickReply.h(viewLifecycleOwner) { sendQuickReply(it) }

        // observe tone change.
        viewModel.selectedTone.h(viewLifecycleOwner) {
            // The audio effect is applied to the player first; the icon is chosen by tone id and
            // the label shows the tone's name.
            player.setAudioEffect(it.toAudioEffect())
            setToneBtn(it.id)
            binding.toneTv.text = it.name
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Nothing happens when every permission was granted. After a denial, a permission that can
        // no longer be asked for leads to the AppSettingsDialog branch; otherwise the request is
        // made again. A user who keeps denying without choosing never-ask-again is therefore asked
        // again each time.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, PERMISSION_LIST.toList())) {
                AppSettingsDialog.Builder(this).b("").a().d()
            } else requestPermission()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // When the user comes back from the settings screen the check runs again, and
        // requestPermission does nothing if the permission is now granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Ask again after the user returned from the app settings screen.
            requestPermission()
        }
    }

    override fun onFinishLoading() {
        playerView.setState(LivePlayerView.State.PLAYING)
        // Menu actions become usable only once frames are playing.
        setMenuEnabled(true)
    }

    override fun onStartLoading() {
        playerView.setState(LivePlayerView.State.LOADING)
    }

    override fun onPlayFailed(error: Throwable) {
        // Only P2PException carries a code for the state view; any other error just shows the
        // FAILED state.
        if (error is P2PException) {
            playerView.setErrorCode(error.code)
        }
        playerView.setState(LivePlayerView.State.FAILED)
        setMenuEnabled(false)
    }

    override fun onThumbnail() {
        val id = viewModel.deviceId
        // Other screens holding this device's thumbnail are notified by device id only; nothing is
        // passed to them directly.
        DeviceBoundStore.thumbnailNotifier().notifyUpdated(id)
    }

    override fun onInternetSpeed(speed: String) {
        // The player's speed text gets "/s" added, so "120KB" is shown as "120KB/s".
        binding.internetSpeedTv.text = "$speed/s"
    }

    override fun onResume() {
        super.onResume()
        // try to start play.
        player.startLive()
    }

    override fun onPause() {
        super.onPause()
        // stop playing.
        player.disconnect()
        // stop recording.
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }
    }

    override fun onChangeVideoResolution(resolution: VideoResolution) {
        playerView.controlView.resolutionBtn.text = resolution.toString()
        // change
        when (resolution.value) {
            -1 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_null)
            0 -> setVideoResolutionBtn(0)
            1 -> setVideoResolutionBtn(1)
            2 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_auto)
            3 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_720)
            4 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_1080)
            5 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_2k)
        }
        // update `resolution` in `viewModel`
        if (viewModel.videoResolution.e() == null) {
            viewModel.videoResolution.n(resolution)
        }
        viewModel.saveVideoResolution(resolution.value)
    }

    override fun onSnapshot() {
        showMessage(context, getString(R.string.liveview_img_save))
    }

    override fun onSnapshotFailed(error: Throwable) {
        showMessage(context, getString(R.string.liveview_img_cannot_save))
        ErrorReporter.report("LiveSnapshotFailed", error)
    }

    override fun onFinishRecording() {
        showMessage(context, getString(R.string.liveview_video_save))
    }

    override fun onRecordFailed(error: Throwable) {
        // The player error code -30002 gets the too-short message; every other failure gets the
        // generic one, and all failures are reported.
        if (error is WkPlayerException && error.code == -30002) {
            showMessage(context, getString(R.string.liveview_video_too_short))
        } else showMessage(context, getString(R.string.liveview_video_cannot_save))
        ErrorReporter.report("RecordVideoFailed", error)
    }

    /**
     * Both talkback buttons are re-enabled here after toggleTalkback disabled them, and they are
     * marked selected, which toggleTalkback reads as talkback being open.
     */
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
        // Selection is left as it was, so the next tap tries to open talkback again. P2P codes 34
        // and 3 show the occupied message; other errors go to showError.
        if (error is P2PException && (error.code == 34 || error.code == 3)) {
            showMessage(context, getString(R.string.liveview_audio_occupied))
        } else showError(context, error)
        ErrorReporter.report("LiveOpenTalkbackFailed", error)
    }

    /**
     * Clearing the selection makes the next tap in toggleTalkback open talkback again.
     */
    override fun onCloseTalkBack() {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakBtn.isSelected = false
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakBtn.isSelected = false
        binding.speakTv.isEnabled = true
    }

    override fun onSendAudioFile() {
        // Closes the dialog that sendQuickReply opened once the player reports the file as sent.
        loadingDialog?.dismiss()
    }

    override fun onSendAudioFileFailed(error: Throwable) {
        loadingDialog?.dismiss()
        showError(context, error)
        ErrorReporter.report("LiveSendAudioFileFailed", error)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The fullscreen window flag follows the orientation and is set before the super call and
        // before the layout changes below.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onConfigurationChanged(newConfig)
        // portrait
        when (newConfig.orientation) {
            // The portrait pair of constraint sets is used and the title bar is shown again.
            Configuration.ORIENTATION_PORTRAIT -> {
                portraitConstraintSet.i(binding.root)
                portraitMenuConstraintSet.i(binding.menuLayout)
                TitleUtils.findTitleBar(this)?.visibility = View.VISIBLE

                // control menu margins, set in landscape, back to none
                val playerViewParent = binding.playerView.livePlayerControlView.livePlayerControlMenuView
                val layoutParams = playerViewParent
                    .layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginEnd = 0
                layoutParams.marginStart = 0
                playerViewParent.layoutParams =
                    layoutParams

                binding.menuLayout.setPadding(
                    0,
                    0,
                    0,
                    resources.getDimensionPixelOffset(R.dimen.dp_20)
                )
                binding.menuLayout.setBackgroundResource(R.drawable.shape_round_corner_ffffff_2)
                binding.leftRightSlideView.visibility = View.GONE
                binding.directionLayout.setBackgroundResource(R.drawable.shape_circle_line_ffffff)
                // Each rotation leaves the menu collapsed. In portrait the visibility of the
                // groups is left as it was, while landscape hides tone, volume, light and clarity
                // explicitly.
                binding.menuBtn.isSelected = false
                binding.menuBtn.setImageResource(R.drawable.selector_live_menu_open_510)
                // Portrait uses the _510 drawables and text colours; the landscape branch uses the
                // plain ones.
                val whiteColor = ColorStateList.createFromXml(
                    resources,
                    resources.getXml(R.drawable.selector_white_text_color_510)
                )
                binding.recordBtn.setImageResource(R.drawable.selector_live_record_510)
                binding.recordTv.setTextColor(whiteColor)
                binding.snapshotBtn.setImageResource(R.drawable.selector_live_snapshot_510)
                binding.snapshotTv.setTextColor(whiteColor)
                binding.speakBtn.setImageResource(R.drawable.selector_live_speak_510)
                binding.speakTv.setTextColor(whiteColor)
                binding.replyBtn.setImageResource(R.drawable.selector_live_reply_510)
                binding.replyTv.setTextColor(whiteColor)
                binding.toneBtn.setImageResource(R.drawable.selector_live_tone_original_510)
                binding.toneTv.setTextColor(whiteColor)
                binding.volumeBtn.setImageResource(R.drawable.selector_live_volume_510)
                binding.volumeTv.setTextColor(whiteColor)

                binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_sd_510)
                binding.clarityTv.setTextColor(whiteColor)

                (activity as? FragmentActivity)?.let { e_2.g(it, true) }
            }
            // landscape
            Configuration.ORIENTATION_LANDSCAPE -> {
                // The landscape pair of constraint sets is used and the title bar is hidden.
                landScapeConstraintSet.i(binding.root)
                landScapeMenuConstraintSet.i(binding.menuLayout)
                TitleUtils.findTitleBar(this)?.visibility = View.GONE

                // control menu margins
                val playerViewParent = binding.playerView.livePlayerControlView.livePlayerControlMenuView
                val layoutParams = playerViewParent
                    .layoutParams as ConstraintLayout.LayoutParams
                // Both side margins use the f_2.b(180f) result and are cleared again by the
                // portrait branch.
                layoutParams.marginEnd = f_2.b(180f)
                layoutParams.marginStart = f_2.b(180f)
                playerViewParent.layoutParams =
                    layoutParams

                binding.menuLayout.setPadding(
                    0, 0, resources.getDimensionPixelOffset(R.dimen.dp_25), 0
                )
                binding.menuLayout.setBackgroundResource(R.drawable.shape_round_corner_a6000000)
                binding.leftRightSlideView.visibility = View.VISIBLE
                binding.menuBtn.isSelected = false
                binding.menuBtn.setImageResource(R.drawable.selector_live_menu_open)
                val whiteColor = ColorStateList.createFromXml(
                    resources,
                    resources.getXml(R.drawable.selector_white_text_color)
                )
                binding.recordBtn.setImageResource(R.drawable.selector_live_record)
                binding.recordTv.setTextColor(whiteColor)
                binding.snapshotBtn.setImageResource(R.drawable.selector_live_snapshot)
                binding.snapshotTv.setTextColor(whiteColor)
                binding.speakBtn.setImageResource(R.drawable.selector_live_speak)
                binding.speakTv.setTextColor(whiteColor)
                binding.replyBtn.setImageResource(R.drawable.selector_live_reply)
                binding.replyTv.setTextColor(whiteColor)
                binding.toneBtn.setImageResource(R.drawable.selector_live_tone_original)
                binding.toneTv.setTextColor(whiteColor)
                binding.volumeBtn.setImageResource(R.drawable.selector_live_volume)
                binding.volumeTv.setTextColor(whiteColor)

                binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_sd)
                binding.clarityTv.setTextColor(whiteColor)

                // Hiding these four groups matches the collapsed menuBtn state set just above.
                binding.toneLayout.visibility = View.GONE
                binding.volumeLayout.visibility = View.GONE
                binding.lightLayout.visibility = View.GONE
                binding.clarityLayout.visibility = View.GONE
                binding.directionLayout.setBackgroundResource(R.drawable.background_round_b1b1b1)
                (activity as? FragmentActivity)?.let { e_2.g(it, false) }
            }
        }
        // update tone button.
        setToneBtn(player.audioEffect.ordinal)

        // update resolution button.
        setVideoResolutionBtn(player.videoResolution.value)
    }

    /**
     * Refreshes the stored info of the repository device. A missing device or missing p2p skips
     * the fetch; the result is written on the main thread, errors are ignored, and the
     * subscription is added to mDisposables.
     */
    private fun updateDeviceInfo() {
        DeviceRepository
            .findDevice(viewModel.deviceId)
            ?.run {
                p2p
                    ?.fetchDeviceInfo()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.applyDefaults()
                    ?.subscribe({ deviceInfo ->
                        this.info = deviceInfo
                    }, {})
                    ?.addTo(mDisposables)
            }
    }

    /**
     * The button is disabled while the request runs. Its selected state flips only on success, and
     * on failure the error text is shown as a toast; both paths enable the button again.
     */
    private fun openLight() {
        val isOpen = binding.lightBtn.isSelected
        binding.lightBtn.isEnabled = false
        viewModel.switchLight(
            !isOpen,
            {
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
     * The button's selected state is the only record of whether audio is on, and after each toggle
     * it equals the value sent to the player.
     */
    private fun toggleAudio() {
        val isSelected = binding.volumeBtn.isSelected
        binding.volumeBtn.isSelected = !isSelected
        player.setAudioEnabled(!isSelected)
    }

    private fun toggleFullscreen() {
        // Only an orientation is requested here; the restyling happens in onConfigurationChanged.
        if (DeviceOrientation.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // portrait -> landscape
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            // landscape -> portrait
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    private fun showTonePicker() {
        TonePicker.show(parentFragmentManager)
    }

    private fun showQuickReplyPicker() {
        QuickReplyPicker.show(parentFragmentManager)
    }

    private fun showVideoResolutionPicker() {
        // stop record.
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }
        // show picker
        VideoResolutionPicker.show(parentFragmentManager)
    }

    /**
     * Timer state for recording. currentTime counts elapsed seconds and is reset to 0 when
     * recording stops.
     */
    private var recordTimeDisposable: Disposable? = null
    private var currentTime = 0

    /**
     * Starting subscribes to a one-second interval on the main thread; each tick adds one second
     * and shows it, so after 65 ticks TimeFormatter receives 65. Stopping hides the layout,
     * disposes the subscription and resets both the count and the text.
     */
    private fun recordTime(isRecording: Boolean) {
        if (isRecording) {
            recordTimeDisposable = Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    currentTime++
                    binding.recordTimeTv.text =
                        TimeFormatter.formatDuration(currentTime)
                }
            binding.recordTimeLayout.visibility = View.VISIBLE
        } else {
            binding.recordTimeLayout.visibility = View.GONE
            recordTimeDisposable?.dispose()
            recordTimeDisposable = null
            currentTime = 0
            binding.recordTimeTv.text = "00:00:00"
        }
    }

    /**
     * The overlay's record button is the record of the state, and the menu button copies it.
     * Player and timer get the new state, so a first tap starts recording and the timer at zero.
     */
    private fun toggleRecord() {
        val isRecording = playerView.controlView.recordBtn.isSelected
        playerView.controlView.recordBtn.isSelected = !isRecording
        binding.recordBtn.isSelected = !isRecording
        if (isRecording) player.stopRecording() else player.startRecording()
        recordTime(!isRecording)
    }

    private fun setMenuVisible(visibility: Int) {
        binding.toneLayout.visibility = visibility
        binding.volumeLayout.visibility = visibility
        binding.clarityLayout.visibility = visibility
        // The light group is shown only for Y0410, so only that type includes it when the menu is
        // shown or hidden.
        if (viewModel.deviceType == DeviceType.Y0410) {
            binding.lightLayout.visibility = visibility
        }
    }

    /**
     * In landscape, menu actions restart the overlay's auto-hide countdown. Because the visibility
     * listener ties the menu to the overlay, this keeps the menu on screen while it is being used.
     */
    private fun resetMenuShow() {
        if (DeviceOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.controlView.resetAutoHide()
        }
    }

    /**
     * Sets the same state on all sixteen menu buttons and labels. The menu button and the
     * direction pad are not in the list, so they stay usable while playback is not running.
     */
    private fun setMenuEnabled(enabled: Boolean) {
        val enabledArr = arrayOf(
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
            binding.clarityBtn,
            binding.clarityTv
        )
        for (item in enabledArr) {
            item.isEnabled = enabled
        }
    }

    private fun toggleTalkback() {
        // Without the microphone permission the tap only asks for it and returns; the user must
        // tap again after granting.
        val activity = (requireContext())
        if (!EasyPermissions.hasPermissions(activity, *PERMISSION_LIST)) {
            requestPermission(); return
        }
        if (playerView.controlView.speakBtn.isSelected) {
            // close audio.
            player.closeTalkback()
        } else {
            // All four talkback views are disabled until onOpenTalkBack or onOpenTalkBackFailed
            // re-enables them, so repeated taps cannot start a second open.
            playerView.controlView.speakBtn.isEnabled = false
            playerView.controlView.speakTv.isEnabled = false
            binding.speakBtn.isEnabled = false
            binding.speakTv.isEnabled = false
            player.enableRealtimeTalkback()
        }
    }

    private fun requestPermission() {
        // Returns silently when the fragment has no context, and asks only for permissions that
        // are not yet granted.
        val activity = context ?: return
        if (!EasyPermissions.hasPermissions(activity, *PERMISSION_LIST)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.liveview_permission_tips),
                3,
                *PERMISSION_LIST
            )
        }
    }

    // <editor-fold desc="pick quick reply">

    private var loadingDialog: MaterialDialog? = null

    /**
     * The first callback shows the loading dialog. On success the file goes to the player and
     * onSendAudioFile dismisses the dialog; on failure it is dismissed here first.
     */
    private fun sendQuickReply(quickReply: QuickReply) {
        viewModel.prepareQuickReply(quickReply, {
            loadingDialog = HudDialogFactory.showLoading(requireContext())
        }, { result ->
            result.fold(
                { player.setTalkbackFile(quickReply.cacheUrl) },
                {
                    loadingDialog?.dismiss()
                    onSendAudioFileFailed(it)
                })
        })
    }

    // </editor-fold>

    private fun setVideoResolutionBtn(value: Int) {
        // Only 0 and 1 have orientation variants: 0 shows clarity_hd in landscape and
        // clarity_hd_510 in portrait. The other values use the same icon in both orientations, and
        // unknown values leave the icon unchanged.
        when (value) {
            -1 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_null)
            0 -> {
                if (DeviceOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_hd)
                } else {
                    binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_hd_510)
                }
            }
            1 -> {
                if (DeviceOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_sd)
                } else {
                    binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_sd_510)
                }
            }
            2 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_auto)
            3 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_720)
            4 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_1080)
            5 -> binding.clarityBtn.setImageResource(R.drawable.selector_live_clarity_2k)
        }
    }

    private fun setToneBtn(selected: Int) {
        // Landscape uses the plain tone icons and portrait the _510 ones; ids outside 0..3 leave
        // the current icon in place.
        if (DeviceOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            when (selected) {
                0 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_original)
                1 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_male)
                2 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_female)
                3 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_neutral)
            }
        } else {
            when (selected) {
                0 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_original_510)
                1 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_male_510)
                2 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_female_510)
                3 -> binding.toneBtn.setImageResource(R.drawable.selector_live_tone_neutral_510)
            }
        }

    }

    companion object {
        const val TAG = "LiveFragment"
        /**
         * Only RECORD_AUDIO is required. It gates talkback, and it is the list checked for
         * permanent denial after a request.
         */
        private val PERMISSION_LIST = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
    }
}
