/*
 * Shows a device's live video under an editable overlay of detection zones, loads the stored zones
 * from the server, and saves edits to both the device and the server. The device is resolved
 * lazily from the fragment arguments. The player is also created lazily, on its first use, which
 * is either the surface callback or onResume. The live stream runs between onResume and onPause,
 * the holder callback binds and clears the surface, and the player is released in onDestroy. Both
 * network chains register their disposables in mDisposables, and the zones that are saved are read
 * from the zone view.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.player.LivePlayer
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setToolbarTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.DetectionPlayerView
import com.belvivik.p2p.P2PVersion

import fe.DialogHelper
import fe.add
import fe.navigateBack

import he.JsonEncoder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pd.DetectionZoneSettingBinding

import qd.finishLoading
import qd.handleErrors
import qd.mapResponse
import qd.withLoading

import wd.DeviceRepository

class DetectionZoneSetting510Fragment : BaseFragment(), LivePlayer.PlayerListener {

    companion object {
        /**
         * Argument key whose value is passed to DeviceRepository.getDevice to find the device.
         */
        const val KEY_ID = "device_id"
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    private var _binding: DetectionZoneSettingBinding? = null
    /**
     * Non-null view of _binding, valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val binding
        get() = _binding!!

    /**
     * On first access this throws DeviceNotFoundException when the argument is missing or the
     * repository finds nothing; the message is the argument value, or "Invalid argument" when
     * there is none.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.getDevice(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * The first access builds the player, starts playback and mutes it, and later accesses reuse
     * that one instance; legacy firmware selects P2P protocol V1, otherwise V2.
     */
    private val player by lazy {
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
        setToolbarTitle(getString(fd.StringRes.detection_zone_setting_title))
        val layoutParams = binding.playerView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = device.type.videoDimensionRatio
        binding.playerView.layoutParams = layoutParams
        // Only the Y0110 type gets an explicit 1024 by 768 zone coordinate space; other types keep
        // the zone view's own setting.
        if (device.type == DeviceType.Y0110) {
            binding.zoneView.setResolutions(1024, 768)
        }
        binding.zoneView.setDeleteBitmapID(fd.DrawableRes.svg_ic_dashboard_device_delete)
        // Tapping a zone's delete icon removes the zone whose id the view reports.
        binding.zoneView.setDeleteZoneCallback { deleteID ->
            binding.zoneView.removeZone(deleteID)
        }
        binding.addButton.setOnClickListener {
            // At most five zones can be drawn
            if (binding.zoneView.zoneList.size >= 5) {
                DialogHelper.show(
                    requireContext(),
                    message = getString(fd.StringRes.detection_zone_tips1),
                    positiveText = getString(fd.StringRes.dialog_action_ok)
                )
            } else {
                binding.zoneView.addZone()
            }
        }
        // Zones are cleared only when the user confirms with the positive button; cancel leaves
        // them untouched.
        binding.clearButton.setOnClickListener {
            DialogHelper.show(
                requireContext(),
                message = getString(fd.StringRes.detection_zone_tips2),
                positiveText = getString(fd.StringRes.dialog_action_yes),
                negativeText = getString(fd.StringRes.dialog_action_cancel),
                onPositive = {
                    binding.zoneView.clearZones()
                }
            )
        }
        binding.saveButton.setOnClickListener {
            save()
        }
        // Ties the player to the surface's lifetime: it draws to the surface once it exists and is
        // detached when the surface is destroyed; size changes need no handling.
        binding.playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.bindSurface(holder.surface)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.clearSurface()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        })
        // Loading starts after the zone view is configured, so the stored zones fill an already
        // set-up view.
        fetchSettings()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the live stream each time the fragment returns to the foreground, paired with
        // disconnect in onPause.
        player.startLive()
    }

    override fun onPause() {
        super.onPause()
        player.disconnect()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding; binding must not be read after this.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing here rather than in onDestroyView keeps the same player across view
        // recreation.
        player.releasePlayer()
    }

    /**
     * Fetches settings on the io scheduler and delivers them on the main thread behind a loading
     * indicator; mapResponse unwraps the response before the zones go to the zone view.
     */
    private fun fetchSettings() {
        DeviceService.getDeviceSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .handleErrors()
            .mapResponse()
            .finishLoading()
            .subscribe(
                { settings ->
                    binding.zoneView.setInitData(settings.detectionZoneList())
                },
                {
                    // On any failure the P2P error dialog is shown and its callback leaves the
                    // screen; when the fragment has no context, nothing is shown.
                    context?.showP2PErrorDialog {
                        navigateBack()
                    }
                }
            )
            .add(mDisposables)
    }

    private fun save() {
        val info = viewModel.getDeviceInfo()
        // Sensitivity defaults to 2 when there is no device info or no pirSensibility value, and
        // the same value is applied to every zone.
        val sensor = (info?.pirSensibility ?: 2).toInt()

        val zoneList = binding.zoneView.zoneList
        val list = mutableListOf<Map<String, Int>>()

        // Each zone rectangle becomes one map. For example, left 10, top 20, right 300, bottom 200
        // with sensitivity 3 gives start_x 10, start_y 20, end_x 300, end_y 200, sense 3. No zones
        // yields an empty list.
        zoneList.forEach {
            list.add(mapOf(
                Pair("start_x", it.left),
                Pair("start_y", it.top),
                Pair("end_x", it.right),
                Pair("end_y", it.bottom),
                Pair("sense", sensor)
            ))
        }

        // The zones go to the device first. The server save runs only after the device call emits,
        // so a device failure skips the server update.
        device.p2p.sendDetectionZones(list)
            .flatMap {
                // The server gets the same list as a JSON string shaped as {"mdinfo": [...]},
                // under the "detection_zone" field.
                DeviceService.saveDetectionZones(device.sn, mapOf(Pair("detection_zone", JsonEncoder.encode(mapOf(Pair("mdinfo", list))))))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .handleErrors()
            .finishLoading()
            .subscribe(
                {
                    // Leaves the screen only after both the device and the server calls have
                    // succeeded.
                    navigateBack()
                },
                {
                    context.showError(it)
                }
            )
            .add(mDisposables)
    }

    /**
     * These player listener callbacks mirror the stream state onto the player view as loading,
     * playing or failed.
     */
    override fun onStartLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)
    }

    override fun onFinishLoading() {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)
    }

    override fun onPlayFailed(error: Throwable) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)
    }
}
