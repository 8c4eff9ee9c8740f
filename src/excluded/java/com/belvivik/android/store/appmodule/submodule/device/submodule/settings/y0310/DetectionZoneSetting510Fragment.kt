/*
 * Shows a muted live camera preview with an overlay where the user draws up to five detection
 * zones, loads the zones stored in the device's server settings, and saves edits to the camera and
 * then to the server. The device is found from the fragment argument, and the player is created on
 * first use. Lifecycle callbacks drive the player: onResume starts live video, onPause disconnects
 * and onDestroy releases it. Surface callbacks attach and detach the video output, and the
 * player's loading callbacks switch the preview's state. Both requests are added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showHudError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.DetectionPlayerView
import com.belvivik.p2p.P2PVersion
import data.DeviceRepository
import databinding.DetectionZoneSettingBinding
import dialog.DialogHelper
import dialog.add
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import json.JsonEncoder
import res.R
import rx.handleError
import rx.retryOnError
import rx.withDefaults
import rx.withProgress

class DetectionZoneSetting510Fragment : BaseFragment(), LivePlayer.PlayerListener {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Resolved on first access from the KEY_ID argument; a missing argument or an id the
     * repository cannot find throws DeviceNotFoundException, carrying the id or "Invalid
     * argument".
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Scoped to the host activity; this screen only reads its device info, in save.
     */
    private val viewModel: DeviceSettingViewModel by activityViewModels()

    private var _binding: DetectionZoneSettingBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    internal val binding get() = _binding!!

    /**
     * Built on the first read of player, which also starts playback with sound muted; legacy
     * firmware selects the V1 P2P protocol, otherwise V2.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            device.sn, device.type, device.didDsk, device.initString,
            if (device.isLegacyFirmware) P2PVersion.V1 else P2PVersion.V2,
            context, this
        ).apply {
            startPlayback()
            setMute(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DetectionZoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(this, getString(R.string.detection_zone_setting_title))

        // Gives the preview the aspect ratio of the device type's video.
        binding.playerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            dimensionRatio = device.type.videoDimensionRatio
        }

        // Only Y0310 devices get an explicit 1280 by 720 zone coordinate space; other types keep
        // the view's own setting.
        if (device.type == DeviceType.Y0310) {
            binding.zoneView.setResolutions(1280, 720)
        }

        binding.zoneView.setDeleteBitmapID(R.drawable.svg_ic_dashboard_device_delete)
        // Tapping one zone's delete icon removes only that zone.
        binding.zoneView.setDeleteZoneCallback {
            binding.zoneView.removeZone(it)
        }

        binding.addButton.setOnClickListener {
            // No more than five zones can be added
            if (binding.zoneView.getZoneList().size >= 5) {
                // At five or more zones the tip dialog shows instead of adding, so this button
                // never takes the list past five.
                DialogHelper.showDialog(
                    context = requireContext(),
                    message = getString(R.string.detection_zone_tips1),
                    positiveText = getString(R.string.dialog_action_ok),
                )
            } else {
                binding.zoneView.addZone()
            }
        }

        binding.clearButton.setOnClickListener {
            // Zones are cleared only after the user confirms; cancel leaves them as they are.
            DialogHelper.showDialog(
                context = requireContext(),
                message = getString(R.string.detection_zone_tips2),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveClick = { binding.zoneView.clearZones() }
            )
        }

        binding.saveButton.setOnClickListener { save() }

        // The player draws into this surface only while it exists: creation binds it, destruction
        // clears it, and size changes need nothing.
        binding.playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = player.bindSurface(holder.surface)

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int,
            ) = Unit

            override fun surfaceDestroyed(holder: SurfaceHolder) = player.clearSurface()
        })
        fetchSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.releasePlayer()
    }

    /**
     * The view and its binding go away here, but the player lives on until onDestroy releases it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Live video runs only while resumed: onPause disconnects it and each onResume starts it
     * again.
     */
    override fun onPause() {
        super.onPause()
        player.disconnect()
    }

    override fun onPlayFailed(throwable: Throwable) =
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)

    override fun onResume() {
        super.onResume()
        player.startLive()
    }

    private fun fetchSettings() {
        // Loads the stored settings off the main thread with a progress indicator and fills the
        // overlay with the saved zones; on failure, if still attached, it shows the P2P error
        // dialog with navigateBack as its callback.
        DeviceService.getSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .handleError()
            .retryOnError()
            .withDefaults()
            .subscribe({
                binding.zoneView.setInitData(it.detectionZoneList())
            }) { context?.let { showP2PErrorDialog(it) { navigateBack() } } }
            .add(mDisposables)
    }

    override fun onFinishLoading() =
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)

    override fun onStartLoading() =
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)

    private fun save() {
        // Sensitivity falls back to 2 when the device info is not known
        val pir = viewModel.deviceInfo()?.pirSensibility?.toInt() ?: 2
        // Each drawn zone becomes a map of its corners plus the shared sensitivity; for example,
        // two zones give a list of two maps that both carry the same sense value.
        val pair = binding.zoneView.getZoneList().map {
            mapOf(
                "start_x" to it.left,
                "start_y" to it.top,
                "end_x" to it.right,
                "end_y" to it.bottom,
                "sense" to pir
            )
        }
        // The zones go to the camera first, then to the server settings
        device.p2p.sendDetectionZones(pair)
            .flatMap {
                // Runs only after the camera send emits, so a camera failure skips the server
                // update; the zones are stored under detection_zone as JSON of the form {"mdinfo":
                // [...]}.
                DeviceService.updateSettings(
                    sn = device.sn,
                    map = mapOf(
                        "detection_zone" to JsonEncoder.encode(mapOf("mdinfo" to pair))
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .handleError()
            .withDefaults()
            .subscribe({ navigateBack() }) { showHudError(context, it) }
            .add(mDisposables)
    }
}
