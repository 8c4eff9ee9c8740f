/*
 * Shows a muted live video feed from the device with a zone editor drawn over it, so the user can
 * set up to five detection zones. When the view is created, the zones already stored on the server
 * are loaded into the editor. The user can then add, delete or clear zones. Saving sends the zones
 * to the device over P2P first and stores them on the server only after that succeeds, then goes
 * back. The player follows the fragment lifecycle: it goes live on resume, disconnects on pause
 * and is released on destroy. It draws into the surface view only while that surface exists.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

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
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.DetectionPlayerView
import com.belvivik.p2p.P2PVersion

import res.R

import helper.DialogHelper
import helper.FragmentNavigator2
import helper.addTo

import json.JsonEncoder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import databinding.DetectionZoneSettingBinding

import rx.defaults
import rx.withErrorToast
import rx.withLoading
import rx.withRetry

import repository.DeviceRepository

class DetectionZoneSetting510Fragment : BaseFragment(), LivePlayer.PlayerListener {

    companion object {

        const val KEY_ID = "device_id"
    }

    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    /**
     * Resolved once from the id argument. It throws DeviceNotFoundException when the argument is
     * missing or no device matches, with the id, or "Invalid argument" when there is none, as the
     * message.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let(DeviceRepository::findDevice)
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Built on first use, which also starts playback with sound off. The fragment is the listener,
     * so the loading and failure callbacks below update the player view.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            device.sn,
            device.type!!,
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

    private var _binding: DetectionZoneSettingBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView, after which _binding is null again and
     * this getter throws.
     */
    private val binding: DetectionZoneSettingBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DetectionZoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupView()
        fetchSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        player.disconnect()
    }

    override fun onResume() {
        super.onResume()
        player.startLive()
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

    private fun setupToolbar() {
        ToolbarHelper.setTitle(this, getString(R.string.detection_zone_setting_title))
    }

    private fun setupView() = binding.run {
        playerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // Gives the player the device type's video aspect ratio, so the zone overlay matches
            // the picture.
            dimensionRatio = device.type!!.videoDimensionRatio
        }
        // Only Y0510 devices give the zone view a 1280 by 720 resolution; other types keep
        // whatever the view already has.
        if (device.type == DeviceType.Y0510) {
            zoneView.setResolutions(1280, 720)
        }
        zoneView.setDeleteBitmapID(R.drawable.svg_ic_dashboard_device_delete)
        zoneView.setDeleteZoneCallback { zone -> binding.zoneView.deleteZone(zone) }
        addButton.setOnClickListener {
            // at most five zones can be drawn
            if (binding.zoneView.zoneList.size >= 5) {
                DialogHelper.show(
                    requireContext(),
                    message = getString(R.string.detection_zone_tips1),
                    ok = getString(R.string.dialog_action_ok)
                )
            } else {
                binding.zoneView.addZone()
            }
        }
        clearButton.setOnClickListener {
            // Zones are cleared only when the user confirms the dialog; cancelling leaves them as
            // they are.
            DialogHelper.show(
                requireContext(),
                message = getString(R.string.detection_zone_tips2),
                ok = getString(R.string.dialog_action_yes),
                cancel = getString(R.string.dialog_action_cancel),
                onOkCallback = { binding.zoneView.clearZones() }
            )
        }
        saveButton.setOnClickListener {
            save()
        }

        // surface callback
        playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {

            override fun surfaceCreated(holder: SurfaceHolder) {
                player.bindSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.clearSurface()
            }
        })
    }

    private fun fetchSettings() {
        // The request runs on the io thread and returns on the main thread, with a loading
        // indicator, retries and an error toast.
        DeviceService.getSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withRetry()
            .withErrorToast()
            .defaults()
            .subscribe({ settings ->
                binding.zoneView.setInitData(settings.detectionZoneList())
            }, {
                // If it still fails after retries, a P2P error dialog appears, and dismissing it
                // leaves this screen.
                context?.showP2PErrorDialog {
                    FragmentNavigator2.back(this)
                }
            })
            .addTo(mDisposables)
    }

    private fun save() {
        // Every zone uses the same sensitivity taken from the device info, falling back to 2 when
        // the info or its value is missing.
        val pir = viewModel.deviceInfo()?.pirSensibility?.toInt() ?: 2
        // Each rectangle becomes a map. For example, left 10, top 20, right 300, bottom 200 with
        // sensitivity 3 gives start_x 10, start_y 20, end_x 300, end_y 200, sense 3.
        val zoneList = binding.zoneView.zoneList.map {
            mapOf(
                "start_x" to it.left,
                "start_y" to it.top,
                "end_x" to it.right,
                "end_y" to it.bottom,
                "sense" to pir
            )
        }
        // The server save runs only after the device accepts the zones, so a P2P failure skips it
        // and goes straight to the error handler.
        device.p2p.sendDetectionZones(zoneList)
            .flatMap {
                // Stored as a JSON string of the form {"mdinfo": [...]} under the detection_zone
                // key.
                DeviceService.saveSettings(
                    device.sn,
                    mapOf("detection_zone" to JsonEncoder.encode(mapOf("mdinfo" to zoneList)))
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .withRetry()
            .defaults()
            .subscribe({
                FragmentNavigator2.back(this)
            }, {
                context.showError(it)
            }).addTo(mDisposables)
    }
}
