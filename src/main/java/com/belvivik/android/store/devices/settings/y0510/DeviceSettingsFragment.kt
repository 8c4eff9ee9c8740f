/*
 * Shows and drives the settings list for one camera, looked up by the serial number passed in the
 * fragment arguments. The rows depend on whether the current user owns the device: owners get the
 * full grouped list, shared users get three rows. For owners, device details come over the
 * device's p2p link and firmware versions over HTTP; each result is written into its matching row,
 * and only that row is redrawn. Tapping a row either pushes a sub-screen into content_frame with a
 * back-stack entry, or runs an action here (SD format, firmware update, reboot confirmation). The
 * isUpdateData flag links the firmware-update launch to onResume, so the list reloads when the
 * user comes back.
 */
package com.belvivik.android.store.devices.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DeviceSettingsBinding
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.CloudStorageSettingFragment
import com.belvivik.android.store.devices.settings.DeviceSettingsViewModel
import com.belvivik.android.store.devices.settings.IndicatorLightSettingSettingFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.NightVisionSettingFragment
import com.belvivik.android.store.devices.settings.NotificationSettingFragment
import com.belvivik.android.store.devices.settings.RebootDeviceFragment
import com.belvivik.android.store.devices.settings.RecordingModeSettingFragment
import com.belvivik.android.store.devices.settings.ScreenFlipSettingFragment
import com.belvivik.android.store.devices.settings.SleepModeSettingFragment
import com.belvivik.android.store.devices.settings.SoundSettingFragment
import com.belvivik.android.store.devices.settings.TimeZoneSettingFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.devices.settings.UserManagementFragment
import com.belvivik.android.store.devices.settings.Y0310SeriesMotionSettingFragment
import com.belvivik.android.store.devices.settings.Y0310SeriesWatermarkSettingFragment
import com.belvivik.android.store.model.FirmwareList
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.showRemoveDevice
import com.belvivik.android.store.widget.showRemoveSharedDevice
import com.belvivik.android.store.widget.showSubscriptionPlansTip
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceSettingsFragment : BaseFragment() {

    private var _binding: DeviceSettingsBinding? = null
    /**
     * Non-null view of _binding; it throws if used before onCreateView or after onDestroyView, so
     * async callbacks here go through the adapter rather than the binding.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so deviceInfo stored here is shared with the other fragments the
     * activity hosts and outlives this fragment's view.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()
    /**
     * Built lazily once per fragment instance and attached as the adapter footer; it holds the
     * remove button, whose flow depends on ownership.
     */
    private val footerView by lazy {
        View.inflate(requireContext(), LayoutResources.view_footer_device_settings, null).apply {
            findViewById<TextView>(ViewIds.removeBtn).setOnClickListener {
                val context = requireContext()
                // device is a getter that looks the device up again on every read, so the later
                // device?. reads inside the callbacks may see a different or missing device.
                device.let {
                    if (it != null && it.isOwned) {
                        // Runs when the remove dialog is confirmed; the subscription id is sent as
                        // orderId only if the user ticked removeVideo. Otherwise it stays null and
                        // remove sends no order.
                        val onPositive: (removeVideo: Boolean) -> Unit = { removeVideo ->
                            var orderId: String? = null
                            if (removeVideo) {
                                orderId = device?.subscription?.id
                            }
                            remove(orderId)
                        }
                        // The remove-video option is offered only when the device has a
                        // subscription id. Example: subscription null → false, so the dialog hides
                        // that choice and onPositive can only get false.
                        val isShowRemoveVideo = device?.subscription?.id != null
                        showRemoveDevice(
                            context,
                            isShowRemoveVideo,
                            device!!.type,
                            onPositive
                        )
                    } else {
                        // Shared (not owned) devices, or a failed lookup, get the shared-device
                        // dialog, which always releases without an orderId.
                        showRemoveSharedDevice(context) {
                            remove()
                        }
                    }
                }
            }
        }
    }

    /**
     * Fixed row model, chosen once on first use from the ownership seen at that moment; later
     * ownership changes do not rebuild it. Empty DeviceSettingSection() entries sit between the
     * groups and at both ends.
     */
    private val itemList by lazy {
        device.let {
            if (it != null && it.isOwned) {
                arrayListOf(
                    DeviceSettingSection(),

                    DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0510),
                    DeviceSettingSection(DeviceSetting.SD_CARD),
                    DeviceSettingSection(DeviceSetting.RECORDING_MODE),
                    DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
                    DeviceSettingSection(DeviceSetting.WATERMARK_AND_TIME),
                    DeviceSettingSection(DeviceSetting.WIFI, true),

                    DeviceSettingSection(),

                    DeviceSettingSection(DeviceSetting.MOTION),
                    DeviceSettingSection(DeviceSetting.SOUND),
                    DeviceSettingSection(DeviceSetting.NOTIFICATION),
                    DeviceSettingSection(DeviceSetting.CAMERA_SWITCH),
                    DeviceSettingSection(DeviceSetting.STATUS_LIGHT),
                    DeviceSettingSection(DeviceSetting.SCREEN_FLIP),
                    DeviceSettingSection(DeviceSetting.FIRMWARE),
                    DeviceSettingSection(DeviceSetting.NIGHT_VISION),
                    DeviceSettingSection(DeviceSetting.TIME_ZONE, true),

                    DeviceSettingSection(),

                    DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
                    DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                    DeviceSettingSection(DeviceSetting.REBOOT),
                    DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),

                    DeviceSettingSection(),
                )
            } else {
                // Shared-device list: name, notification and about rows only. Because of this, the
                // fetch helpers must tolerate a missing row (their indexOfFirst returns -1).
                arrayListOf(
                    DeviceSettingSection(),

                    DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0510),
                    DeviceSettingSection(DeviceSetting.NOTIFICATION),
                    DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),

                    DeviceSettingSection(),
                )
            }
        }
    }
    /**
     * The adapter is a lazy fragment field, so it survives view destruction and is reattached to
     * the new RecyclerView in onViewCreated.
     */
    private val adapter by lazy {
        DeviceSettingAdapter(itemList).apply {
            addFooterView(footerView)
            // The clicked item is cast to DeviceSettingSection?; a null item is skipped. Every
            // row, separators included, goes to navigate, which ignores settings it has no branch
            // for.
            setOnItemClickListener { adapter, _, position ->
                (adapter.getItem(position) as DeviceSettingSection?)?.let {
                    navigate(it)
                }
            }
        }
    }

    /**
     * KEY_ID names the argument this fragment reads and the argument it passes on to every
     * sub-screen.
     */
    companion object {

        const val KEY_ID = "device_id"

        /**
         * Boolean argument. When true on an owned device, onViewCreated opens the firmware update
         * screen once.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Recomputed on every access: null when there are no arguments, no KEY_ID, or no device known
     * to DeviceManager for that serial number.
     */
    private val device: Device?
        get() {
            return arguments?.getString(KEY_ID)?.let {
                DeviceManager.findDeviceBySn(it)
            }
        }

    /**
     * Set just before the firmware update activity is launched and consumed by onResume, so the
     * list is reloaded only after returning from that flow, not on every resume.
     */
    private var isUpdateData = false

    /**
     * Launches the firmware update activity with the serial number, type and connection
     * parameters. Does nothing if the device cannot be found.
     */
    private fun checkForFirmwareUpdates() {
        val device = device ?: return

        // The flag is set before the launch. If context is null, nothing is launched, but the next
        // onResume still refreshes once.
        isUpdateData = true

        context?.let { context ->
            UpdateFirmwareActivity.launch(
                context,
                device.sn,
                device.type,
                device.connectParams
            )
        }
    }

    /**
     * Deletes this device's local files from two directories derived from its serial number. The
     * work runs on the io scheduler, and the loading indicator is hidden in doFinally whether the
     * deletion succeeds or fails.
     */
    private fun clearCache() {
        showLoading()

        // Single.create wraps the blocking deletions so they run off the main thread; any
        // exception is passed to onError rather than thrown on the caller.
        val d = Single
            .create<Unit> { emitter ->
                try {
                    FileUtils.deleteAllInDir(UtilFile.getSnDir(device?.sn ?: ""))
                    FileUtils.deleteAllInDir("${UtilFile.getFilesSubdir()}/${device?.sn ?: ""}")

                    emitter.onSuccess(Unit)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                hideLoading()
            }
            .subscribe {

            }

        // Registered in mDisposables, the same composite every subscription in this class uses.
        d.addToComposite(mDisposables)
    }

    /**
     * Gets the device's current firmware version over HTTP and stores it on the FIRMWARE row.
     * Shared-device lists have no such row, so index -1 skips the update.
     */
    private fun fetchFirmware() {
        val d = DeviceApi.getFirmwareVersion(
            device?.sn ?: ""
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe { firmware ->
                adapter.data.let {
                    // The row position is looked up by setting key, not by a fixed index, because
                    // the two row lists differ.
                    val index = it.indexOfFirst {
                        it.t == DeviceSetting.FIRMWARE
                    }

                    if (index != -1) {
                        it[index].firmware = firmware
                        // Redraws just this row; the other rows keep their state.
                        adapter.notifyItemChanged(index)
                    }
                }
            }

        d.addToComposite(mDisposables)

    }

    /**
     * Gets the newest available firmware for this device kind; the kind falls back to 0 when the
     * device or its type is missing. The y0510 entry of the returned FirmwareList is stored on the
     * FIRMWARE row beside the current version.
     */
    private fun fetchLatestFirmware() {
        val d = DeviceApi.fetchLatestFirmware(
            kind = device?.type?.value ?: 0
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map(FirmwareList::y0510)
            .collectError()
            .subscribe { firmware ->
                adapter.data.let {
                    val index = it.indexOfFirst {
                        it.t == DeviceSetting.FIRMWARE
                    }

                    if (index != -1) {
                        it[index].latestFirmware = firmware
                        adapter.notifyItemChanged(index)
                    }
                }
            }

        d.addToComposite(mDisposables)
    }


    /**
     * Asks for confirmation, then formats the SD card over p2p. The cached deviceInfo decides the
     * wording: needFormat == 1 gets a yes/cancel prompt, anything else (including no info yet)
     * gets a titled ok/cancel warning. Both branches do the same work when confirmed.
     */
    private fun formatSDCard() {

        // Reads the info cached by getDeviceInfo. Until that call succeeds, deviceInfo is null and
        // the else branch is used.
        if (viewModel.deviceInfo?.needFormat == 1) {
            requireContext().let { context ->
                DialogUtils.createDialog(
                    context,
                    message = context.getString(StringResources.settings_tips8),
                    positiveActionText = context.getString(StringResources.dialog_action_yes),
                    onPositive = {
                        device?.p2p?.formatSDCard()?.observeOn(AndroidSchedulers.mainThread())?.let {
                            // showLoadingHUD shows a progress indicator while the format runs; the
                            // chain is on the main thread, so the toast and list updates below are
                            // safe to run there.
                            val d = it.showLoadingHUD(requireContext())
                                .subscribe({
                                    showToast(
                                        this@DeviceSettingsFragment.context,
                                        getString(StringResources.settings_tips3)
                                    )

                                    // The card's state has changed, so device info is fetched
                                    // again to redraw the SD card, Wi-Fi and time zone rows. Then
                                    // the local files for this device are deleted.
                                    getDeviceInfo()
                                    clearCache()
                                }, { e ->
                                    showErrorToast(this@DeviceSettingsFragment.context, e)
                                })

                            // If the device, its p2p link or formatSDCard gives null, the ?.let
                            // skips everything and confirming does nothing visible.
                            d.addToComposite(mDisposables)
                        }
                    },
                    negativeActionText = context.getString(StringResources.dialog_action_cancel),
                )
            }
        } else {
            requireContext().let { context ->
                DialogUtils.createDialog(
                    context,
                    title = context.getString(StringResources.settings_tips1),
                    message = context.getString(StringResources.settings_tips2),
                    positiveActionText = context.getString(StringResources.dialog_action_ok),
                    onPositive = {
                        device?.p2p?.formatSDCard()?.observeOn(AndroidSchedulers.mainThread())?.let {
                            val d = it.showLoadingHUD(requireContext())
                                .subscribe({
                                    showToast(
                                        this@DeviceSettingsFragment.context,
                                        getString(StringResources.settings_tips3)
                                    )

                                    getDeviceInfo()
                                    clearCache()
                                }, { e ->
                                    showErrorToast(this@DeviceSettingsFragment.context, e)
                                })

                            d.addToComposite(mDisposables)
                        }

                    },
                    negativeActionText = context.getString(StringResources.dialog_action_cancel),
                )
            }
        }
    }

    /**
     * Asks the device over p2p for its info. One result fills three rows (SD card, Wi-Fi, time
     * zone), is cached in the shared view model, and is copied onto the device object. Failures
     * are only logged, so the rows keep their old content.
     */
    private fun getDeviceInfo() {
        // Nothing is requested if there is no device or p2p link, so shared and missing devices
        // simply keep blank info rows.
        device?.p2p?.getDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())?.let {
            val d = it.subscribe({ info ->

                //sd卡
                adapter.data.let {
                    val index = it.indexOfFirst {
                        it.t == DeviceSetting.SD_CARD
                    }

                    if (index != -1) {
                        // The same info object is given to each row; each row presumably shows its
                        // own part of it.
                        it[index].info = info
                        adapter.notifyItemChanged(index)
                    }
                }

                //wifi
                adapter.data.let {
                    val index = it.indexOfFirst {
                        it.t == DeviceSetting.WIFI
                    }

                    if (index != -1) {
                        it[index].info = info
                        adapter.notifyItemChanged(index)
                    }
                }

                //时区
                adapter.data.let {
                    val index = it.indexOfFirst {
                        it.t == DeviceSetting.TIME_ZONE
                    }

                    if (index != -1) {
                        it[index].info = info
                        adapter.notifyItemChanged(index)
                    }
                }

                // formatSDCard and the SD_CARD tap check read this cached value, so they depend on
                // this call having succeeded.
                viewModel.deviceInfo = info

                // Written to the instance DeviceManager returns at this moment, which is a fresh
                // lookup, not the one the request was started on.
                device?.info = info
            }, { e ->
                LogUtils.i("获取设备详情失败,error:$e")
            })

            d.addToComposite(mDisposables)
        }
    }

    /**
     * Copies the device's current name onto the row keyed DEVICE_NAME_Y0310 and redraws that row.
     * If no row has that key, index is -1 and nothing changes.
     */
    private fun getDeviceName() {
        adapter.data.let {
            val index = it.indexOfFirst {
                it.t == DeviceSetting.DEVICE_NAME_Y0310
            }

            if (index != -1) {
                it[index].let {
                    it.name = device?.name

                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Sends a tapped row to its screen or action. Each screen branch replaces content_frame with
     * the target fragment class, using its simple name as both tag and back-stack name, so Back
     * pops to this list. Settings with no branch here, including the separators, do nothing.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_Y0310 -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )
                // The four animations are, in order: enter, exit, pop-enter and pop-exit.
                // Reordering is allowed so the fragment manager can optimise the replace.
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        ModifyDeviceNameFragment::class.java,
                        args,
                        ModifyDeviceNameFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.CAMERA_SWITCH -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        SleepModeSettingFragment::class.java,
                        args,
                        SleepModeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(SleepModeSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Tapping the SD card row only formats when there is something to act on.
            DeviceSetting.SD_CARD -> {
                // Returns early when no card is reported (no sdInfo, or a total size of 0) and the
                // device does not ask for a format. Example: sdInfo null and needFormat 0 →
                // return. totalSize 0 but needFormat 1 → format prompt.
                if ((section.sdInfo == null || section.sdInfo?.totalSize == 0L) && section.info?.needFormat != 1) {
                    return
                }

                formatSDCard()
            }

            DeviceSetting.RECORDING_MODE -> {
                // Besides the serial number, this screen gets the raw type value and connection
                // parameters; the same extra keys are passed to screen flip and night vision.
                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams,
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        RecordingModeSettingFragment::class.java,
                        args,
                        RecordingModeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.CLOUD_STORAGE -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        CloudStorageSettingFragment::class.java,
                        args,
                        CloudStorageSettingFragment::class.java.simpleName,
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.WATERMARK_AND_TIME -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        Y0310SeriesWatermarkSettingFragment::class.java,
                        args,
                        Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.MOTION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn

                )
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        Y0310SeriesMotionSettingFragment::class.java,
                        args,
                        Y0310SeriesMotionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesMotionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SOUND -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        SoundSettingFragment::class.java,
                        args,
                        SoundSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(SoundSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NOTIFICATION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        NotificationSettingFragment::class.java,
                        args,
                        NotificationSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NotificationSettingFragment::class.java.simpleName)
                    .commit()
            }


            DeviceSetting.SCREEN_FLIP -> {

                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams,
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        ScreenFlipSettingFragment::class.java,
                        args,
                        ScreenFlipSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Firmware is an activity, not a fragment. It sets isUpdateData so the list reloads on
            // return.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }

            DeviceSetting.NIGHT_VISION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams,
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        NightVisionSettingFragment::class.java,
                        args,
                        NightVisionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                    .commit()
            }


            DeviceSetting.TIME_ZONE -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        TimeZoneSettingFragment::class.java,
                        args,
                        TimeZoneSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.USER_MANAGEMENT -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        UserManagementFragment::class.java,
                        args,
                        UserManagementFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(UserManagementFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        NetworkDiagnosisFragment::class.java,
                        args,
                        NetworkDiagnosisFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.ABOUT_DEVICE -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        AboutDeviceFragment::class.java,
                        args,
                        AboutDeviceFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.STATUS_LIGHT -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        AnimationResIds.slide_right_in,
                        AnimationResIds.slide_fragment_left_out,
                        AnimationResIds.slide_fragment_left_in,
                        AnimationResIds.slide_right_out,
                    )
                    .replace(
                        ViewIds.content_frame,
                        IndicatorLightSettingSettingFragment::class.java,
                        args,
                        IndicatorLightSettingSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(IndicatorLightSettingSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Reboot first asks for confirmation. Only a positive answer pushes
            // RebootDeviceFragment, with the same transaction pattern as the other screens.
            DeviceSetting.REBOOT -> {
                requireContext().let {
                    DialogUtils.createDialog(
                        it,
                        message = getString(StringResources.device_settings_reboot_dialog),
                        positiveActionText = getString(StringResources.dialog_action_ok),
                        onPositive = {
                            val args = bundleOf(
                                KEY_ID to device?.sn
                            )

                            parentFragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                    AnimationResIds.slide_right_in,
                                    AnimationResIds.slide_fragment_left_out,
                                    AnimationResIds.slide_fragment_left_in,
                                    AnimationResIds.slide_right_out,
                                )
                                .replace(
                                    ViewIds.content_frame,
                                    RebootDeviceFragment::class.java,
                                    args,
                                    RebootDeviceFragment::class.java.simpleName
                                )
                                .setReorderingAllowed(true)
                                .addToBackStack(RebootDeviceFragment::class.java.simpleName)
                                .commit()
                        },
                        negativeActionText = getString(StringResources.dialog_action_cancel),
                    )
                }

            }
        }
    }

    /**
     * Releases the device on the server, with an optional orderId from the footer dialog. Nothing
     * happens if the device or its serial number is missing. On success the serial number is
     * published as removed and the hosting activity is closed.
     */
    private fun remove(orderId: String? = null) {
        // showLoadingHUD blocks the screen while the request runs, and the main-thread observeOn
        // lets the LiveData value below be set directly.
        device?.let { device ->
            device.sn?.let { sn ->
                DeviceApi.releaseDevice(sn, orderId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoadingHUD(requireContext())
                    .checkError()
                    .collectError("DeviceSettings")
                    .subscribe({
                        // Publishing the removed serial number lets observers of this shared
                        // holder react before the activity finishes.
                        StoreViewModelHolder.getRemovedDevice().value = sn

                        activity?.finish()
                    }, { e ->
                        if (e is HTTPServiceException && e.code == 1033) {
                            // Error code 1033 is still treated as a removal: the serial number is
                            // published, and the activity finishes only after the
                            // subscription-plans tip is dismissed through its callback. Any other
                            // error just shows a toast, and the screen stays open.
                            StoreViewModelHolder.getRemovedDevice().value = sn
                            context?.let {
                                showSubscriptionPlansTip(it) {
                                    activity?.finish()
                                }
                            }
                        } else showErrorToast(context, e)
                    }).addToComposite(mDisposables)
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root.
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter and footer outlive the view because they are lazy fields. Detaching them from
     * listRv, then dropping the binding, lets the old view hierarchy be released while the
     * fragment stays on the back stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Only reloads after the firmware update activity; ordinary resumes, such as popping back
        // from a sub-screen, do not fetch again. The flag is cleared first, so one return gives
        // one refresh.
        if (isUpdateData) {
            isUpdateData = false
            // The name is refreshed for every user, but device info and firmware only for owners,
            // matching onViewCreated.
            getDeviceName()

            device?.let { device ->
                if (device.isOwned) {
                    getDeviceInfo()
                    fetchFirmware()
                    fetchLatestFirmware()
                }
            }

        }
    }

    /**
     * 检查是否强制更新
     */
    private fun isForcedUpdate() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * Runs again each time the view is recreated (for example, when returning from the back
     * stack), so the initial loads below repeat then too.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.settings_title))

        _binding?.listRv?.layoutManager = LinearLayoutManager(context)
        // Reattaches the same lazy adapter, which still holds rows filled by earlier fetches.
        _binding?.listRv?.adapter = adapter

        getDeviceName()

        // Shared users get no device-info or firmware requests; their list has no rows for them.
        device?.let { device ->
            if (device.isOwned) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
                // isForcedUpdate is null when there are no arguments, so only an explicit true
                // opens the update screen, once, after the first resume. That also sets
                // isUpdateData, so returning from it refreshes this list.
                if (isForcedUpdate() == true) {
                    // Arguments persist across view recreation, so clearing the flag here stops a
                    // later onViewCreated from opening the update screen again.
                    arguments?.putBoolean(IS_FORCED_UPDATE, false)
                    // Posted to the view's queue so the activity launch happens after this view
                    // setup has finished.
                    view.post { checkForFirmwareUpdates() }
                }
            }
        }
    }
}
