/*
 * Shows the settings list for one camera device, picked by the serial number passed under KEY_ID,
 * and sends each tapped row to its own screen, dialog or activity. The row list is fixed on first
 * use from whether the device is owned or shared. One lazily built adapter holds that list for the
 * fragment's whole life and outlives each view. Device info over p2p, current and latest firmware
 * from DeviceApi, the device name and the face-recognition state are fetched separately; each
 * result is written into the row found by its DeviceSetting type, and only that row is redrawn. A
 * footer button drives removal, which for owned devices can unbind over p2p before releasing the
 * device on the server, and then finishes the activity.
 */
package com.belvivik.android.store.devices.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.R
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
import com.belvivik.android.store.devices.settings.SleepModeSettingFragment
import com.belvivik.android.store.devices.settings.SoundSettingFragment
import com.belvivik.android.store.devices.settings.TimeZoneSettingFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.devices.settings.UserManagementFragment
import com.belvivik.android.store.devices.settings.Y0310SeriesMotionSettingFragment
import com.belvivik.android.store.devices.settings.Y0310SeriesWatermarkSettingFragment
import com.belvivik.android.store.devices.settings.facial.FacialRecActivity
import com.belvivik.android.store.devices.settings.facial.FacialSentryModeFragment
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.showRemoveDeviceY0110
import com.belvivik.android.store.widget.showRemoveSharedDevice
import com.belvivik.android.store.widget.showSubscriptionPlansTip
import app.ui.binding.DeviceSettingsBinding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Must be hosted in an activity whose layout has R.id.content_frame, because navigate puts every
 * child screen into that container through parentFragmentManager. The activity also scopes
 * DeviceSettingsViewModel, so its deviceInfo is shared with other fragments of the same activity.
 */
class DeviceSettingsFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for the device serial number; navigate uses the same key to pass device.sn
         * to every child fragment it opens.
         */
        const val KEY_ID = "device_id"

        /**
         * Argument key read through isForcedUpdate; onViewCreated resets it to false in the
         * arguments after acting on it.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Valid only from onCreateView until onDestroyView; outside that window the !! throws, which
     * is why onDestroyView and onViewCreated go through _binding with safe calls.
     */
    private val binding: DeviceSettingsBinding
        get() {
            return this._binding!!
        }

    private var _binding: DeviceSettingsBinding? = null

    /**
     * Set by checkForFirmwareUpdates before the update activity starts, so the next onResume
     * re-reads the name, device info and both firmware values. onResume clears it again, so
     * ordinary resumes skip those calls.
     */
    private var isUpdateData = false

    /**
     * Null when the fragment has no arguments and false when the key is absent; only true starts
     * the automatic update screen.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * Built once and added to the adapter as its footer; its remove button picks between the owner
     * and shared-user removal flows from device.isOwned.
     */
    private val footerView: View by lazy {
        View.inflate(requireContext(), R.layout.view_footer_device_settings, null).also {
            it.findViewById<TextView>(R.id.removeBtn).setOnClickListener {
                // Owners get a dialog that is told whether a cloud subscription id exists and
                // whether any paired devices are listed; its callback reports three choices.
                if (device.isOwned) {
                    showRemoveDeviceY0110(requireContext(),
                        device.subscription?.id != null,
                        !device.pairedDevices.isNullOrEmpty()
                    ) { deleteCloudStorage, deletePairedDevices, unbind ->
                        if (unbind) {
                            // When unbind is chosen, unbind first unbinds over p2p and then calls
                            // remove; otherwise remove runs directly. In both paths the
                            // subscription id is sent only if deleteCloudStorage was chosen, and
                            // the paired-devices choice is passed on as needsClearFaceProfiles.
                            unbind(
                                if (deleteCloudStorage) device.subscription?.id else null,
                                deletePairedDevices
                            )
                        } else {
                            remove(
                                if (deleteCloudStorage) device.subscription?.id else null,
                                deletePairedDevices
                            )
                        }
                    }
                } else {
                    // Shared devices get no choices, so their removal never sends a subscription
                    // id and never clears face data.
                    showRemoveSharedDevice(requireContext()) {
                        remove(null, false)
                    }
                }
            }
        }
    }

    /**
     * Found once through DeviceManager from the KEY_ID argument. If the argument is missing or no
     * device has that serial number, the !! throws on first access, which happens in onViewCreated
     * at the latest, through adapter and itemList.
     */
    private val device: Device by lazy {
        arguments?.getString(
            KEY_ID
        )?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Owners get 26 rows in three groups and shared users get 6. Entries built with no argument
     * sit at both ends and between groups, and the true second argument marks the last row of each
     * group. Rows missing from the shared list, such as SD_CARD, FIRMWARE and FACIAL, make the
     * index lookups below return -1, and those updates are then skipped.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device.isOwned) listOf(
            DeviceSettingSection(),
            DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0110),
            DeviceSettingSection(DeviceSetting.SD_CARD),
            DeviceSettingSection(DeviceSetting.FACIAL),
            DeviceSettingSection(DeviceSetting.SENTRY_MODE),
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
            DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
            DeviceSettingSection(DeviceSetting.FIRMWARE),
            DeviceSettingSection(DeviceSetting.LIGHT),
            DeviceSettingSection(DeviceSetting.NIGHT_VISION),
            DeviceSettingSection(DeviceSetting.TIME_ZONE, true),
            DeviceSettingSection(),
            DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
            DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
            DeviceSettingSection(DeviceSetting.REBOOT),
            DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
            DeviceSettingSection()
        ) else listOf(
            DeviceSettingSection(),
            DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0110),
            DeviceSettingSection(DeviceSetting.NOTIFICATION),
            DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
            DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
            DeviceSettingSection()
        )
    }

    /**
     * Built once per fragment instance, so rows and values already fetched survive the view being
     * destroyed and rebuilt. Because the footer is added only inside this initializer, reattaching
     * the adapter in onViewCreated never adds it twice. A click on a position whose getItem
     * returns null does nothing.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        DeviceSettingAdapter(itemList).also { adapter ->
            adapter.addFooterView(footerView)
            adapter.setOnItemClickListener { _, _, position ->
                adapter.getItem(position)?.let { item ->
                    navigate(item)
                }
            }
        }
    }

    /**
     * The flag is set before the launch so that onResume, on return from the update activity,
     * refreshes the firmware rows. If the context is gone, nothing is launched, but the flag still
     * causes one refresh on the next resume.
     */
    private fun checkForFirmwareUpdates() {
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.launch(
                it,
                device.sn,
                device.type,
                device.connectParams
            )
        }
    }

    /**
     * Deletes the cached files for this serial number in two places: the directory from
     * UtilFile.getSnDir and the folder named by the serial under the root directory. The deletion
     * runs on the io scheduler, and doFinally, placed after observeOn, hides the loading view on
     * the main thread whether the deletion succeeded or failed.
     */
    private fun clearCache() {
        showLoading()
        Single.create<Unit> { emitter ->
            try {
                FileUtils.deleteAllInDir(UtilFile.getSnDir(device.sn))
                FileUtils.deleteAllInDir("${UtilFile.getRootDir()}/${device.sn}")
                emitter.onSuccess(Unit)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                hideLoading()
            }.subscribe {
            }.addToComposite(mDisposables)
    }

    /**
     * Stores the device's reported firmware version in the FIRMWARE row's firmware field.
     * fetchLatestFirmware fills latestFirmware on the same row, so the two requests can finish in
     * either order without overwriting each other.
     */
    private fun fetchFirmware() {
        DeviceApi.getFirmwareVersion(device.sn).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe { firmware: Firmware ->
                val index =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                // A missing FIRMWARE row gives -1; the response is then dropped without touching
                // the list.
                if (index != -1) {
                    adapter.data[index].firmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }
            .addToComposite(mDisposables)
    }

    /**
     * Looks up the newest firmware for this device type and keeps only the y0110 entry of the
     * response before writing it into the FIRMWARE row.
     */
    private fun fetchLatestFirmware() {

        DeviceApi.fetchLatestFirmware(device.type.value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map { it.y0110 }
            .collectError()
            .subscribe { firmware: Firmware ->
                val index =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                if (index != -1) {
                    adapter.data[index].latestFirmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }
            .addToComposite(mDisposables)
    }

    /**
     * Both branches run the same p2p format and the same follow-up; only the dialog text differs.
     * The first text is used when the view model's deviceInfo has needFormat equal to 1. That
     * value is the one last stored by getDeviceInfo, so before any response arrives it is null and
     * the second dialog is shown.
     */
    private fun formatSDCard() {
        val info = viewModel.deviceInfo
        if (info != null && info.needFormat == 1) {
            DialogUtils.instance.createDialog(
                requireContext(),
                message = getString(R.string.settings_tips8),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveAction = {
                    device.p2p.formatSDCard()
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe({
                            showToast(context, getString(R.string.settings_tips3))
                            // After a successful format, the SD_CARD, WIFI and TIME_ZONE rows are
                            // refreshed from a new device info read, and clearCache deletes the
                            // local files kept for this serial number.
                            getDeviceInfo()
                            clearCache()
                        }, {
                            // A failed format only shows an error toast; rows and cached files are
                            // left unchanged.
                            showErrorToast(context, it)
                        })
                        .addToComposite(mDisposables)
                }
            )
        } else {
            DialogUtils.instance.createDialog(
                requireContext(),
                title = getString(R.string.settings_tips1),
                message = getString(R.string.settings_tips2),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveAction = {
                    device.p2p.formatSDCard()
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe({
                            showToast(context, getString(R.string.settings_tips3))
                            getDeviceInfo()
                            clearCache()
                        }, {
                            showErrorToast(context, it)
                        }).addToComposite(mDisposables)
                }
            )
        }
    }

    /**
     * Puts one device info response into three rows, SD_CARD, WIFI and TIME_ZONE, and redraws each
     * one separately. It then stores the response in the activity-scoped view model, where
     * formatSDCard reads it, and on the device object. A failure is only logged, so the rows keep
     * their previous info.
     */
    private fun getDeviceInfo() {
        device.p2p.getDeviceInfo().observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val indexSd =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                if (indexSd != -1) {
                    adapter.data[indexSd].info = it
                    adapter.notifyItemChanged(indexSd)
                }
                val indexWifi =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.WIFI }
                if (indexWifi != -1) {
                    adapter.data[indexWifi].info = it
                    adapter.notifyItemChanged(indexWifi)
                }
                val indexTimeZone =
                    adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }
                if (indexTimeZone != -1) {
                    adapter.data[indexTimeZone].info = it
                    adapter.notifyItemChanged(indexTimeZone)
                }
                viewModel.deviceInfo = it
                device.info = it
            }, {
                LogUtils.i("获取设备详情失败,error:$it")
            }).addToComposite(mDisposables)
    }

    /**
     * Makes no request: it copies whatever device.name holds into the name row. Running it again
     * in onViewCreated or onResume shows any change made to that field in the meantime.
     */
    private fun getDeviceName() {
        val index =
            adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0110 }
        if (index != -1) {
            adapter.data[index].name = device.name
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Runs on every resume. The FACIAL row exists only for owned devices, so for a shared device
     * the index is -1 and nothing is fetched.
     */
    private fun getFaceInfo() {
        val index =
            adapter.data.indexOfFirst { it.t == DeviceSetting.FACIAL }
        if (index == -1) {
            return
        }
        // faceEnable is cleared to null and redrawn before the request, so the row shows no
        // earlier state while it waits. An error leaves it null.
        adapter.data[index].faceEnable = null
        adapter.notifyItemChanged(index)
        device.p2p.getAllFacialData().observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The index taken before the request is reused here; that holds because the shown
                // code never adds or removes rows.
                adapter.data[index].faceEnable = it.isEnabled()
                adapter.notifyItemChanged(index)
            }, {
            }).addToComposite(mDisposables)
    }

    /**
     * Most types open a child fragment in R.id.content_frame with the same four slide animations,
     * tagged and back-stacked under the child class's simple name. Back then pops to this
     * fragment, whose view is rebuilt, so onViewCreated runs again. Types with no branch, such as
     * WIFI and the no-argument entries, do nothing on tap.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_Y0110 -> {
                val bundle = bundleOf(KEY_ID to device.sn)
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    ModifyDeviceNameFragment::class.java,
                    bundle,
                    ModifyDeviceNameFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.CAMERA_SWITCH -> {
                val bundle = bundleOf(KEY_ID to device.sn)
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    SleepModeSettingFragment::class.java,
                    bundle,
                    SleepModeSettingFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(SleepModeSettingFragment::class.java.simpleName).commit()
            }

            // Formatting is offered when the row's SD info exists with a totalSize other than 0,
            // or when needFormat is 1. For example, with getSdInfo() null and needFormat 0 the tap
            // is ignored; with needFormat 1 it is offered even when no SD info is known.
            DeviceSetting.SD_CARD -> {
                if ((section.getSdInfo() != null && section.getSdInfo()?.totalSize != 0L) || section.info?.needFormat == 1) {
                    formatSDCard()
                }
            }

            // This screen and NIGHT_VISION also receive the device type value and the connect
            // params under their own keys, besides the serial number.
            DeviceSetting.RECORDING_MODE -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn,
                    "device_type" to device.type.value,
                    "connect_params" to device.connectParams
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    RecordingModeSettingFragment::class.java,
                    bundle,
                    RecordingModeSettingFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(RecordingModeSettingFragment::class.java.simpleName).commit()
            }

            DeviceSetting.CLOUD_STORAGE -> {
                val bundle =
                    bundleOf(
                        KEY_ID to device.sn
                    )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    CloudStorageSettingFragment::class.java,
                    bundle,
                    CloudStorageSettingFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(CloudStorageSettingFragment::class.java.simpleName).commit()
            }

            DeviceSetting.WATERMARK_AND_TIME -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    Y0310SeriesWatermarkSettingFragment::class.java,
                    bundle,
                    Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.MOTION -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    Y0310SeriesMotionSettingFragment::class.java,
                    bundle,
                    Y0310SeriesMotionSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesMotionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SOUND -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    SoundSettingFragment::class.java,
                    bundle,
                    SoundSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(SoundSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NOTIFICATION -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    NotificationSettingFragment::class.java,
                    bundle,
                    NotificationSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(NotificationSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.PAIRED_DEVICES -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame, PairedDevicesFragment::class.java, bundle,
                    PairedDevicesFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(PairedDevicesFragment::class.java.simpleName)
                    .commit()
            }

            // Opens an activity instead of a fragment, so this view survives; only onResume runs
            // on return, and isUpdateData makes it refresh.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }

            DeviceSetting.LIGHT -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame, LightSettingFragment::class.java, bundle,
                    LightSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(LightSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NIGHT_VISION -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn,
                    "device_type" to device.type.value,
                    "connect_params" to device.connectParams
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame, NightVisionSettingFragment::class.java, bundle,
                    NightVisionSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.TIME_ZONE -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame, TimeZoneSettingFragment::class.java, bundle,
                    TimeZoneSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.USER_MANAGEMENT -> {
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame, UserManagementFragment::class.java, bundle,
                    UserManagementFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(UserManagementFragment::class.java.simpleName)
                    .commit()
            }

            // An activity as well, so on return only onResume runs, and getFaceInfo there re-reads
            // the enabled state shown on this row.
            DeviceSetting.FACIAL -> {
                //进入人脸识别界面
                FacialRecActivity.launch(context, device.sn)
            }

            DeviceSetting.SENTRY_MODE -> {
                //哨兵模式
                val bundle = bundleOf(
                    KEY_ID to device.sn
                )
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame, FacialSentryModeFragment::class.java, bundle,
                    FacialSentryModeFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(FacialSentryModeFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val bundle = bundleOf(KEY_ID to device.sn)
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    NetworkDiagnosisFragment::class.java,
                    bundle,
                    NetworkDiagnosisFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.ABOUT_DEVICE -> {
                val bundle = bundleOf(KEY_ID to device.sn)
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    AboutDeviceFragment::class.java,
                    bundle,
                    AboutDeviceFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.STATUS_LIGHT -> {
                val bundle = bundleOf(KEY_ID to device.sn)
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    IndicatorLightSettingSettingFragment::class.java,
                    bundle,
                    IndicatorLightSettingSettingFragment::class.java.simpleName
                ).setReorderingAllowed(true)
                    .addToBackStack(IndicatorLightSettingSettingFragment::class.java.simpleName)
                    .commit()
            }

            // The reboot screen opens only after the user confirms; cancelling changes nothing.
            DeviceSetting.REBOOT -> {
                DialogUtils.instance.createDialog(
                    requireContext(),
                    message = getString(R.string.device_settings_reboot_dialog),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    positiveAction = {
                        val bundle = bundleOf(KEY_ID to device.sn)
                        parentFragmentManager.beginTransaction().setCustomAnimations(
                            R.anim.slide_right_in,
                            R.anim.slide_fragment_left_out,
                            R.anim.slide_fragment_left_in,
                            R.anim.slide_right_out
                        ).replace(
                            R.id.content_frame,
                            RebootDeviceFragment::class.java,
                            bundle,
                            RebootDeviceFragment::class.java.simpleName
                        ).setReorderingAllowed(true)
                            .addToBackStack(RebootDeviceFragment::class.java.simpleName)
                            .commit()
                    }
                )
            }
        }
    }

    /**
     * Releases the device on the server and, on success, optionally clears face data over p2p,
     * reports the removed serial and finishes the activity. subscriptionId is sent only when the
     * user chose to delete cloud storage; shared-device removal passes null and false.
     */
    private fun remove(subscriptionId: String? = null, needsClearFaceProfiles: Boolean) {
        DeviceApi.releaseDevice(device.sn, subscriptionId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext()).checkError()
            .collectError("DeviceSettings")
            .subscribe({ _ ->
                if (needsClearFaceProfiles) {
                    // Registered with globalDisposables instead of mDisposables, so its lifetime
                    // is not tied to this fragment, which goes away with the activity finished
                    // just below.
                    device.p2p.thoroughClearFaceData().subscribe()
                        .addToComposite(globalDisposables)
                }

                // Publishes the serial number through StoreViewModelHolder's removedDevice before
                // the activity closes.
                StoreViewModelHolder.instance.removedDevice.value = device.sn
                activity?.finish()
            }, {
                // Server error code 1033 is also handled as a removal: the serial is published and
                // a subscription-plans tip is shown, and the activity finishes only from that
                // tip's callback. Any other error shows a toast and keeps this screen open.
                if (it is HTTPServiceException && it.code == 1033) {
                    StoreViewModelHolder.instance.removedDevice.value = device.sn
                    showSubscriptionPlansTip(requireContext()) {
                        activity?.finish()
                    }
                } else {
                    showErrorToast(context, it)
                }
            }).addToComposite(mDisposables)
    }

    /**
     * Runs the p2p unbind first and calls remove only after it succeeds. If the unbind fails, only
     * a toast is shown and the server release never happens.
     */
    private fun unbind(subscriptionId: String? = null, needsClearFaceProfiles: Boolean) {
        device.p2p.unbindB0110().observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({ _ ->
                remove(subscriptionId, needsClearFaceProfiles)
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Any view from the base class is ignored; only the inflated binding root is returned.
        super.onCreateView(inflater, container, savedInstanceState)

        this._binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter is a lazy field that outlives the view, so the RecyclerView is detached from it
     * and from its layout manager before the binding is dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        this._binding = null
    }

    /**
     * Refreshes run only after the firmware-update activity was launched; device info and firmware
     * are fetched only for owned devices, as in onViewCreated. getFaceInfo runs on every resume,
     * including the first one, right after onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            if (device.isOwned) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
        getFaceInfo()
    }

    /**
     * Runs again each time the user returns from a back-stacked child screen. It reattaches the
     * same adapter with a new layout manager and refreshes the name and, for owned devices, device
     * info and both firmware values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.settings_title))
        _binding?.listRv?.layoutManager = LinearLayoutManager(context)
        _binding?.listRv?.adapter = adapter
        getDeviceName()
        if (device.isOwned) {
            getDeviceInfo()
            fetchFirmware()
            fetchLatestFirmware()
            // A forced update opens the update screen once the first resume has passed, only once,
            // and only for owned devices.
            if (isForcedUpdate == true) {
                // Writing false back into the arguments is what keeps later runs of this method,
                // after returning from a child screen, from opening the update screen again.
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                // Posting to the view waits until this view has been laid out before the activity
                // is launched.
                view.post { checkForFirmwareUpdates() }
            }
        }
    }
}
