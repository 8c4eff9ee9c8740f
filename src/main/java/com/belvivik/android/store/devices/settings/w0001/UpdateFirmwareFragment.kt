/*
 * Runs a firmware update for one device inside a dialog and then watches until the device reports
 * the latest versions or eight minutes pass. onCreate compares the current versions with the
 * latest ones to decide which parts need updating. update() starts the update over the device's
 * p2p link. Polling then alternates between asking the server (checkFirmwareVersion) and asking
 * the device itself (connect): when one path fails it hands off to the other, and only the
 * elapsed-time check ends the loop with FAILED. The status field is the shared state: it moves
 * from PENDING through UPDATING to SUCCESS or FAILED, and the one update button acts on whatever
 * status is current.
 */
package com.belvivik.android.store.devices.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.ui.binding.UpdateFirmwareBinding2
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setClickableText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Needs arguments KEY_ID (a device serial found in DeviceManager), KEY_FIRMWARE and
 * KEY_LATEST_FIRMWARE. If any is missing, onCreate stops early and no view is built.
 */
class UpdateFirmwareFragment : DialogFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val KEY_FIRMWARE = "firmware"
        const val KEY_LATEST_FIRMWARE = "latest_firmware"
    }

    internal val viewModel: StatusViewModel by activityViewModels()

    enum class Status {
        PENDING, UPDATING, SUCCESS, PARTIAL_FAILED, FAILED
    }

    internal var _binding: UpdateFirmwareBinding2? = null
    internal val binding get() = _binding!!

    private lateinit var device: Device

    private lateinit var firmware: Firmware
    internal lateinit var latestFirmware: Firmware

    internal var needsUpdateChime = false
    internal var needsUpdateDoorbell = false

    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each missing piece returns early. latestFirmware is assigned last, so if it is
        // initialized then device and firmware are set too, and onCreateView relies on this.
        val id = arguments?.getString(KEY_ID) ?: return

        device = DeviceManager.findDeviceBySn(id) ?: return

        firmware = arguments?.getParcelable(KEY_FIRMWARE) ?: return
        latestFirmware = arguments?.getParcelable(KEY_LATEST_FIRMWARE) ?: return

        // The chime part counts as outdated only when baseVersion is behind. The doorbell part
        // counts as outdated if any one of wifi, dsp or mcu is behind. For example, if only mcu is
        // lower, the chime flag is false and the doorbell flag is true.
        needsUpdateChime = firmware.baseVersion < latestFirmware.baseVersion

        needsUpdateDoorbell = firmware.wifiVersion < latestFirmware.wifiVersion ||
                firmware.dspVersion < latestFirmware.dspVersion ||
                firmware.mcuVersion < latestFirmware.mcuVersion
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns no view when onCreate bailed out, so the binding is never touched for an
        // incomplete fragment.
        if (!::latestFirmware.isInitialized) return null

        _binding = UpdateFirmwareBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Late Rx callbacks reach views only through _binding?., so after this they skip view work
        // instead of throwing.
        _binding = null
    }

    override fun onDestroy() {
        // Disposed in onDestroy, not onDestroyView, so polling keeps running across view
        // recreation and only stops when the fragment itself goes.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses are swallowed while this dialog is shown
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, true) {
        }

        binding.closeBtn.setOnClickListener {
            popBackStackIfAdded()
        }

        // One button does different things by status: it starts the update, applies the result and
        // closes, opens help after a failure, or is ignored while updating.
        binding.updateBtn.setOnClickListener {
            when(status) {
                Status.PENDING -> {
                    update()
                }
                Status.SUCCESS -> {
                    // Writes the latest versions into the cached device info so other screens see
                    // the new firmware at once, then signals the device list to reload before
                    // closing.
                    device.info?.baseVersion = latestFirmware.baseVersion
                    device.info?.dspVersion = latestFirmware.dspVersion
                    device.info?.mcuVersion = latestFirmware.mcuVersion
                    device.info?.wifiVersion = latestFirmware.wifiVersion

                    StoreViewModelHolder.reloadDeviceList.value = Unit

                    popBackStackIfAdded()
                }
                Status.PARTIAL_FAILED, Status.FAILED -> {
                    showHelp()
                }
                Status.UPDATING -> {
                //nothing
                }
            }
        }

        // Sets PENDING each time a view is created, after the listeners are attached, so the
        // screen is drawn in its starting state.
        status = Status.PENDING
    }

    /**
     * Each change redraws the screen through StatusObserver; changes that arrive with no view
     * update the field but touch no views.
     */
    private var status: Status by StatusObserver(Status.PENDING, this)

    private val disposables = CompositeDisposable()

    private fun checkFirmwareVersion() {
        // Elapsed time in whole minutes, using integer division. For example, 479,999 ms gives 7
        // and polling continues, while 480,000 ms gives 8 and the status becomes FAILED.
        val waitDuration = (System.currentTimeMillis() - startTime) / (1000 * 60)
        if (waitDuration >= 8) {
            status = Status.FAILED
            return
        }

        // Asks the server for the device's reported versions. The steps after the fetch run on the
        // main thread, so the animation calls are made on the UI thread.
        DeviceApi.getFirmwareVersion(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map {
                // Once the chime part reaches the latest version, its animation is limited to
                // frames 18–50 with no repeat and played. Clearing the flag keeps this from firing
                // again on later polls.
                if (needsUpdateChime && it.baseVersion >= latestFirmware.baseVersion) {
                    needsUpdateChime = false

                    _binding?.chimeAnimView?.setMaxFrame(50)
                    _binding?.chimeAnimView?.setMinFrame(18)
                    _binding?.chimeAnimView?.repeatCount = 0
                    _binding?.chimeAnimView?.playAnimation()
                }

                if (needsUpdateDoorbell && it.wifiVersion >= latestFirmware.wifiVersion &&
                    it.dspVersion >= latestFirmware.dspVersion &&
                    it.mcuVersion >= latestFirmware.mcuVersion) {
                    needsUpdateDoorbell = false

                    _binding?.doorbellAnimView?.setMaxFrame(50)
                    _binding?.doorbellAnimView?.setMinFrame(18)
                    _binding?.doorbellAnimView?.repeatCount = 0
                    _binding?.doorbellAnimView?.playAnimation()
                }

                // Any part still behind becomes an error. The error drives retry(3) below, which
                // resubscribes the whole chain, so one call can query the server up to four times
                // before connect() takes over.
                if (it.isLessThan(latestFirmware)) {
                    throw IllegalStateException("CheckServerFirmwareVersion")
                }

                return@map it
            }
            .retry(3)
            .collectError("CheckFirmwareVersion")
            .subscribe({
                status = Status.SUCCESS
            }, {
                // After the server retries are used up, the device is asked directly instead.
                connect()
            })
            .addToComposite(disposables)
    }

    private fun connect() {
        // Reads the versions straight from the device over p2p and wraps them as a Firmware so
        // isLessThan can compare them with latestFirmware.
        device.p2p
            .getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                val firmware = Firmware(
                    null,
                    it.baseVersion.toString(),
                    it.wifiVersion.toString(),
                    it.dspVersion.toString(),
                    it.mcuVersion.toString())

                // If the device still reports older firmware, the error handler goes back to
                // checkFirmwareVersion, which first checks the eight-minute limit again.
                if (firmware.isLessThan(latestFirmware)) {
                    throw IllegalStateException("CheckDeviceFirmwareVersion")
                }

                return@map firmware
            }
            .collectError("CheckFirmwareVersion")
            .subscribe({
                // Success is shown first, and then the versions the device reported are sent to
                // the server.
                status = Status.SUCCESS
                updateFirmwareVersion(it)
            }, {
                checkFirmwareVersion()
            })
            .addToComposite(disposables)
    }

    private fun updateFirmwareVersion(version: Firmware) {
        // The server takes each version as a string under these four keys.
        val params = mapOf(
            "base_version" to version.baseVersion.toString(),
            "871_version" to version.wifiVersion.toString(),
            "t30_version" to version.dspVersion.toString(),
            "mc_version" to version.mcuVersion.toString()
        )

        // Added to globalDisposables instead of this fragment's set, so onDestroy does not cancel
        // the report. Both success and error are ignored.
        DeviceApi.updateFirmware(device.sn, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .subscribe({}, {})
            .addToComposite(globalDisposables)
    }

    private fun showHelp() {
        val context = requireContext()
        // Help is shown in a bottom sheet built from a shared layout: an OK button, a title, and a
        // subtitle with a tappable link.
        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            val view = View.inflate(context, LayoutResources.bottom_sheet_onboard_default, null)

            view.findViewById<Button>(ViewIds.noBtn).apply {
                text = getString(StringResources.dialog_action_ok)
                setOnClickListener {
                    dismiss()
                }
            }

            view.findViewById<TextView>(ViewIds.title).text = getString(StringResources.button_show_quick_help)

            view.findViewById<TextView>(ViewIds.subTitle).apply {
                text = getText(StringResources.device_setting_update_help)
                val link = getString(StringResources.button_here)
                // Tapping the link closes this dialog and the sheet, then opens the help page in
                // WebViewActivity.
                setClickableText(link, {
                    this@UpdateFirmwareFragment.popBackStackIfAdded()
                    dismiss()

                    // The page address comes from the system property if it is set; otherwise the
                    // built-in default is used.
                    WebViewActivity.start(this@UpdateFirmwareFragment.context, System.getProperty("store.help.firmware.url", "https://help.vendor.example/hc/en-us/articles/360039354792"))
                })
            }

            customView(view = view)
        }
    }

    private fun update() {
        // UPDATING is set before the request, so further taps on the button are ignored while it
        // runs.
        status = Status.UPDATING

        device.p2p
            .updateFirmware()
            .observeOn(AndroidSchedulers.mainThread())
            .collectError("UpdateFirmware")
            .subscribe({
                // The eight-minute window starts only once the device has accepted the update
                // command.
                startTime = System.currentTimeMillis()
                checkFirmwareVersion()
            }, {
                // If the device rejects or fails the update command, the status becomes FAILED and
                // no polling starts.
                status = Status.FAILED
            })
            .addToComposite(disposables)
    }
}
