package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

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

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CloudStorageSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NotificationSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.Y0410SeriesWatermarkSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face.FaceRecActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power.PowerManageActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001.DismountAlertSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001.RecordingDurationFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.model.bean.Ringtone
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.network.http.service.RingtoneService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showRemoveDeviceDialog
import com.belvivik.common.SemVer

import app.R

import databinding.FragmentDeviceSettingsBinding

import dialog.DialogHelper
import dialog.DisposableUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import repository.DeviceRepository

import rx.onIo
import rx.onMain
import rx.withProgress
import rx.withRetry
import rx.withTag

import ui.R as UiR

/**
 * Argument keys. KEY_ID is also the key under which the device's sn is handed to every child
 * screen opened from navigate.
 */
class DeviceSettingsFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Set only when the firmware update screen is launched, so the next onResume refetches the
     * rows that update may have changed. It is false on first display, so onResume does not repeat
     * the fetches done in onViewCreated.
     */
    private var isUpdateData = false
    private var ringtone: Ringtone? = null

    private var _binding: FragmentDeviceSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Null when the fragment has no arguments; callers compare with true, so null acts as false.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)


    /**
     * Looked up in DeviceRepository on every read, so two reads can return different objects, or
     * null once the device is gone from the repository.
     */
    val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }

    /**
     * Looked up with the same KEY_ID value as device.
     */
    private val baseStationDevice: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findBaseStation(it) }


    /**
     * The flag is set before the launch, so returning to this screen refreshes the rows. With no
     * context, nothing is launched but the flag stays set.
     */
    private fun checkForFirmwareUpdates() {
        val device = device ?: return
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.start(it, device.sn)
        }
    }

    /**
     * The result is written into the FIRMWARE row's data. A list without that row, such as the
     * non-owner list, drops the result.
     */
    private fun fetchFirmware() {
        val disposable =
            DeviceService.getFirmware(device?.sn ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onIo()
                .onMain()
                .withRetry()
                .subscribe { firmware ->
                    val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    if (index != -1) {
                        adapter.data[index].firmware = firmware
                        adapter.notifyItemChanged(index)
                    }
                }

        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * Fills latestFirmware on the same FIRMWARE row that fetchFirmware fills with the current
     * version. Either call may finish first because each updates its own field.
     */
    private fun fetchLatestFirmware() {
        val disposable =
            DeviceService.getFirmwareList(device?.type?.value ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onIo()
                .onMain()
                .map { it.y0210 }
                .withRetry()
                .subscribe { firmware ->
                    val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    if (index != -1) {
                        adapter.data[index].latestFirmware = firmware
                        adapter.notifyItemChanged(index)
                    }
                }

        DisposableUtils.add(disposable, mDisposables)
    }

    private fun getDeviceName() {
        // Only a row of type DEVICE_NAME_Y0410 receives the name. When no such row exists, index
        // is -1 and nothing changes.
        val index = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0410 }
        if (index != -1) {
            adapter.data[index].name = device?.name
            adapter.notifyItemChanged(index)
        }
    }

    private fun getRecordingDuration() {
        // Each step is null-safe, so a device without p2p starts no request and adds nothing to
        // mDisposables.
        device?.p2p
            ?.fetchRecordingDuration()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withRetry()
            ?.subscribe { integer ->
                val index =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.RECORDING_DURATION }
                if (index != -1) {
                    adapter.data[index].recordingDuration = integer
                    adapter.notifyItemChanged(index)
                }
            }
            ?.let {
                DisposableUtils.add(it, mDisposables)
            }
    }


    /**
     * Reads the device volume first, then loads a ringtone list. The volume and the list are
     * combined into one Ringtone with 0 as its second value.
     */
    private fun getRingtoneInfo() {
        val device = device ?: return
        device.p2p?.fetchRingtoneVolume()?.flatMap { integer ->
            val baseVersion = this.baseStationDevice?.info?.baseVersion
            // A base station at version 1.0.86 or later gets the per-device list for this sn. A
            // missing base station, or one with no baseVersion, falls back to the full list.
            val isNew = baseVersion != null && baseVersion.isGreaterThanOrEqual(SemVer(1, 0, 86))
            if (isNew) {
                RingtoneService.getRingtones("y0210", device.sn).onIo().onMain()
                    .map {
                        Ringtone(integer, 0, it)
                    }
            } else {
                RingtoneService.getAllRingtones().onIo().onMain()
                    .map {
                        Ringtone(integer, 0, it)
                    }
            }
        }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withTag("VolumeSetting")
            ?.subscribe({
                // Kept for navigate, which passes its ringtoneId to the ringtone screen. Until
                // this succeeds, that id is null.
                ringtone = it
                val index = adapter.data.indexOfFirst { it.t == DeviceSetting.RINGTONE }
                if (index != -1) {
                    adapter.data[index].name = it.ringtoneName
                    adapter.notifyItemChanged(index)
                }
            }, {
                // errors are ignored
            })
            ?.let {
                DisposableUtils.add(it, mDisposables)
            }
    }

    private fun goHelpStep() {
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)
        val view = dialog.view
        val title = view.findViewById<TextView>(R.id.subTitle)
        val notNowBtn = view.findViewById<MaterialButton>(R.id.noBtn)
        title.text = getText(R.string.device_settings_update_firmware_help_3)
        notNowBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Lazy, so the view is inflated once and the same footer is reused. It is added only for owned
     * devices.
     */
    private val footerView: View by lazy {
        val footerView =
            View.inflate(requireContext(), R.layout.view_footer_device_settings, null).apply {
                findViewById<TextView>(R.id.removeBtn).apply {
                    setOnClickListener {
                        // hasSubscription is true only when the device has a subscription id. The
                        // id is passed to remove only if the dialog reports that the user chose
                        // the cloud subscription; otherwise null is passed.
                        showRemoveDeviceDialog(
                            requireContext(),
                            hasSubscription = device?.subscription?.id != null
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

    /**
     * Built once, on first access, from the device's isOwned value at that moment. A later
     * ownership change does not rebuild the list. Empty DeviceSettingSection() entries are placed
     * between groups of settings.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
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

    /**
     * Lazy, so the adapter and its rows outlive onDestroyView. The rows keep their fetched values
     * when the view is recreated from the back stack, and the footer is added once.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        val settingAdapter = DeviceSettingAdapter(itemList).apply {
            if (device?.isOwned == true) {
                addFooterView(footerView)
            }
            // Rows without a setting type, such as the spacer sections, have a null t and do
            // nothing on click.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                item?.t?.let { navigate(it) }
            }
        }
        settingAdapter
    }

    /**
     * Each fragment target replaces R.id.content_frame in the parent manager and is pushed under
     * its class name. That lets the back stack entry be found or popped by the same name. The four
     * animations are, in order, enter, exit, pop enter and pop exit.
     */
    private fun navigate(setting: DeviceSetting) {
        if (setting == DeviceSetting.DEVICE_NAME_Y0410) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<ModifyDeviceNameFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = ModifyDeviceNameFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.CLOUD_STORAGE) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<CloudStorageSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = CloudStorageSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.WATERMARK) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<Y0410SeriesWatermarkSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = Y0410SeriesWatermarkSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(Y0410SeriesWatermarkSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.MOTION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<MotionSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = MotionSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(MotionSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.NOTIFICATION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<NotificationSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = NotificationSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(NotificationSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.RINGTONE) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                // ringtone_id is null until getRingtoneInfo has succeeded.
                val bundle = bundleOf(KEY_ID to device?.sn, "ringtone_id" to ringtone?.ringtoneId)
                replace<RingtoneSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = RingtoneSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(RingtoneSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.POWER_MANAGEMENT) {
            PowerManageActivity.launch(
                context,
                device?.sn ?: "",
                device?.type?.value ?: 1
            )
        } else if (setting == DeviceSetting.RECORDING_DURATION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<RecordingDurationFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = RecordingDurationFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(RecordingDurationFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.DISMOUNT_ALERT) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<DismountAlertSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = DismountAlertSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(DismountAlertSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.VIDEO_QUALITY) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<VideoQualitySettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = VideoQualitySettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.FIRMWARE) {
            // Opens an activity rather than a fragment; see checkForFirmwareUpdates for the
            // refresh on return.
            checkForFirmwareUpdates()
        } else if (setting == DeviceSetting.LIGHT) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<LightSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = LightSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(LightSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.NIGHT_VISION) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<NightVisionSettingFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = NightVisionSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(NightVisionSettingFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.FACE) {
            FaceRecActivity.start(context, device?.sn ?: "")
        } else if (setting == DeviceSetting.NETWORK_DIAGNOSIS) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<NetworkDiagnosisFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = NetworkDiagnosisFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
            }
        } else if (setting == DeviceSetting.ABOUT_DEVICE) {
            parentFragmentManager.commit {
                setCustomAnimations(
                    UiR.anim.slide_right_in,
                    UiR.anim.slide_fragment_left_out,
                    UiR.anim.slide_fragment_left_in,
                    UiR.anim.slide_right_out
                )
                val bundle = bundleOf(KEY_ID to device?.sn)
                replace<AboutDeviceFragment>(
                    R.id.content_frame,
                    args = bundle,
                    tag = AboutDeviceFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(AboutDeviceFragment::class.java.simpleName)
            }
        }
    }


    /**
     * The local DeviceBoundStore entry is removed only after deleteDevice succeeds, and then the
     * whole activity finishes. On failure a toast is shown and the device is kept both locally and
     * in the UI.
     */
    internal fun remove(subscriptionId: String? = null) {
        val device = device ?: return
        val disposable = device.p2p
            .deleteDevice(subscriptionId)
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .withTag("DeviceSettings")
            .subscribe({
                // delete from local store
                DeviceBoundStore.getStore().remove(device.sn)
                activity?.finish()
            }, {
                toast(getString(R.string.settings_tips9))
            })

        DisposableUtils.add(disposable, mDisposables)
    }

    private fun showMessageDialog(message: String) {
        context?.let { DialogHelper.show(it, message = message, positiveText = "OK") }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached here. Otherwise it would keep holding
        // the destroyed RecyclerView.
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before fetching, so one return from the update screen triggers one
        // refresh.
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

        ToolbarHelper.setTitle(this, getString(R.string.settings_title))

        // The lazy adapter is built here on first use, which also fixes itemList from the device
        // at this point.
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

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


            // A forced update applies only to owned devices. The argument is never cleared, so
            // this runs each time the view is created while it is set.
            if (isForcedUpdate == true) {
                checkForFirmwareUpdates()
            }
        }
    }
}
