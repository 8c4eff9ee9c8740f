/*
 * Shows a muted live video feed from one device under an editable overlay of detection zones, so
 * the user can draw, delete, reset and save zones. The device is resolved lazily from the KEY_ID
 * argument, and its saved zones are fetched when the view is created. Saving sends the zone list
 * to the device over P2P first, and then stores it as JSON in the server settings. The player is
 * created on first use and then follows the fragment lifecycle: live on resume, disconnected on
 * pause, released on destroy.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.DetectionPlayerView
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PVersion
import databinding.DetectionZoneSettingBinding
import dialog.DialogHelper
import dialog.addTo
import dialog.back
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import json.JsonEncoder
import repository.DeviceRepository
import res.R
import rx.withDefaults
import rx.withErrorRecovery
import rx.withLoading
import rx.withRetry

class DetectionZoneSettingFragment : BaseFragment(), LivePlayer.PlayerListener {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: DetectionZoneSettingBinding? = null
    private val binding: DetectionZoneSettingBinding
        get() = _binding!!

    private val device: Device by lazy {
        val sn = arguments?.getString(KEY_ID)
        // With no argument the exception message is "Invalid argument"; with an unknown serial the
        // message is that serial.
        sn?.let { DeviceRepository.findDevice(it) } ?: throw DeviceNotFoundException(sn ?: "Invalid argument")
    }

    // True when the device firmware is at least 1.1.23
    private val usdNewApi: Boolean by lazy {
        val sn = arguments?.getString(KEY_ID)
        // Computed once; a missing argument, an unknown device or a null version all give false.
        sn?.let { DeviceRepository.lookupDevice(it) }?.let {
            val version = it.version
            version != null && version >= SemVer(1, 1, 23)
        } ?: false
    }

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Built on first access, by whichever of surfaceCreated or onResume runs first; construction
     * also starts playback and mutes audio, and picks P2P V1 only for legacy firmware.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(device.sn, device.type, device.didDsk, device.initString,
            if (device.isLegacyFirmware) P2PVersion.V1 else P2PVersion.V2,
            context, this@DetectionZoneSettingFragment).also {
            it.startPlayback()
            it.setMute(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DetectionZoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.detection_zone_setting_title))
        binding.playerView.run {
            // Sets the player view's aspect from the device type's video ratio.
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                dimensionRatio = device.type.videoDimensionRatio
            }
        }

        // Gives the zone view the device's native frame size for its zone coordinates; other
        // device types skip the call.
        when (device.type) {
            DeviceType.Y0210 -> { binding.detectionZoneView.setResolutions(2048, 1536) }
            DeviceType.Y0410 -> { binding.detectionZoneView.setResolutions(2304, 1296) }
            DeviceType.W0001 -> { binding.detectionZoneView.setResolutions(1536, 1376) }
            else -> {}
        }

        binding.detectionZoneView.setDeleteBitmapID(R.drawable.svg_ic_dashboard_device_delete)
        // The view reports which zone's delete icon was tapped, and that zone is passed back to be
        // removed.
        binding.detectionZoneView.setDeleteZoneCallback {
            binding.detectionZoneView.deleteZone(it)
        }

        binding.addButton.setOnClickListener {
            // No more zones can be added once five exist
            if (binding.detectionZoneView.zoneList.size >= 5) {
               DialogHelper.show(context = requireContext(), message = getString(R.string.detection_zone_tips1), positive = getString(R.string.dialog_action_ok))
            } else {
                binding.detectionZoneView.addNewZone()
            }
        }
        binding.resetButton.setOnClickListener {
            // Zones are reset only when the user confirms.
            DialogHelper.show(context = requireContext(), message = getString(R.string.detection_zone_tips2),
                positive = getString(R.string.dialog_action_yes),
                negative = getString(R.string.dialog_action_cancel),
                onPositive = {
                    binding.detectionZoneView.resetZones()
                })
        }

        binding.saveButton.setOnClickListener {
            save()
        }

        // Binds the player to the surface when it appears and clears it when the surface is
        // destroyed, so the player never holds a dead surface.
        binding.playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.bindSurface(holder.surface)
            }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.clearSurface()
            }
        })

        fetchSettings()
    }

    private fun fetchSettings() {
        DeviceService.getDeviceSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withRetry()
            .withErrorRecovery()
            .withDefaults()
            .subscribe({
                // Seeds the overlay with the zones already stored in the device settings.
                binding.detectionZoneView.setInitData(it.detectionZoneList())
            }, {
                // If the fragment is detached, context is null and the error is dropped; otherwise
                // a P2P error dialog is shown that navigates back.
                showP2PErrorDialog(context ?: return@subscribe) { back() }
            }).let {
                // Kept in mDisposables so the request is tied to the fragment's disposables.
                it.addTo(mDisposables)
            }
    }

    private fun save() {
        // Each zone becomes [left, top, right, bottom], e.g. a zone at 10,20 to 300,400 becomes
        // [10, 20, 300, 400].
        val list = mutableListOf<List<Int>>()
        binding.detectionZoneView.zoneList.forEach {
            list.add(listOf(it.left, it.top, it.right, it.bottom))
        }

        // The server update runs inside flatMap, so it is sent only after the device accepts the
        // zones; a P2P failure skips it.
        device.p2p.setDetectionZones(list, usdNewApi).flatMap {
            DeviceService.updateSettings(device.sn, mapOf("detection_zone" to JsonEncoder.encode(list)))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withRetry()
            .withDefaults()
            .subscribe({
                // Leaves the screen only after both the device and the server calls succeed.
                back()
            }, {
                // On failure the screen stays open with the edited zones, so saving can be tried
                // again.
                showError(context, it)
            })
            .addTo(mDisposables)
    }

    /**
     * Player callbacks map onto the view's LOADING, FAILED and PLAYING states.
     */
    override fun onStartLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)
    }

    override fun onPlayFailed(error: Throwable) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)
    }

    override fun onFinishLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)
    }

    override fun onResume() {
        super.onResume()
        // Resumes the live stream each time the fragment becomes visible.
        player.startLive()
    }

    override fun onPause() {
        super.onPause()
        // Drops the connection while the fragment is paused; onResume reconnects.
        player.disconnect()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the fragment does not hold the destroyed view.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released in onDestroy rather than onDestroyView, so it lives for the whole
        // fragment and not just for one view.
        player.releasePlayer()
    }

}
