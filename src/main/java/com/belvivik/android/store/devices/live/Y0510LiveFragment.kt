/*
 * Runs a live-view screen for one camera device and routes a LivePlayer's callbacks into the
 * views. The player is connected in onCreate, bound to the render view in onViewCreated, started
 * on resume, stopped on pause and released on destroy. The shared LiveViewModel carries the chosen
 * resolution, quick replies and tone back into the player through LiveData observed in
 * onViewCreated. Orientation changes swap two ConstraintSets cloned from the portrait and
 * landscape layouts and regrid the menu between 5 and 10 columns. Recording state lives in the
 * selected flag of the overlay record button, mirrored on the menu record button, with a
 * one-second clock showing elapsed time.
 */
package com.belvivik.android.store.devices.live

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SizeUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.SleepModeSettingFragment
import com.belvivik.android.store.devices.settings.TemperatureConverter
import com.belvivik.android.store.model.LiveType
import com.belvivik.android.store.model.bean.QuickReply
import com.belvivik.android.store.model.bean.Tone
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.player.LivePlayerView
import com.belvivik.android.store.player.bindPlayer
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.LoadingDialogs
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.getNavigationBar
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.media.player.StreamPlayerException
import com.belvivik.p2p.P2PException
import app.ui.binding.LiveLayoutBinding
import app.ui.binding.LivePlayerBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Player callbacks touch binding, which exists only between onCreateView and onDestroyView, and
 * playerView, whose render view is bound to the player in onViewCreated.
 */
class Y0510LiveFragment : BaseFragment(), LivePlayer.LivePlayerListener {

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for LiveViewModel
     * this way gets this same instance and its LiveData.
     */
    private val viewModel by activityViewModels<LiveViewModel>()

    /**
     * Built on first access, which is the connect call in onCreate when the view model is
     * initialized. This fragment is passed as the listener, so every callback below arrives here.
     */
    private val player by lazy {
        LivePlayer(
            viewModel.deviceId,
            viewModel.deviceType,
            viewModel.connectParams,
            context,
            this
        )
    }

    /**
     * Reads through binding, so it is only usable between onCreateView and onDestroyView.
     */
    private val playerView get() = binding.playerView.root

    private var _binding: LiveLayoutBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView nulls the
     * backing field.
     */
    private val binding get() = _binding!!

    /**
     * Subscription for the recording clock; recordTime creates it and clears it back to null on
     * stop.
     */
    private var recordTimeDisposable: Disposable? = null
    /**
     * Seconds elapsed in the current recording; it grows by one per tick and resets to 0 when
     * recording stops.
     */
    private var currentTime: Int = 0
    /**
     * Subscription for the temperature and humidity polling started in onFinishLoading.
     */
    private var timeDisposable: Disposable? = null
    /**
     * Filled by clone in onViewCreated and applied in onConfigurationChanged;
     * landScapeConstraintSet is handled the same way.
     */
    private val portraitConstraintSet = ConstraintSet()
    private val landScapeConstraintSet = ConstraintSet()
    /**
     * Created when a quick reply starts preparing and dismissed by either send-audio callback or
     * by a failed prepare.
     */
    private var loadingDialog: MaterialDialog? = null

    override fun onStartLoading(player: LivePlayer) {
        playerView.setState(LivePlayerView.State.LOADING)
    }

    /**
     * Reached once the stream plays: the menu becomes usable, and on 530-series devices climate
     * polling starts.
     */
    override fun onFinishLoading(player: LivePlayer) {
        playerView.setState(LivePlayerView.State.PLAYING)
        setMenuEnabled(true)

        // 获取温度湿度信息
        if (viewModel.deviceType.is530Series()) {
            // interval(0, 5) emits at once and then every 5 seconds; each tick opens a new
            // P2PSession and turns its temperature read into an observable that flatMap merges
            // into one stream.
            val observable = Observable.interval(0, 5, TimeUnit.SECONDS).flatMap {
                P2PSession.create(viewModel.deviceType, viewModel.connectParams).readTemperature().toObservable()
            }.observeOn(AndroidSchedulers.mainThread())

            // Disposing first means a second loading finish replaces the poller instead of adding
            // another one.
            timeDisposable?.dispose()
            timeDisposable = observable.subscribe({
                // A reading with both values 0 is dropped, so the last shown text stays on screen.
                if (it.humidity == 0 && it.temperature == 0) return@subscribe
                // While recording, the readings are hidden instead of drawn.
                if (playerView.controlView.recordBtn.isSelected) {
                    binding.temperatureTv.visibility = View.GONE
                    binding.humidityTv.visibility = View.GONE
                    return@subscribe
                }

                binding.temperatureTv.visibility = View.VISIBLE
                binding.humidityTv.visibility = View.VISIBLE

                // The unit is stored per device under a key that includes the device id, and the
                // Celsius unit string is the default.
                val unit = SPStaticUtils.getString(
                    "temperature_unit_${viewModel.deviceId}",
                    getString(StringResources.celsius_unit)
                )
                // A Celsius reading is shown as received; any other stored unit converts it first.
                // With a Celsius unit, a reading of 25 shows as 25 followed by the unit.
                binding.temperatureTv.text = if (unit == getString(StringResources.celsius_unit)) {
                    "${it.temperature}${unit}"
                } else {
                    "${TemperatureConverter.toFahrenheit(it.temperature)}${unit}"
                }
                // The humidity value is inserted into the liveview_humidity format string.
                binding.humidityTv.text = String.format(getString(StringResources.liveview_humidity), it.humidity)
            }, { })
        }
    }

    override fun onFinishRecording(player: LivePlayer) {
        showToast(context, getString(StringResources.liveview_video_save))
    }

    override fun onRecordFailed(player: LivePlayer, error: Throwable) {
        // Only a StreamPlayerException with code -30002 gets the too-short message; every other
        // failure gets the cannot-save message.
        if (error is StreamPlayerException && error.code == -30002) {
            showToast(context, getString(StringResources.liveview_video_too_short))
        } else {
            showToast(context, getString(StringResources.liveview_video_cannot_save))
        }
    }

    override fun onSnapshot(player: LivePlayer) {
        showToast(context, getString(StringResources.liveview_img_save))
    }

    override fun onSnapshotFailed(player: LivePlayer, error: Throwable) {
        showToast(context, getString(StringResources.liveview_img_cannot_save))
    }

    @SuppressLint("SetTextI18n")
    override fun onInternetSpeed(player: LivePlayer, speed: String) {
        // The player supplies the speed text, and a per-second suffix is added here.
        binding.internetSpeedTv.text = "$speed/s"
    }

    /**
     * An error code is shown only for P2PException; the failed state and the disabled menu apply
     * to every error.
     */
    override fun onPlayFailed(player: LivePlayer, error: Throwable) {
        if (error is P2PException) {
            playerView.setErrorCode(error.code)
        }
        playerView.setState(LivePlayerView.State.FAILED)
        setMenuEnabled(false)

        // An active recording is ended through toggleRecord so the buttons and the clock reset
        // together.
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }
    }

    /**
     * The overlay speak button and the menu speak button are kept identical; toggleTalkback
     * disabled both while the open was pending.
     */
    override fun onOpenTalkBack(player: LivePlayer) {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakBtn.isSelected = true
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakBtn.isSelected = true
        binding.speakTv.isEnabled = true
    }

    /**
     * Both speak buttons are re-enabled but left unselected, so the next tap tries to open
     * talkback again.
     */
    override fun onOpenTalkBackFailed(player: LivePlayer, error: Throwable) {
        playerView.controlView.speakBtn.isEnabled = true
        playerView.controlView.speakTv.isEnabled = true
        binding.speakBtn.isEnabled = true
        binding.speakTv.isEnabled = true

        // P2P codes 34 and 3 get the audio-occupied message; every other error goes through
        // showErrorToast.
        if (error is P2PException && (error.code == 34 || error.code == 3)) {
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

    /**
     * Value 0 shows the HD icon, 1 the SD icon, and anything else the no-clarity icon.
     */
    override fun onChangeVideoResolution(player: LivePlayer, value: Int) {
        when (value) {
            0 -> {
                binding.clarityBtn.setImageResource(DrawableIds.selector_live_clarity_hd)
            }
            1 -> {
                binding.clarityBtn.setImageResource(DrawableIds.selector_live_clarity_sd)
            }
            else -> {
                binding.clarityBtn.setImageResource(DrawableIds.selector_live_clarity_null)
            }
        }

        // The LiveData is seeded only while empty. Setting it also fires the observer in
        // onViewCreated, which pushes the same value back to the player.
        if (viewModel.deviceStateLiveData.value == null) {
            viewModel.deviceStateLiveData.value = value
        }
        viewModel.updateVideoResolution(value)
    }

    override fun onSendAudioFile(player: LivePlayer) {
        loadingDialog?.dismiss()
    }

    override fun onSendAudioFileFailed(player: LivePlayer, error: Throwable) {
        loadingDialog?.dismiss()
        showErrorToast(context, error)
    }

    /**
     * Publishes this device's id through the shared changedDeviceSn holder when a thumbnail is
     * reported.
     */
    override fun onThumbnail(player: LivePlayer) {
        StoreViewModelHolder.changedDeviceSn.value = viewModel.deviceId
    }

    /**
     * Nothing happens when every permission is granted. After a denial, a permanent denial opens
     * the app settings dialog, and any other denial asks again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(
                    this,
                    PERMISSION_LIST.toList()
                )
            ) {
                AppSettingsDialog.Builder(this)
                    .setRationale("")
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        }
    }

    /**
     * requestPermission checks again on return, so it does nothing if the user granted the
     * permission in settings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    /**
     * When the view model is not initialized, the fragment neither connects the player nor records
     * itself as the live device.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!viewModel.isInitialized) return
        // A process-wide marker of the device being viewed; onDestroy sets it back to null.
        DeviceManager.liveDeviceId = viewModel.deviceId
        player.connect()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = LiveLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The render view is bound only for LiveType.LIVE; other types leave it unbound.
        if (viewModel.type == LiveType.LIVE) {
            playerView.renderView.bindPlayer(player)
        }
        playerView.controlView.backBtn.visibility = View.GONE
        playerView.controlView.fullscreenBtn.visibility = View.GONE

        binding.liveTitleTv.text = viewModel.deviceName

        // The placeholder is sized to the status bar height. The cast requires a ConstraintLayout
        // parent and throws otherwise.
        binding.livePlayerControlPlaceholder.layoutParams =
            binding.livePlayerControlPlaceholder.layoutParams.apply {
                this as ConstraintLayout.LayoutParams
                height = BarUtils.getStatusBarHeight()
            }

        // Create ConstraintSet
        portraitConstraintSet.clone(context, LayoutResources.fragment_live_y0510)
        // The ratio is written into the portrait set so that applying it on a return to portrait
        // keeps the device's video ratio; the landscape set uses whatever its layout defines.
        portraitConstraintSet.setDimensionRatio(ViewIds.player_view, viewModel.deviceType.videoDimensionRatio)
        landScapeConstraintSet.clone(context, LayoutResources.fragment_live_y0510_landscape)
        (playerView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
            viewModel.deviceType.videoDimensionRatio
        // Setting the same params object again makes the view re-layout with the changed
        // dimensionRatio.
        playerView.layoutParams = playerView.layoutParams

        // Posted so the content size is applied after the view has been attached and measured.
        playerView.post {
            playerView.renderView.setContentSize(
                viewModel.deviceType.videoWidth,
                viewModel.deviceType.videoHeight
            )
        }

        // The light and alarm cells are removed from the menu grid on this screen before the grid
        // is regridded.
        binding.horizontalLayout.removeView(binding.lightLayout)
        binding.horizontalLayout.removeView(binding.alarmLayout)

        binding.volumeBtn.setOnClickListener {
            toggleAudio()
            resetMenuShow()
        }
        binding.lightBtn.setOnClickListener { openLight() }
        binding.clarityBtn.setOnClickListener { showVideoResolutionPicker() }
        // Retry simply starts the player again and relies on the player callbacks to update the
        // state view.
        playerView.stateView.retryBtn.setOnClickListener { retry() }

        // The overlay back button is only made visible in landscape, where it leaves fullscreen.
        playerView.controlView.backBtn.setOnClickListener { toggleFullscreen() }
        // In portrait the title bar's back button leaves the screen; in landscape it only returns
        // to portrait.
        binding.liveBackBtn.setOnClickListener {
            if (ScreenUtils.orientation == Configuration.ORIENTATION_PORTRAIT) {
                navBack()
            } else {
                toggleFullscreen()
            }
        }
        binding.liveFullscreenBtn.setOnClickListener { toggleFullscreen() }

        playerView.controlView.recordBtn.setOnClickListener { toggleRecord() }
        playerView.controlView.snapshotBtn.setOnClickListener { snapshot() }
        playerView.controlView.speakBtn.setOnClickListener { toggleTalkback() }
        playerView.controlView.replyBtn.setOnClickListener { showQuickReplyPicker() }
        playerView.controlView.toneBtn.setOnClickListener { showTonePicker() }
        // Only in landscape do the menu, direction pad and overlay back button follow the
        // overlay's auto-hide; the speed readout takes the opposite visibility.
        playerView.controlView.setVisibilityListner {
            if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.menuView.visibility = it
                binding.directionalControlLayout.visibility = it
                playerView.controlView.backBtn.visibility = it
                binding.speedLayout.visibility = if (it == View.GONE) View.VISIBLE else View.GONE
            }
        }
        // Only the device-settings text acts. An owned device opens the sleep mode settings inside
        // FragmentContainerActivity, with the fragment class name and a bundle holding the device
        // id as extras; otherwise a tip dialog is shown.
        playerView.setOnClickText { it ->
            if (it == getString(StringResources.liveview_device_settings)) {
                val device = DeviceManager.findDeviceBySn(viewModel.deviceId)
                if (device != null && device.isOwned) {
                    val context = requireContext()
                    val bundle = Bundle()
                    bundle.putString("device_id", viewModel.deviceId)
                    val intent = Intent(context, FragmentContainerActivity::class.java)
                        .putExtra("fragment_class", SleepModeSettingFragment::class.java.name)
                        .putExtra("arguments", bundle)
                    context.startActivity(intent)
                } else {
                    DialogUtils.createDialog(
                        requireContext(),
                        message = getString(StringResources.dialog_off_sleep_mode_tips),
                        negativeActionText = getString(StringResources.dialog_action_ok)
                    )
                }
            }
        }
        // The menu buttons also restart the overlay's auto-hide timer in landscape; reply and tone
        // do not.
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

        // Direction codes passed to the view model are 1 up, 2 down, 3 left and 4 right, for both
        // taps and long presses.
        binding.upBtn.setOnClickListener {
            viewModel.directionalControl(1)
            resetMenuShow()
        }
        binding.downBtn.setOnClickListener {
            viewModel.directionalControl(2)
            resetMenuShow()
        }
        binding.leftBtn.setOnClickListener {
            viewModel.directionalControl(3)
            resetMenuShow()
        }
        binding.rightBtn.setOnClickListener {
            viewModel.directionalControl(4)
            resetMenuShow()
        }

        // Returning true consumes the long press, so Android does not also deliver a click when
        // the finger lifts.
        binding.upBtn.setOnLongClickListener {
            viewModel.directionalControlLong(1)
            resetMenuShow()
            true
        }
        // Returning false lets the click and long-click handling continue. Down shows the
        // direction highlight; up restores the plain background and cancels any long move, even
        // after a short tap.
        binding.upBtn.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_landscape else DrawableIds.circle_control_bg
                    )
                    viewModel.cancelDirectionalControlLong()
                    resetMenuShow()
                }
                MotionEvent.ACTION_DOWN -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_top_landscape else DrawableIds.circle_control_top
                    )
                }
            }
            false
        }


        binding.downBtn.setOnLongClickListener {
            viewModel.directionalControlLong(2)
            resetMenuShow()
            true
        }
        binding.downBtn.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_landscape else DrawableIds.circle_control_bg
                    )
                    viewModel.cancelDirectionalControlLong()
                    resetMenuShow()
                }
                MotionEvent.ACTION_DOWN -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_down_landscape else DrawableIds.circle_control_down
                    )
                }
            }
            false
        }

        binding.leftBtn.setOnLongClickListener {
            viewModel.directionalControlLong(3)
            resetMenuShow()
            true
        }
        binding.leftBtn.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_landscape else DrawableIds.circle_control_bg
                    )
                    viewModel.cancelDirectionalControlLong()
                    resetMenuShow()
                }
                MotionEvent.ACTION_DOWN -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_left_landscape else DrawableIds.circle_control_left
                    )
                }
            }
            false
        }

        binding.rightBtn.setOnLongClickListener {
            viewModel.directionalControlLong(4)
            resetMenuShow()
            true
        }
        binding.rightBtn.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_landscape else DrawableIds.circle_control_bg
                    )
                    viewModel.cancelDirectionalControlLong()
                    resetMenuShow()
                }
                MotionEvent.ACTION_DOWN -> {
                    binding.directionalControlLayout.setBackgroundResource(
                        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            DrawableIds.circle_control_right_landscape else DrawableIds.circle_control_right
                    )

                }
            }
            false
        }

        binding.resetBtn.setOnClickListener {
            viewModel.resetDirectional()
        }

        // Devices without playback lose the playback cell, so its click listener can no longer be
        // reached.
        if (!viewModel.deviceType.isPlaybackSupported()) {
            binding.horizontalLayout.removeView(binding.playbackLayout)
        }
        binding.playbackLayout.setOnClickListener {
            PlaybackActivity.start(
                requireContext(),
                viewModel.deviceId,
                viewModel.deviceName,
                viewModel.deviceType,
                viewModel.connectParams
            )
        }

        // The menu stays disabled until onFinishLoading enables it.
        setMenuEnabled(false)

        // Each resolution value goes to the player, and the icon comes from the matching supported
        // resolution, falling back to the no-clarity icon.
        viewModel.deviceStateLiveData.observe(viewLifecycleOwner) {
            player.changeVideoResolution(it)
            binding.clarityBtn.setImageResource(viewModel.supportedVideoResolutions.firstOrNull { vr ->
                vr.value == it
            }?.icon ?: DrawableIds.selector_live_clarity_null)
        }
        // Each value from this LiveData is treated as a quick reply and sent as audio to the
        // device.
        viewModel.directionalLiveData.observe(viewLifecycleOwner) {
            sendQuickReply(it)
        }

        // Tone
        viewModel.closeAlertLiveData.value = Tone.original
        // The value is reset to the original tone just before observing, so each new view starts
        // with the original effect, icon and name.
        viewModel.closeAlertLiveData.observe(viewLifecycleOwner) {
            player.changeAudioEffect(it.toAudioEffect())
            setToneBtn(it.id)
            binding.toneTv.text = it.name
        }
    }

    /**
     * Covers 16 views; disabled ones are drawn at half alpha.
     */
    private fun setMenuEnabled(enabled: Boolean) {
        arrayOf(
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
        ).asList().forEach {
            it.isEnabled = enabled
            it.alpha = if (enabled) 1F else 0.5F
        }
    }

    /**
     * The fullscreen window flag is set or cleared before super runs, and then the layout is
     * rebuilt for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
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
                // Applying the set moves the views back to the portrait layout, including the
                // video ratio stored in onViewCreated.
                portraitConstraintSet.applyTo(binding.root)
                getNavigationBar()?.visibility = View.VISIBLE
                binding.directionalControlLayout.setBackgroundResource(DrawableIds.circle_control_bg)
                playerView.controlView.backBtn.visibility = View.GONE
                playerView.controlView.fullscreenBtn.visibility = View.GONE
                // Landscape's 180 dp menu insets go back to the layout's 0.
                val menuView = binding.playerView.livePlayerControl.livePlayerControlMenuView
                val viewLayoutParams = menuView.layoutParams as ConstraintLayout.LayoutParams
                viewLayoutParams.marginStart = 0
                viewLayoutParams.marginEnd = 0
                menuView.layoutParams = viewLayoutParams
                binding.recordTv.visibility = View.VISIBLE
                binding.snapshotTv.visibility = View.VISIBLE
                binding.speakTv.visibility = View.VISIBLE
                binding.replyTv.visibility = View.VISIBLE
                binding.toneTv.visibility = View.VISIBLE
                binding.volumeTv.visibility = View.VISIBLE
                binding.lightTv.visibility = View.VISIBLE
                binding.alarmTv.visibility = View.VISIBLE
                binding.clarityTv.visibility = View.VISIBLE
                binding.playbackTv.visibility = View.VISIBLE
                binding.speedLayout.visibility = View.VISIBLE

                // Portrait puts the menu cells in 5 columns that fill the width.
                adjustGridLayoutColumnCount(binding.horizontalLayout, 5)
                activity?.let { BarUtils.setStatusBarVisibility(it, true) }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Landscape hides the navigation bar and every menu label, shows the overlay back
                // button, and narrows the overlay menu with 180 dp margins on both sides.
                landScapeConstraintSet.applyTo(binding.root)
                getNavigationBar()?.visibility = View.GONE
                binding.directionalControlLayout.setBackgroundResource(DrawableIds.circle_control_landscape)
                playerView.controlView.backBtn.visibility = View.VISIBLE
                val backBtnLayoutParams = playerView.controlView.backBtn.layoutParams as ConstraintLayout.LayoutParams
                // The 32 dp margin is set only in landscape; it is not reset when going back to
                // portrait, where the back button is hidden.
                backBtnLayoutParams.marginStart = SizeUtils.dp2px(32F)
                playerView.controlView.backBtn.layoutParams = backBtnLayoutParams

                playerView.controlView.fullscreenBtn.visibility = View.GONE
                binding.recordTv.visibility = View.GONE
                binding.snapshotTv.visibility = View.GONE
                binding.speakTv.visibility = View.GONE
                binding.replyTv.visibility = View.GONE
                binding.toneTv.visibility = View.GONE
                binding.volumeTv.visibility = View.GONE
                binding.lightTv.visibility = View.GONE
                binding.alarmTv.visibility = View.GONE
                binding.clarityTv.visibility = View.GONE
                binding.playbackTv.visibility = View.GONE
                binding.speedLayout.visibility = View.GONE

                val menuView = binding.playerView.livePlayerControl.livePlayerControlMenuView
                val viewLayoutParams = menuView.layoutParams as ConstraintLayout.LayoutParams
                viewLayoutParams.marginStart = SizeUtils.dp2px(180F)
                viewLayoutParams.marginEnd = SizeUtils.dp2px(180F)
                menuView.layoutParams = viewLayoutParams

                // Landscape puts every cell in one row of 10 columns, at 70 dp per cell.
                adjustGridLayoutColumnCount(binding.horizontalLayout, 10)
                activity?.let { BarUtils.setStatusBarVisibility(it, false) }
            }
        }

        // Re-syncs the tone icon from the player's effect ordinal, which setToneBtn reads as a
        // tone id from 0 to 3.
        setToneBtn(player.currentAudioEffect().ordinal)
        binding.clarityBtn.setImageResource(viewModel.supportedVideoResolutions.firstOrNull { vr ->
            vr.value == player.currentVideoResolution()
        }?.icon ?: DrawableIds.selector_live_clarity_null)

        // The recording clock stays visible across rotation only while the menu record button is
        // selected.
        binding.recordTimeLayout.visibility = if (binding.recordBtn.isSelected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted so the player starts, and the content size is set, only after the view has been
        // laid out.
        playerView.post {
            player.start()
            playerView.renderView.setContentSize(
                viewModel.deviceType.videoWidth,
                viewModel.deviceType.videoHeight
            )
        }
    }

    /**
     * Pausing stops the stream and the polling and ends any recording; the light button is only
     * deselected here, and the device is not told.
     */
    override fun onPause() {
        super.onPause()
        player.stop()
        timeDisposable?.dispose()
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }

        binding.lightBtn.isSelected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
        recordTimeDisposable?.dispose()
        timeDisposable?.dispose()
        DeviceManager.liveDeviceId = null
    }

    /**
     * Polling is disposed before the binding is dropped because its subscriber writes to binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timeDisposable?.dispose()
        _binding = null
    }

    /**
     * Ids outside 0 to 3 leave the current icon unchanged.
     */
    private fun setToneBtn(toneId: Int) {
        when (toneId) {
            0 -> {
                binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_original)
            }
            1 -> {
                binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_male)
            }
            2 -> {
                binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_female)
            }
            3 -> {
                binding.toneBtn.setImageResource(DrawableIds.selector_live_tone_neutral)
            }
        }
    }

    /**
     * The grid is emptied by taking child 0 again and again, then refilled in order with new
     * params.
     */
    private fun adjustGridLayoutColumnCount(gridLayout: GridLayout, columnCount: Int) {
        val childCount = gridLayout.childCount
        val views = mutableListOf<View>()
        for (i in 0 until childCount) {
            // Index 0 is used on purpose: each removal shifts the remaining children down by one.
            val childView = gridLayout.getChildAt(0)
            gridLayout.removeView(childView)
            views.add(childView)
        }

        gridLayout.columnCount = columnCount
        // Only 5 and 10 change the width. For 5 the grid fills the parent; for 10 the width is the
        // child count times 70 dp, so 8 children give 560 dp in pixels.
        when (columnCount) {
            5 -> {
                gridLayout.layoutParams = gridLayout.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            10 -> {
                gridLayout.layoutParams = gridLayout.layoutParams.apply {
                    width = views.fold(0, { total, _ -> total + SizeUtils.dp2px(70F) })
                }
            }
        }

        // Each child gets width 0 and column weight 1, so the columns share the width evenly. With
        // 5 columns, index 6 lands in column 1 of row 1.
        views.forEachIndexed { index, view ->
            val layoutParams = GridLayout.LayoutParams()
            layoutParams.width = 0
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.columnSpec =
                GridLayout.spec(index % columnCount, 1f)
            layoutParams.rowSpec = GridLayout.spec(index / columnCount)

            gridLayout.addView(view, layoutParams)
        }
    }

    /**
     * Auto-hide is only restarted in landscape, where the overlay controls hide themselves.
     */
    private fun resetMenuShow() {
        if (ScreenUtils.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerView.controlView.resetAutoHide()
        }
    }

    private fun retry() {
        player.start()
    }

    private fun snapshot() {
        player.snapshot()
    }

    /**
     * The previous state is read from the overlay record button, and both record buttons flip
     * together. Starting a recording hides the climate readings, and the poller keeps them hidden
     * while recording.
     */
    private fun toggleRecord() {
        val selected = playerView.controlView.recordBtn.isSelected
        playerView.controlView.recordBtn.isSelected = !selected
        binding.recordBtn.isSelected = !selected
        if (selected) {
            player.stopRecording()
        } else {
            player.startRecording()
            binding.temperatureTv.visibility = View.GONE
            binding.humidityTv.visibility = View.GONE
        }
        recordTime(!selected)
    }

    /**
     * interval emits its first tick after one second, so the clock shows 1 second after one
     * second. Stopping disposes the timer, sets the count to 0 and shows a zero time.
     */
    private fun recordTime(isVisible: Boolean) {
        if (isVisible) {
            binding.recordTimeLayout.visibility = View.VISIBLE
            val observable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
            recordTimeDisposable = observable.subscribe {
                currentTime += 1
                binding.recordTimeTv.text = DateUtils.formatSeconds(currentTime)
            }
        } else {
            binding.recordTimeLayout.visibility = View.GONE
            recordTimeDisposable?.dispose()
            recordTimeDisposable = null
            currentTime = 0
            binding.recordTimeTv.text = "00:00:00"
        }
    }

    /**
     * The volume button's selected flag is the audio state sent to the player.
     */
    private fun toggleAudio() {
        val selected = binding.volumeBtn.isSelected
        binding.volumeBtn.isSelected = !selected
        player.setAudioEnabled(!selected)
    }

    /**
     * Without microphone permission the tap only asks for it. Opening disables both speak buttons
     * until onOpenTalkBack or onOpenTalkBackFailed re-enables them.
     */
    private fun toggleTalkback() {
        if (!EasyPermissions.hasPermissions(
                requireContext(),
                *PERMISSION_LIST
            )
        ) {
            requestPermission()
            return
        }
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

    /**
     * Only the orientation is requested here; the layout changes happen in onConfigurationChanged.
     */
    private fun toggleFullscreen() {
        activity?.requestedOrientation = when (ScreenUtils.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * The button is disabled while the request runs, and its selected state flips only on success.
     * The subscription joins mDisposables.
     */
    private fun openLight() {
        val selected = binding.lightBtn.isSelected
        binding.lightBtn.isEnabled = false
        player.setLight(!selected).observeOn(AndroidSchedulers.mainThread()).subscribe({
            binding.lightBtn.isSelected = !selected
            binding.lightBtn.isEnabled = true
        }, {
            showErrorToast(context, it)
            binding.lightBtn.isEnabled = true
        }).addToComposite(mDisposables)
    }

    /**
     * The request goes out only when permission is missing, with request code 3; the answer
     * arrives in onRequestPermissionsResult.
     */
    private fun requestPermission() {
        context?.let {
            if (!EasyPermissions.hasPermissions(
                    it,
                    *PERMISSION_LIST
                )
            ) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(StringResources.liveview_permission_tips),
                    3,
                    *PERMISSION_LIST
                )
            }
        }
    }

    private fun showQuickReplyPicker() {
        QuickReplyPicker.show(parentFragmentManager)
    }

    private fun showTonePicker() {
        TonePicker.show(parentFragmentManager)
    }

    /**
     * Any active recording is ended before the resolution picker opens.
     */
    private fun showVideoResolutionPicker() {
        if (playerView.controlView.recordBtn.isSelected) {
            toggleRecord()
        }
        VideoResolutionPicker.show(parentFragmentManager)
    }

    /**
     * The first callback shows the loading dialog while the reply is prepared. On success the
     * cached file is sent to the device; on failure the dialog is closed and the error goes
     * through onSendAudioFileFailed.
     */
    private fun sendQuickReply(quickReply: QuickReply) {
        viewModel.prepareQuickReply(quickReply, {
            loadingDialog = LoadingDialogs.createLoadingDialog(requireContext())
        }, { result ->
            if (result.isSuccess) {
                player.sendAudioFile(quickReply.cacheUrl)
            } else {
                loadingDialog?.dismiss()
                result.exceptionOrNull()?.let { onSendAudioFileFailed(player, it) }
            }
        })
    }

    companion object {
        const val TAG = "LiveFragment"
        /**
         * Talkback needs only the microphone permission; it is checked in toggleTalkback and
         * requestPermission and re-checked after denials.
         */
        private val PERMISSION_LIST = arrayOf("android.permission.RECORD_AUDIO")
    }
}

// The names this screen uses for members of its bindings
private val LiveLayoutBinding.root get() = rootLayout
/**
 * Gives the status-bar placeholder the name used in onViewCreated.
 */
private val LiveLayoutBinding.livePlayerControlPlaceholder get() = livePlaceholder
/**
 * Gives the player layout's root the name that playerView reads.
 */
private val LivePlayerBinding.root get() = rootView
/**
 * Gives the overlay controls the name used when orientation changes set menu margins.
 */
private val LivePlayerBinding.livePlayerControl get() = controlsView
