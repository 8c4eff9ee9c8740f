package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.airbnb.lottie.LottieDrawable
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.globalDisposables
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setClickable
import databinding.UpdateFirmwareBinding
import dialog.addTo
import dialog.dismissFragment
import res.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import rx.applyHttpHandling
import rx.applyResultHandling
import rx.withTag
import repository.DeviceRepository

class UpdateFirmwareFragment : DialogFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val KEY_FIRMWARE = "firmware"
        const val KEY_LATEST_FIRMWARE = "latest_firmware"
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    enum class Status {
        PENDING, UPDATING, SUCCESS, PARTIAL_FAILED, FAILED
    }

    private var _binding: UpdateFirmwareBinding? = null
    private val binding get() = _binding!!

    private lateinit var device: Device

    private lateinit var firmware: Firmware
    private lateinit var latestFirmware: Firmware

    private var needsUpdateChime = false
    private var needsUpdateDoorbell = false

    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any missing argument or unknown device returns early, leaving the lateinit fields unset;
        // onCreateView then returns no view.
        val id = arguments?.getString(KEY_ID) ?: return

        device = DeviceRepository.getDevice(id) ?: return

        firmware = arguments?.getParcelable(KEY_FIRMWARE) ?: return
        latestFirmware = arguments?.getParcelable(KEY_LATEST_FIRMWARE) ?: return

        // The chime depends only on baseVersion; the doorbell needs an update if any of its wifi,
        // dsp or mcu versions is behind.
        needsUpdateChime = firmware.baseVersion < latestFirmware.baseVersion

        needsUpdateDoorbell = firmware.wifiVersion < latestFirmware.wifiVersion ||
                firmware.dspVersion < latestFirmware.dspVersion ||
                firmware.mcuVersion < latestFirmware.mcuVersion
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // latestFirmware is assigned last in onCreate, so if it is set, device and firmware are
        // set too.
        if (!::latestFirmware.isInitialized) return null

        _binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The binding is cleared here because the view can be destroyed while the fragment
        // instance lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses are swallowed while this dialog is shown
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, true) {
        }

        binding.statusContainer.setOnClickListener {
            dismissFragment()
        }

        binding.actionButton.setOnClickListener {
            when(status) {
                Status.PENDING -> {
                    update()
                }
                Status.SUCCESS -> {
                    // The target versions are copied into the cached device info before
                    // deviceInfoChanged is emitted, so listeners read the new values.
                    device.info?.baseVersion = latestFirmware.baseVersion
                    device.info?.dspVersion = latestFirmware.dspVersion
                    device.info?.mcuVersion = latestFirmware.mcuVersion
                    device.info?.wifiVersion = latestFirmware.wifiVersion

                    DeviceBoundStore.deviceInfoChanged().n(Unit)

                    dismissFragment()
                }
                Status.PARTIAL_FAILED, Status.FAILED -> {
                    showHelp()
                }
                Status.UPDATING -> {
                //nothing
                }
            }
        }

        // Delegates.observable fires even when the value does not change, so this fills in the
        // PENDING text once the view exists.
        status = Status.PENDING
    }

    /**
     * Changes that arrive with no view (before onCreateView or after onDestroyView) update the
     * field but touch no views.
     */
    private var status: Status by Delegates.observable(Status.PENDING) { _, _, v ->
        if (_binding == null) return@observable
        when(v) {
            Status.PENDING -> {
                binding.contentText.text = when {
                    // Text variants: both parts updating, chime only, or anything else (doorbell
                    // only).
                    needsUpdateChime && needsUpdateDoorbell -> Html.fromHtml(getString(R.string.device_settings_update_firmware_content_0))
                    needsUpdateChime -> Html.fromHtml(getString(R.string.device_settings_update_firmware_content_1))
                    else -> Html.fromHtml(getString(R.string.device_settings_update_firmware_content_2))
                }
            }
            Status.UPDATING -> {
                // Hiding the status container removes tap-to-dismiss while the update runs, and
                // hiding the action button keeps update() from being started a second time.
                binding.statusContainer.visibility = View.GONE
                binding.titleText.visibility = View.GONE
                binding.contentText.text = getString(R.string.device_settings_update_firmware_updating)

                if (needsUpdateChime) {
                    binding.chimeContainer.visibility = View.VISIBLE
                    binding.lottieChime.setMinFrame(0)
                    binding.lottieChime.setMaxFrame(17)
                    binding.lottieChime.repeatCount = LottieDrawable.INFINITE
                    binding.lottieChime.v()
                }

                if (needsUpdateDoorbell) {
                    binding.doorbellContainer.visibility = View.VISIBLE
                    binding.lottieDoorbell.setMinFrame(0)
                    binding.lottieDoorbell.setMaxFrame(17)
                    binding.lottieDoorbell.repeatCount = LottieDrawable.INFINITE
                    binding.lottieDoorbell.v()
                }

                binding.actionButton.visibility = View.GONE
            }
            Status.SUCCESS -> {
                binding.statusContainer.visibility = View.VISIBLE
                binding.statusIcon.setImageResource(R.drawable.svg_ic_setting_update_success)
                binding.titleText.visibility = View.VISIBLE
                binding.titleText.text = getString(R.string.device_settings_update_firmware_success_title)
                binding.contentText.text = getString(R.string.device_settings_update_firmware_success_text)

                binding.chimeContainer.visibility = View.GONE
                binding.lottieChime.u()

                binding.doorbellContainer.visibility = View.GONE
                binding.lottieDoorbell.u()

                binding.actionButton.visibility = View.VISIBLE
                binding.actionButton.text = getString(R.string.dialog_action_ok)

                // latestFirmware is published to the activity-scoped view model so the settings
                // screen can see the installed version.
                val vm = viewModel.latestFirmwareData()
                vm.n(latestFirmware)
            }
            Status.PARTIAL_FAILED -> {
                binding.statusContainer.visibility = View.VISIBLE
                binding.statusIcon.setImageResource(R.drawable.svg_ic_setting_update_warring)
                binding.titleText.visibility = View.VISIBLE
                // The success title is reused, because some components did update.
                binding.titleText.text = getString(R.string.device_settings_update_firmware_success_title)
                binding.contentText.text = getString(R.string.device_settings_update_firmware_partial_failed_text)

                binding.chimeContainer.visibility = View.GONE
                binding.lottieChime.u()

                binding.doorbellContainer.visibility = View.GONE
                binding.lottieDoorbell.u()

                binding.actionButton.visibility = View.VISIBLE
                binding.actionButton.text = getString(R.string.button_help)
            }
            Status.FAILED -> {
                binding.statusContainer.visibility = View.VISIBLE
                binding.statusIcon.setImageResource(R.drawable.svg_ic_setting_update_failed)
                binding.titleText.visibility = View.VISIBLE
                binding.titleText.text = getString(R.string.device_settings_update_firmware_failed_title)
                binding.contentText.text = getString(R.string.device_settings_update_firmware_failed_text)

                binding.chimeContainer.visibility = View.GONE
                binding.lottieChime.u()

                binding.doorbellContainer.visibility = View.GONE
                binding.lottieDoorbell.u()

                binding.actionButton.visibility = View.VISIBLE
                binding.actionButton.text = getString(R.string.button_help)
            }
        }
    }

    private val disposables = CompositeDisposable()

    private fun checkFirmwareVersion() {
        // Elapsed whole minutes since the device accepted the upgrade; integer division truncates,
        // so 479,999 ms gives 7 and 480,000 ms gives 8.
        val waitDuration = (System.currentTimeMillis() - startTime) / (1000 * 60)
        if (waitDuration >= 8) {
            status = Status.FAILED
        }

        DeviceService.getFirmware(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applyHttpHandling()
            .applyResultHandling()
            .map {
                // Each component's finish animation plays only once, because its needs flag is
                // cleared as soon as its reported versions reach the target.
                if (needsUpdateChime && it.baseVersion >= latestFirmware.baseVersion) {
                    needsUpdateChime = false

                    // Frames 18–50 play once as the completion animation, replacing the 0–17
                    // waiting loop started in UPDATING.
                    _binding?.lottieChime?.setMaxFrame(50)
                    _binding?.lottieChime?.setMinFrame(18)
                    _binding?.lottieChime?.repeatCount = 0
                    _binding?.lottieChime?.v()
                }

                if (needsUpdateDoorbell && it.wifiVersion >= latestFirmware.wifiVersion &&
                    it.dspVersion >= latestFirmware.dspVersion &&
                    it.mcuVersion >= latestFirmware.mcuVersion) {
                    needsUpdateDoorbell = false

                    _binding?.lottieDoorbell?.setMaxFrame(50)
                    _binding?.lottieDoorbell?.setMinFrame(18)
                    _binding?.lottieDoorbell?.repeatCount = 0
                    _binding?.lottieDoorbell?.v()
                }

                // Throwing while any version is still behind makes retry(3) resubscribe, so the
                // server is queried up to four times before falling back to connect().
                if (it.isLessThan(latestFirmware)) {
                    throw IllegalStateException("CheckServerFirmwareVersion")
                }

                return@map it
            }
            .retry(3)
            .withTag("CheckFirmwareVersion")
            .subscribe({
                status = Status.SUCCESS
            }, {
                connect()
            })
            .addTo(disposables)
    }

    private fun connect() {
        device.p2p
            .getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Builds a Firmware from the versions the device reports over p2p, so it can be
                // compared with latestFirmware the same way as the server's answer.
                val firmware = Firmware(
                    null,
                    it.baseVersion.toString(),
                    it.wifiVersion.toString(),
                    it.dspVersion.toString(),
                    it.mcuVersion.toString())

                if (firmware.isLessThan(latestFirmware)) {
                    throw IllegalStateException("CheckDeviceFirmwareVersion")
                }

                return@map firmware
            }
            .withTag("CheckFirmwareVersion")
            .subscribe({
                // The device's own versions are sent to the server, because this branch is reached
                // only after the server still reported older firmware.
                status = Status.SUCCESS
                updateFirmwareVersion(it)
            }, {
                checkFirmwareVersion()
            })
            .addTo(disposables)
    }

    private fun updateFirmwareVersion(version: Firmware) {
        val params = mapOf(
            "base_version" to version.baseVersion.toString(),
            "871_version" to version.wifiVersion.toString(),
            "t30_version" to version.dspVersion.toString(),
            "mc_version" to version.mcuVersion.toString()
        )

        // This request is added to globalDisposables rather than to this fragment's disposables.
        DeviceService.updateFirmware(device.sn, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applyHttpHandling()
            .subscribe()
            .addTo(globalDisposables)
    }

    private fun showHelp() {
        val context = requireContext()
        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            val view = View.inflate(context, R.layout.bottom_sheet_onboard_default, null)

            view.findViewById<Button>(R.id.noBtn).apply {
                text = getString(R.string.dialog_action_ok)
                setOnClickListener {
                    dismiss()
                }
            }

            view.findViewById<TextView>(R.id.title).text = getString(R.string.button_show_quick_help)

            view.findViewById<TextView>(R.id.subTitle).apply {
                text = getText(R.string.device_setting_update_help)
                val link = getString(R.string.button_here)
                setClickable(link) {
                    // Both this fragment and the bottom sheet are closed before the help page
                    // opens.
                    this@UpdateFirmwareFragment.dismissFragment()
                    dismiss()

                    AdvancedWebViewActivity.start(this@UpdateFirmwareFragment.context, "https://help.vendor.example/hc/en-us/articles/360039354792")
                }
            }

            customView(view = view)
        }
    }

    private fun update() {
        status = Status.UPDATING

        device.p2p
            .upgradeFirmware()
            .observeOn(AndroidSchedulers.mainThread())
            .withTag("UpdateFirmware")
            .subscribe({
                // The wait window starts only once the device accepts the upgrade command, not
                // when the button is tapped.
                startTime = System.currentTimeMillis()
                checkFirmwareVersion()
            }, {
                status = Status.FAILED
            })
            .addTo(disposables)
    }
}
