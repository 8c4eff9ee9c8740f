/*
 * Shows a muted live video preview of one device with a zone-drawing overlay, and lets the user
 * add, delete, clear and save detection zones. The device is found by the serial number in the
 * arguments. The player is built lazily, plays in onResume, stops in onPause and is released in
 * onDestroy, while its drawing surface is attached and dropped through the SurfaceHolder callback.
 * Saved zones are fetched once the view exists and loaded into the overlay. Saving sends the zones
 * to the device over p2p first and then to the server.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import app.ui.binding.DetectionZoneSettingBinding
import app.util.JsonConverter
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.DetectionPlayerView
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Y0310SeriesDetectionZoneSettingFragment : BaseFragment(), LivePlayer.Listener {

    /**
     * Needs the KEY_ID argument and a device with that serial number; if either is missing, the
     * first access throws from the non-null assertion.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    /**
     * prepare and setMute run once, when the player is first used, whichever lifecycle or surface
     * callback reaches it first.
     */
    private val player by lazy {
        LivePlayer(device.sn, device.type, device.connectParams, context, this).apply {
            prepare()
            setMute(true)
        }
    }

    /**
     * Nulled in onDestroyView, so binding may only be read between onCreateView and onDestroyView.
     */
    private var _binding: DetectionZoneSettingBinding? = null
    private val binding: DetectionZoneSettingBinding get() = _binding!!

    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DetectionZoneSettingBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The three player callbacks map loading, playing and failure onto the matching states of the
     * player view.
     */
    override fun onFinishLoading(livePlayer: LivePlayer) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)
    }

    override fun onPause() {
        super.onPause()
        player.stop()
    }

    override fun onPlayFailed(livePlayer: LivePlayer, error: Throwable) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)
    }

    override fun onResume() {
        super.onResume()
        player.play()
    }

    override fun onStartLoading(livePlayer: LivePlayer) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The 530-series types get the danger-zone title and hint; every other type gets the
        // detection-zone texts.
        setNavigationBarTitle(getString(if (device.type.is530Series()) R.string.danger_zone_setting_title else R.string.detection_zone_setting_title))
        binding.titleText.setText(getString(if (device.type.is530Series()) R.string.danger_zone_setting_hint else R.string.detection_zone_setting_hint))

        // The ratio comes from the device type, so the preview box and the zone overlay on it
        // match the camera's frame shape.
        val params = binding.playerView.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = device.type.videoDimensionRatio
        binding.playerView.layoutParams = params

        // Tells the overlay the video's pixel size for each known type; any other type gets no
        // setResolutions call here.
        when (device.type) {
            DeviceType.Y0110 -> binding.regionView.setResolutions(1024, 768)
            DeviceType.Y0310, DeviceType.Y0510, DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> binding.regionView.setResolutions(1280, 720)
            DeviceType.Y0910 -> binding.regionView.setResolutions(1024, 576)
            else -> {}
        }

        binding.regionView.setDeleteBitmapID(R.drawable.svg_ic_dashboard_device_delete)
        // A zone is removed only after the user confirms the dialog; cancelling leaves it in
        // place.
        binding.regionView.setDeleteZoneCallback { zone ->
            DialogUtils.showDialog(
                requireContext(),
                message = getString(R.string.detection_zone_tips3),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    binding.regionView.removeZone(zone)
                }
            )
        }

        binding.addButton.setOnClickListener {
            // At most five zones can be drawn
            if (binding.regionView.getZoneList().size >= 5) {
                DialogUtils.showDialog(
                    requireContext(),
                    message = getString(R.string.detection_zone_tips1),
                    positiveText = getString(R.string.dialog_action_ok)
                )
            } else {
                // Below the limit, for example with four zones listed, a fifth is added; with
                // five, only the tip is shown.
                binding.regionView.addZone()
            }
        }

        // Clearing removes every zone, but only after the user confirms.
        binding.clearButton.setOnClickListener {
            DialogUtils.showDialog(
                requireContext(),
                message = getString(R.string.detection_zone_tips2),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    binding.regionView.clearZones()
                }
            )
        }

        setActionText(getString(R.string.button_action_save))
        setActionListener { save() }

        // The player renders only while a surface exists. It receives the surface when it is
        // created and releases it when it is destroyed.
        binding.playerView.getSurfaceView().holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.setSurface(holder.surface)
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                player.releaseSurface()
            }
        })

        // The help link in the player view opens the help page for this device type.
        binding.playerView.setTextClickableCall {
            WebViewActivity.start(context, DeviceHelpUrls[device.type])
        }

        fetchSettings()
    }

    private fun fetchSettings() {
        // A loading HUD is shown during the request. checkError and extractData send server errors
        // to the error branch. On any failure, a p2p error dialog with help appears, and
        // popBackStackIfAdded is passed as its follow-up action.
        DeviceApi.getDeviceSettings(device.sn).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .subscribe({
                binding.regionView.setInitData(it.detectionZoneList())
            }, {
                context?.showP2PErrorWithHelp(device.type) { popBackStackIfAdded() }
            }).addToComposite(mDisposables)
    }

    private fun save() {
        // Sensitivity falls back to 2 when the device info has none
        val sense = viewModel.deviceInfo?.pirSensibility ?: 2
        // Each zone becomes its rectangle edges plus the shared sensitivity. For example, left
        // 100, top 50, right 400, bottom 300 with no device info gives start_x 100, start_y 50,
        // end_x 400, end_y 300, sense 2.
        val zones = binding.regionView.getZoneList().map {
            mapOf(
                "start_x" to it.left,
                "start_y" to it.top,
                "end_x" to it.right,
                "end_y" to it.bottom,
                "sense" to sense
            )
        }

        // The server update runs inside flatMap, so it starts only after the device call emits. If
        // the device write fails, the server is not touched. The server gets the same list as a
        // JSON string under mdinfo, stored as detection_zone.
        device.p2p.setDetectionZoneY0510(zones).flatMap {
            DeviceApi.updateSettings(
                device.sn,
                mapOf("detection_zone" to JsonConverter.toJson(mapOf("mdinfo" to zones)))
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext()).checkError().subscribe({
                // The screen closes only after both writes succeed. On failure a toast is shown,
                // and the drawn zones stay so the user can retry.
                popBackStackIfAdded()
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }

    companion object {
        /**
         * Argument key under which the caller passes the device serial number.
         */
        const val KEY_ID: String = "device_id"
    }
}
