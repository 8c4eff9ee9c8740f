/*
 * Shows a muted live video feed from a device under an editable zone overlay, and lets the user
 * add, delete, clear and save motion detection zones. When the view is created, it sizes the
 * player to the device's video aspect ratio, wires the buttons and surface callbacks, then fetches
 * the stored settings to fill the overlay. The player is built lazily on first access, and
 * playback starts as it is built. Live video starts on resume, disconnects on pause and is
 * released on destroy. Saving sends the zones to the device over P2P first, and only on success
 * uploads the same zones to the server and navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510.DeviceSettingsViewModel
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showHudError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.DetectionPlayerView
import com.belvivik.p2p.P2PVersion
import resources.DrawableRes as DR
import resources.StringRes as SR
import helper.DialogHelper
import helper.DisposableUtils
import helper.FragmentNavigator2
import json.JsonEncoder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import databinding.DetectionZoneSettingBinding
import rxutil.applyTimeout
import rxutil.bindLoading
import rxutil.handleErrors
import rxutil.retryIfNeeded
import repository.DeviceRepository

class DetectionZoneSetting510Fragment : BaseFragment(), LivePlayer.PlayerListener {

    private var _binding: DetectionZoneSettingBinding? = null
    /**
     * Usable only between onCreateView and onDestroyView, because onDestroyView sets _binding back
     * to null.
     */
    private val binding: DetectionZoneSettingBinding get() = _binding!!

    /**
     * Scoped to the activity, so save reads device info from the view model that the activity
     * holds.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Resolved from the KEY_ID argument on first access; it throws DeviceNotFoundException with
     * the id, or with "Invalid argument" when the argument is missing.
     */
    private val device by lazy {
        val deviceId = arguments?.getString(KEY_ID)
        deviceId?.let { DeviceRepository.findDevice(it) } ?: throw DeviceNotFoundException(deviceId ?: "Invalid argument")
    }

    /**
     * Legacy firmware selects P2P V1, and anything else selects V2. The fragment is passed as the
     * listener, so the loading, playing and failed callbacks below drive the player view's state.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            device.sn,
            device.type,
            device.didDsk,
            device.initString,
            if (device.isLegacyFirmware) P2PVersion.V1 else P2PVersion.V2,
            context,
            this
        ).apply {
            startPlayback()
            setMute(true)
        }
    }

    override fun onStartLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)
    }

    override fun onFinishLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)
    }

    override fun onPlayFailed(error: Throwable) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)
    }

    // region -- Lifecycle --
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = DetectionZoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(fragment = this, title = getString(SR.detection_zone_setting_title))

        // The cast requires the player view to sit inside a ConstraintLayout; assigning the params
        // back applies the device's aspect ratio.
        binding.playerView.layoutParams = binding.playerView.layoutParams.apply {
            (this as ConstraintLayout.LayoutParams).dimensionRatio = device.type.videoDimensionRatio
        }

        binding.zoneView.setDeleteBitmapID(DR.svg_ic_dashboard_device_delete)

        // When the overlay reports a zone's delete tap, that same zone is removed from the
        // overlay.
        binding.zoneView.setDeleteZoneCallback {
            binding.zoneView.deleteZone(it)
        }

        // With five zones already present, a tap shows a tip dialog and adds nothing.
        binding.addButton.setOnClickListener {
            // At most five zones can be configured
            if (binding.zoneView.zoneList.size >= 5) {
                DialogHelper.show(
                    context = requireContext(),
                    message = getString(SR.detection_zone_tips1),
                    positiveText = getString(SR.dialog_action_ok)
                )
            } else {
                binding.zoneView.addZone()
            }
        }

        binding.clearButton.setOnClickListener {
            // Zones are cleared only when the user picks the positive action; cancel leaves them
            // untouched.
            DialogHelper.show(
                context = requireContext(),
                message = getString(SR.detection_zone_tips2),
                positiveText = getString(SR.dialog_action_yes),
                negativeText = getString(SR.dialog_action_cancel),
                onPositive = { binding.zoneView.clearZones() }
            )
        }

        binding.saveButton.setOnClickListener {
            save()
        }

        // Video output follows the surface: it is bound when the surface is created and cleared
        // when the surface is destroyed, and size changes are ignored.
        binding.playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.bindSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.clearSurface()
            }
        })

        // Runs after the overlay is wired, so the fetched zones land on a configured view.
        fetchSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        player.startLive()
    }

    override fun onPause() {
        super.onPause()
        player.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.releasePlayer()
    }
    // endregion

    private fun fetchSettings() {
        // Results arrive on the main thread with a loading indicator, error handling, retry and
        // timeout. Success seeds the overlay with the device's stored zones, and failure shows a
        // P2P error dialog whose callback navigates back.
        val d = DeviceService.getDeviceSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLoading(requireContext())
            .handleErrors()
            .retryIfNeeded()
            .applyTimeout()
            .subscribe(
                {
                    binding.zoneView.setInitData(it.detectionZoneList())
                },
                {
                    context?.showP2PErrorDialog { FragmentNavigator2.navigateBack(this) }
                }
            )
        // Tracked in mDisposables so the request is held with the fragment's other subscriptions.
        DisposableUtils.addTo(d, mDisposables)
    }

    private fun save() {
        // Falls back to 2 when device info or its pirSensibility is absent; every zone gets this
        // same value.
        val sensitivity = viewModel.deviceInfo()?.pirSensibility?.toInt() ?: 2
        // For example, a zone with left 10, top 20, right 100 and bottom 80 becomes start_x 10,
        // start_y 20, end_x 100, end_y 80 and sense 2.
        val zonePoints = binding.zoneView.zoneList.map {
            mapOf(
                "start_x" to it.left,
                "start_y" to it.top,
                "end_x" to it.right,
                "end_y" to it.bottom,
                "sense" to sensitivity
            )
        }
        // The flatMap orders the steps: the server update runs only after the device accepts the
        // zones. The server receives them JSON-encoded under "mdinfo" inside "detection_zone".
        // Unlike the fetch, this chain has no retry.
        val d = device.p2p.setDetectionZones(zonePoints)
            .flatMap {
                DeviceService.updateDeviceSettings(device.sn, mapOf("detection_zone" to JsonEncoder.toJson(mapOf("mdinfo" to zonePoints))))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLoading(requireContext())
            .handleErrors()
            .applyTimeout()
            .subscribe(
                {
                    FragmentNavigator2.navigateBack(this)
                },
                {
                    // On failure the fragment stays open with the zones intact, so the user can
                    // save again.
                    context.showHudError(it)
                }
            )
        DisposableUtils.addTo(d, mDisposables)
    }

    companion object {
        /**
         * Argument key whose value must be the id of the device to configure.
         */
        const val KEY_ID = "device_id"
    }

}
