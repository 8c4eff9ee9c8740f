/*
 * Shows a muted live video feed of one device under an editable overlay of detection zones. It
 * loads the device's saved zones from the settings service. Edited zones are saved first to the
 * device over its p2p link and then to the settings service. The device is looked up lazily from
 * the id argument, and the player is built on first use. The player connects in onResume,
 * disconnects in onPause and is released in onDestroy, while surface callbacks attach and detach
 * its output.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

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
import com.belvivik.android.store.other.util.setToolbarTitle
import com.belvivik.android.store.other.util.showHudError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.DetectionPlayerView
import com.belvivik.p2p.P2PVersion
import databinding.DetectionZoneSettingBinding
import dialog.DialogHelper
import dialog.addDisposable
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import json.JsonEncoder
import repository.DeviceRepository
import res.R
import rx.bindLoading
import rx.logError
import rx.mapError
import rx.retryOnError

class DetectionZoneSetting510Fragment: BaseFragment(), LivePlayer.PlayerListener {

    companion object {
        /**
         * Argument key holding the device id that the device property looks up.
         */
        const val KEY_ID = "device_id"
    }

    private var _binding: DetectionZoneSettingBinding? = null

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Resolved on first access; throws DeviceNotFoundException when the argument is missing or the
     * repository finds no device, using the id or "Invalid argument" as the message.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findDevice(it)
        } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    private val player: LivePlayer by lazy {
        // The firmware flag picks the P2P protocol version; playback is started and audio muted
        // once, right when the player is first built.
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

    /**
     * Only valid between onCreateView and onDestroyView; elsewhere the !! throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DetectionZoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release is tied to the fragment's lifetime, not the view's, so one player serves every
        // view this fragment creates.
        player.releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startLive in onResume so the stream stops while the fragment is not in front.
        player.disconnect()
    }

    override fun onPlayFailed(error: Throwable) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)
    }

    override fun onResume() {
        super.onResume()
        player.startLive()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(this, getString(R.string.detection_zone_setting_title))

        binding.playerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // The player view's aspect ratio follows the device type; a null type throws here.
            dimensionRatio = device.type!!.videoDimensionRatio
        }

        if (device.type == DeviceType.Y0910) {
            // Only this type sets a 1024x576 zone coordinate space; other types keep whatever the
            // view already uses.
            binding.detectionZoneView.setResolutions(1024, 576)
        }
        binding.detectionZoneView.setDeleteBitmapID(R.drawable.svg_ic_dashboard_device_delete)
        // Taps on a zone's delete icon report that zone back, and it is then removed from the
        // view.
        binding.detectionZoneView.setDeleteZoneCallback {
            binding.detectionZoneView.deleteZone(it)
        }

        binding.addButton.setOnClickListener {
            binding.detectionZoneView.apply {
                // at most five zones can be drawn
                if (zoneList.size >= 5) {
                    DialogHelper.show(
                        requireContext(),
                        message = getString(R.string.detection_zone_tips1),
                        positiveText = getString(R.string.dialog_action_ok)
                    )
                } else {
                    addZone()
                }
            }
        }

        binding.clearButton.setOnClickListener {
            // Zones are cleared only when the user confirms; cancelling leaves them as drawn.
            DialogHelper.show(
                requireContext(),
                message = getString(R.string.detection_zone_tips2),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = { binding.detectionZoneView.clearZones() }
            )
        }

        binding.saveButton.setOnClickListener {
            save()
        }

        // Video is rendered only while the surface exists: bound when it is created, cleared when
        // it is destroyed.
        binding.playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.bindSurface(holder.surface)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.clearSurface()
            }

        })

        fetchSettings()
    }

    override fun onFinishLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)
    }

    override fun onStartLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)
    }

    private fun fetchSettings() {
        // Loads settings off the main thread and fills the zone view with the stored zones; if
        // loading still fails after the retry step, an error dialog is shown whose callback leaves
        // the screen.
        DeviceService.getSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLoading(requireContext())
            .mapError()
            .retryOnError()
            .logError()
            .subscribe(
                {
                    binding.detectionZoneView.setInitData(it.detectionZoneList())
                },
                {
                    context?.showP2PErrorDialog {
                        navigateBack(this)
                    }
                }
            )
            .run {
                // Registering in mDisposables ties the subscription to the fragment's disposable
                // set.
                addDisposable(this, mDisposables)
            }
    }

    private fun save() {
        val config = viewModel.deviceInfo()
        // Missing device info or sensitivity falls back to level 2, and one level is applied to
        // every zone.
        val sensitiveLevel = (config?.pirSensibility ?: 2).toInt()

        // Each zone becomes a corner map; for example, left 10, top 20, right 300, bottom 200 with
        // no device info gives start_x 10, start_y 20, end_x 300, end_y 200, sense 2. No zones
        // gives an empty list.
        val list = binding.detectionZoneView.zoneList.map {
            mapOf(
                "start_x" to it.left,
                "start_y" to it.top,
                "end_x" to it.right,
                "end_y" to it.bottom,
                "sense" to sensitiveLevel
            )
        }

        // The device is updated first; flatMap calls the settings service only after the device
        // call succeeds, so a device failure leaves the server record unchanged.
        device.p2p.setDetectionZone(list)
            .flatMap {
                // The server receives the same list as a JSON string wrapped under "mdinfo".
                DeviceService.updateSettings(
                    device.sn, mapOf(
                        "detection_zone" to JsonEncoder.toJson(
                            mapOf(
                                "mdinfo" to list
                            )
                        )
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLoading(requireContext())
            .mapError()
            .logError()
            .subscribe(
                {
                    // Leaves the screen only after both writes succeed; any failure shows an error
                    // and keeps the edits on screen.
                    navigateBack(this)
                },
                {
                    context.showHudError(it)
                }
            )
            .run {
                addDisposable(this, mDisposables)
            }
    }
}
