/*
 * Shows the settings list for one device, found by the serial in KEY_ID, and sends a tapped row to
 * its settings screen or activity. The rows are fixed on first use: an owner gets the full list
 * plus a footer with a remove action, and anyone else gets four rows. Values arrive
 * asynchronously: each loader finds its row in adapter.data by setting type, stores the value on
 * that item and calls notifyItemChanged, and does nothing if the row is absent. The loaders run in
 * onViewCreated and again in onResume after the firmware screen was launched, which isUpdateData
 * records. All subscriptions except the remove request's go into BaseFragment's mDisposables.
 */
package com.belvivik.android.store.devices.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import androidx.recyclerview.widget.LinearLayoutManager

import app.ui.binding.DeviceSettingsBinding
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.CloudStorageSettingFragment
import com.belvivik.android.store.devices.settings.DeviceSettingsViewModel
import com.belvivik.android.store.devices.settings.DismountAlertSettingFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.MotionSettingFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.NightVisionSettingFragment
import com.belvivik.android.store.devices.settings.NotificationSettingFragment
import com.belvivik.android.store.devices.settings.RecordingDurationFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.devices.settings.VideoQualitySettingFragment
import com.belvivik.android.store.devices.settings.Y0410SeriesWatermarkSettingFragment
import com.belvivik.android.store.devices.settings.face.FaceRecActivity
import com.belvivik.android.store.devices.settings.power.PowerManageActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.model.bean.Ringtone
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.service.RingtoneApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.widget.showRemoveDeviceDialog
import com.belvivik.common.SemVer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Arguments: KEY_ID holds the device serial used by every lookup, and IS_FORCED_UPDATE set to true
 * opens the firmware screen once for an owned device.
 */
class DeviceSettingsFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Set just before the firmware activity is launched, and read and cleared in onResume, so
     * returning from that activity reloads the row data once.
     */
    private var isUpdateData = false
    /**
     * Filled by getRingtoneInfo. navigate passes its id to the ringtone screen, and it stays null
     * until that load succeeds.
     */
    private var ringtone: Ringtone? = null

    private var _binding: DeviceSettingsBinding? = null
    private val binding get() = _binding!!

    /**
     * Null when the fragment has no arguments. Otherwise it defaults to false when the key is
     * absent, so only an explicit true triggers the forced path.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)


    /**
     * Looked up in DeviceManager on every read, so two reads can return different objects, or
     * null once the device is gone from the repository.
     */
    val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }

    /**
     * The parent device of this serial from DeviceManager. getRingtoneInfo reads its base version
     * to choose a ringtone source.
     */
    private val baseStationDevice: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findParentDevice(it) }


    private fun checkForFirmwareUpdates() {
        val device = device ?: return
        // The flag is set before the launch, so onResume refreshes when the activity returns. It
        // is set even when there is no context and nothing launches.
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.launch(it, device.sn, device.type, device.connectParams)
        }
    }

    private fun fetchFirmware() {
        // When the device is gone, an empty serial is sent. The result only fills the FIRMWARE
        // row, which exists only in the owner list.
        val disposable =
            DeviceApi.getFirmwareVersion(device?.sn ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .subscribe { firmware ->
                    val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    // indexOfFirst returns -1 when no row has this type, for example in the
                    // non-owner list, and the result is then dropped.
                    if (index != -1) {
                        adapter.data[index].firmware = firmware
                        adapter.notifyItemChanged(index)
                    }
                }

        addToComposite(disposable, mDisposables)
    }

    private fun fetchLatestFirmware() {
        val disposable =
            DeviceApi.fetchLatestFirmware(device?.type?.value ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .map { it.y0210 }
                .subscribe { firmware ->
                    val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    if (index != -1) {
                        // The current and latest versions sit on the same FIRMWARE row item, so
                        // the row can show both once both loads have finished, in either order.
                        adapter.data[index].latestFirmware = firmware
                        adapter.notifyItemChanged(index)
                    }
                }

        addToComposite(disposable, mDisposables)
    }

    private fun getDeviceName() {
        // Reads the name from the cached device, with no network call, so calling this on each
        // resume shows a name changed on another screen.
        val index = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0410 }
        if (index != -1) {
            adapter.data[index].name = device?.name
            adapter.notifyItemChanged(index)
        }
    }

    private fun getRecordingDuration() {
        // Safe calls throughout: with no device nothing is subscribed and nothing is added to
        // mDisposables.
        device?.p2p
            ?.getRecordingDuration()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { integer ->
                val index =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.RECORDING_DURATION }
                if (index != -1) {
                    adapter.data[index].recordingDuration = integer
                    adapter.notifyItemChanged(index)
                }
            }
            ?.let {
                addToComposite(it, mDisposables)
            }
    }


    private fun getRingtoneInfo() {
        val device = device ?: return
        // Two steps: the device reports its current sound id, then the list of available ringtones
        // is fetched, and both are combined into one Ringtone so the row can show the name of the
        // selected sound.
        device.p2p.getRingtoneInfo().map { it.sound }.flatMap { integer ->
            val baseVersion = this.baseStationDevice?.info?.baseVersion
            // Chooses the source by base-station version. For example, 1.0.86 or later uses the
            // per-device list, while 1.0.85, a missing parent or missing info uses the general
            // list.
            val isNew = baseVersion != null && baseVersion.isGreaterThanOrEqual(SemVer(1, 0, 86))
            if (isNew) {
                // The newer source is queried with this device's serial and the model string
                // y0210.
                RingtoneApi.getRingtones(device.sn, "y0210").checkError().extractData()
                    .map {
                        Ringtone(integer, 0, it)
                    }
            } else {
                RingtoneApi.getRingtones().checkError().extractData()
                    .map {
                        Ringtone(integer, 0, it)
                    }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .collectError("VolumeSetting")
            .subscribe({
                // The result is cached for navigate, and its name is then shown on the RINGTONE
                // row when that row exists.
                ringtone = it
                val index = adapter.data.indexOfFirst { it.t == DeviceSetting.RINGTONE }
                if (index != -1) {
                    adapter.data[index].name = it.getRingtoneName()
                    adapter.notifyItemChanged(index)
                }
            }, {
                // errors are ignored
            })
            .let {
                addToComposite(it, mDisposables)
            }
    }

    private fun goHelpStep() {
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutResources.bottom_sheet_onboard_default)
        val view = dialog.view
        val title = view.findViewById<TextView>(ViewIds.subTitle)
        val notNowBtn = view.findViewById<MaterialButton>(ViewIds.noBtn)
        title.text = getText(StringResources.device_settings_update_firmware_help_3)
        notNowBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Built lazily on first use by the adapter, and only for owned devices. The button asks for
     * confirmation before remove() is called.
     */
    private val footerView: View by lazy {
        val footerView =
            View.inflate(requireContext(), LayoutResources.view_footer_device_settings, null).apply {
                findViewById<TextView>(ViewIds.removeBtn).apply {
                    setOnClickListener {
                        // The dialog is told whether a cloud subscription exists and what the
                        // device type is, so it can offer to cancel that subscription along with
                        // the device.
                        requireContext().showRemoveDeviceDialog(
                            device?.subscription?.id != null, device!!.type
                        ) { isCloudSubscription ->
                            remove(
                                subscriptionId = if (isCloudSubscription) {
                                    device?.subscription?.id
                                } else {
                                    null
                                }
                            )
                        }
                    }
                }
            }
        footerView
    }

    private val itemList: List<DeviceSettingSection> by lazy {
        // Evaluated once per fragment instance, so ownership is read at first use. A change in
        // ownership later does not change the rows until the fragment is recreated.
        if (device?.isOwned == true) {
            // owner case: show the full settings list
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0210),
                DeviceSettingSection(DeviceSetting.WATERMARK, true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.MOTION),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.RINGTONE),
                DeviceSettingSection(DeviceSetting.POWER_MANAGEMENT),
                DeviceSettingSection(DeviceSetting.RECORDING_DURATION),
                DeviceSettingSection(DeviceSetting.DISMOUNT_ALERT),
                DeviceSettingSection(DeviceSetting.VIDEO_QUALITY),
                DeviceSettingSection(DeviceSetting.FIRMWARE),
                DeviceSettingSection(DeviceSetting.LIGHT),
                DeviceSettingSection(DeviceSetting.NIGHT_VISION, true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        } else {
            // not owner case: show basic settings only
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0210),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        }
    }

    private val adapter: RecordingSettingAdapter by lazy {
        // Lazy and held by the fragment, so it outlives each view. The same adapter and row data
        // are reattached when the view is recreated.
        val settingAdapter = RecordingSettingAdapter(itemList).apply {
            if (device?.isOwned == true) {
                // The footer, and so the remove action, is added only for owned devices.
                addFooterView(footerView)
            }
            // Taps go through the item's setting type to navigate. A missing item or a null type
            // does nothing.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                item?.t?.let { navigate(it) }
            }
        }
        settingAdapter
    }

    /**
     * Each fragment target replaces ViewIds.content_frame in the parent manager and is pushed under
     * its class name. That lets the back stack entry be found or popped by the same name. The four
     * animations are, in order, enter, exit, pop enter and pop exit.
     */
    private fun navigate(setting: DeviceSetting) {
        if (setting == DeviceSetting.DEVICE_NAME_Y0410) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<ModifyDeviceNameFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = ModifyDeviceNameFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.CLOUD_STORAGE) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<CloudStorageSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = CloudStorageSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.WATERMARK) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<Y0410SeriesWatermarkSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = Y0410SeriesWatermarkSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(Y0410SeriesWatermarkSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.MOTION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<MotionSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = MotionSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(MotionSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.NOTIFICATION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<NotificationSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = NotificationSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(NotificationSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.RINGTONE) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                // The ringtone id is null if getRingtoneInfo has not finished or failed, so the
                // ringtone screen must handle that case.
                val bundle = bundleOf(KEY_ID to device?.sn, "ringtone_id" to ringtone?.ringtoneId)
                replace<RingtoneSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = RingtoneSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(RingtoneSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.POWER_MANAGEMENT) {
            // Power management opens as its own activity rather than a fragment in content_frame.
            // Without a device it gets an empty serial and type 1.
            PowerManageActivity.start(
                context,
                device?.sn ?: "",
                device?.type?.value ?: 1
            )
        } else if (setting == DeviceSetting.RECORDING_DURATION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<RecordingDurationFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = RecordingDurationFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(RecordingDurationFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.DISMOUNT_ALERT) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<DismountAlertSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = DismountAlertSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(DismountAlertSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.VIDEO_QUALITY) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                // Video quality and night vision also get the device type and connection
                // parameters, apparently so they can talk to the device directly.
                val bundle = bundleOf(KEY_ID to device?.sn, "device_type" to device?.type?.value, "connect_params" to device?.connectParams)
                replace<VideoQualitySettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = VideoQualitySettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.FIRMWARE) {
            // Firmware has no fragment: it launches the update activity and marks data for refresh
            // on return.
            checkForFirmwareUpdates()
        } else if (setting == DeviceSetting.LIGHT) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<LightSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = LightSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(LightSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.NIGHT_VISION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn, "device_type" to device?.type?.value, "connect_params" to device?.connectParams)
                replace<NightVisionSettingFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = NightVisionSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(NightVisionSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.FACE) {
            // Opens face recognition as a separate activity, with an empty serial when the device
            // is gone.
            FaceRecActivity.start(context, device?.sn ?: "")
        } else if (setting == DeviceSetting.NETWORK_DIAGNOSIS) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<NetworkDiagnosisFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = NetworkDiagnosisFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.ABOUT_DEVICE) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<AboutDeviceFragment>(
                    ViewIds.content_frame,
                    args = bundle,
                    tag = AboutDeviceFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(AboutDeviceFragment::class.java.simpleName)
            }
        }
    }


    /**
     * The store history gets the serial only after the unbind succeeds, and then the
     * whole activity finishes. On failure a toast is shown and the device is kept both locally and
     * in the UI.
     */
    internal fun remove(subscriptionId: String? = null) {
        // Does nothing if the device is no longer in DeviceManager.
        val device = device ?: return
        val disposable = device.p2p
            .unbindCamera(subscriptionId)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .collectError("DeviceSettings")
            .subscribe({
                // delete from local store
                StoreViewModelHolder.removedDevice.value = device.sn
                activity?.finish()
            }, {
                toast(getString(StringResources.settings_tips9))
            })

        addToComposite(disposable, mDisposables)
    }

    private fun showMessageDialog(message: String) {
        context?.let { DialogUtils.showDialog(it, message = message, positiveText = "OK") }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass view is ignored. This fragment's view is always the one inflated from
        // DeviceSettingsBinding.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy adapter lives longer than the view, so the list is detached from it and its
        // layout manager before the binding is released, and the adapter keeps no hold on the
        // destroyed list.
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs the reloads only after a return from the firmware activity, so ordinary resumes do
        // not refetch. Only owners reload the device-side values, matching the rows in their list.
        if (isUpdateData) {
            isUpdateData = false

            // get device name
            getDeviceName()

            // If you are an owner, you can get the extra information
            if (device?.isOwned == true) {
                // get recording duration
                getRecordingDuration()

                // get current firmware
                fetchFirmware()

                // get latest firmware
                fetchLatestFirmware()

                // get ringtone info
                getRingtoneInfo()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.settings_title))

        // The same lazy adapter is attached on each view creation, so rows loaded for an earlier
        // view are still present.
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter

        // get device name
        getDeviceName()

        // If you are an owner, you can get the extra information
        if (device?.isOwned == true) {

            // get recording duration
            getRecordingDuration()

            // get current firmware
            fetchFirmware()

            // get latest firmware
            fetchLatestFirmware()

            // get ringtone info
            getRingtoneInfo()


            // A forced update applies only to owned devices. The argument is cleared, so this runs
            // once, after the first resume.
            if (isForcedUpdate == true) {
                // The flag is written back to the arguments, so a later view creation, such as
                // returning from a back-stack entry, does not open the firmware screen again.
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                // The launch is posted to run after the current layout pass rather than inside
                // onViewCreated. checkForFirmwareUpdates also sets isUpdateData, so the return
                // triggers a refresh.
                view.post { checkForFirmwareUpdates() }
            }
        }
    }
}
