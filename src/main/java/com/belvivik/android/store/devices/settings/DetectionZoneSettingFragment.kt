/*
 * Lets the user edit up to five rectangular detection zones over a muted live video preview of one
 * device, then saves them. The device is found by the serial number passed under EXTRA_DEVICE_ID.
 * onViewCreated sizes the preview, sets the zone view's resolution for the device type and wires
 * the add, clear, delete and save actions. It then loads the current zones from the server. Saving
 * sends the zones to the device over p2p first, and writes them to the server only after that
 * succeeds. The player plays on resume, stops on pause and is released on destroy, and its surface
 * follows the SurfaceHolder callbacks.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.player.LivePlayer
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.DetectionPlayerView
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import com.belvivik.common.SemVer
import app.ui.binding.DetectionZoneSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.util.JsonConverter

/**
 * Acts as the player's listener, so loading, success and failure callbacks switch the preview's
 * displayed state.
 */
class DetectionZoneSettingFragment : BaseFragment(), LivePlayer.Listener {
    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: DetectionZoneSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!

    /**
     * Resolved on first access; a missing argument or an unknown serial makes the assertion throw,
     * so the fragment needs a known device.
     */
    private val device: Device by lazy {
        val sn = arguments?.getString(EXTRA_DEVICE_ID)
        (sn?.let { DeviceManager.findDeviceBySn(sn) })!!
    }
    /**
     * True only when the parent device reports a version of at least 1.1.23, so 1.1.22, a missing
     * version or no parent all give false; it picks the p2p call variant in save.
     */
    private val useNewApi: Boolean by lazy {
        val sn = arguments?.getString(EXTRA_DEVICE_ID)
        val parentDevice = sn?.let { DeviceManager.findParentDevice(sn) }
        val version = parentDevice?.version
        version != null && version >= SemVer(1, 1, 23)
    }
    /**
     * Built on first use, then prepared and muted before any play or surface call can reach it.
     */
    private val player: LivePlayer by lazy {
        LivePlayer(
            device.sn,
            device.type,
            device.connectParams,
            context,
            this).also {
            it.prepare()
            it.setMute(true)
        }
    }

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread behind a
     * loading HUD. Success seeds the zone view; failure shows a p2p error with help and leaves the
     * screen when it is dismissed.
     */
    private fun fetchSettings() {
        DeviceApi.getDeviceSettings(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData()
            .subscribe(
                { data -> binding.regionView.setInitData(data.detectionZoneList()) },
                {
                    // Skips the error UI if the fragment is no longer attached.
                    context?.let { context ->
                        context.showP2PErrorWithHelp(device.type) {
                            popBackStackIfAdded()
                        }
                    }
                }
            )
            .addToComposite(mDisposables)
    }

    private fun save() {
        // Flattens each zone to [left, top, right, bottom]; the same lists go to the device as
        // doubles and to the server as JSON.
        val zoneList = binding.regionView.getZoneList().map { zone ->
            listOf(zone.left, zone.top, zone.right, zone.bottom)
        }

        device.p2p.setDetectionZones(zoneList.map { zone -> zone.map { it.toDouble() } },
            useNewApi)
            .flatMap {
                // Runs only after the device call emits, so the server never stores zones the
                // device rejected.
                val params = mapOf("detection_zone" to JsonConverter.toJson(zoneList))
                DeviceApi.updateSettings(device.sn, params)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe(
                { popBackStackIfAdded() },
                { showErrorToast(context, it) })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Assumes a non-null container; inflating without one throws here.
        _binding = DetectionZoneSettingBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback already stopped in onPause; this frees the player when the fragment itself is
        // destroyed.
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references so the destroyed view can be collected; later binding access would
        // throw.
        _binding = null
    }

    override fun onFinishLoading(player: LivePlayer) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.PLAYING)
    }

    override fun onPause() {
        super.onPause()
        player.stop()
    }

    override fun onPlayFailed(player: LivePlayer, error: Throwable) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.FAILED)
    }

    override fun onResume() {
        super.onResume()
        player.play()
    }

    override fun onStartLoading(player: LivePlayer) {
        binding.playerView.setState(DetectionPlayerView.LivePlayState.LOADING)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.detection_zone_setting_title))

        binding.playerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // Matches the preview's aspect ratio to the device's video so the drawn zones line up
            // with the picture.
            dimensionRatio = device.type.videoDimensionRatio
        }
        when (device.type) {
            // Zone coordinates are measured against these pixel sizes, e.g. 2048x1536 for Y0210;
            // other types keep the zone view's existing setting.
            DeviceType.Y0210 -> binding.regionView.setResolutions(2048, 1536)
            DeviceType.Y0410,
            DeviceType.Y0420 -> binding.regionView.setResolutions(2304, 1296)
            DeviceType.W0001 -> binding.regionView.setResolutions(1536, 1376)
            else -> {
            }
        }

        // region view
        binding.regionView.setDeleteBitmapID(DrawableIds.svg_ic_dashboard_device_delete)
        // Removal happens only when the user confirms the dialog.
        binding.regionView.setDeleteZoneCallback { zone ->
            DialogUtils.createDialog(
                requireContext(), null,
                getString(StringResources.detection_zone_tips3), null,
                getString(StringResources.dialog_action_ok),
                getString(StringResources.dialog_action_cancel),
                { binding.regionView.removeZone(zone) })
        }

        binding.addButton.setOnClickListener {
            // Caps the list at five zones: with five present, pressing add shows a tip instead of
            // adding a sixth.
            if (binding.regionView.getZoneList().size >= 5) {
                DialogUtils.createDialog(
                    requireContext(), null,
                    getString(StringResources.detection_zone_tips1), null,
                    getString(StringResources.dialog_action_ok)
                )
            } else {
                binding.regionView.addZone()
            }
        }
        binding.clearButton.setOnClickListener {
            // Clearing removes every zone, but only after the user confirms.
            DialogUtils.createDialog(
                requireContext(), null,
                getString(StringResources.detection_zone_tips2), null,
                getString(StringResources.dialog_action_yes),
                getString(StringResources.dialog_action_cancel),
                { binding.regionView.clearZones() })
        }

        // 设置保存按钮
        val saveText = getString(StringResources.button_action_save)
        // The toolbar action button triggers save.
        setActionText(saveText)
        setActionListener { save() }

        // setup player
        binding.playerView.surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // Gives the player the new surface to render into; clearSurface below detaches it
                // when the surface goes away.
                player.setSurface(holder.surface)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.clearSurface()
            }
        })

        binding.playerView.setTextClickableCall {
            // The help link opens a page chosen by device type.
            WebViewActivity.start(context, DeviceHelpUrls.getUrl(device.type))
        }

        // Runs last, once the resolution and callbacks are set up, so the loaded zones land in a
        // configured view.
        fetchSettings()
    }
}
