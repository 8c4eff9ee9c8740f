/*
 * Shows the settings list for one camera, found by the serial number under KEY_ID in the
 * arguments, and routes each tapped row to a child fragment, an activity or a dialog. Owned
 * devices get a long grouped list and load device info, current firmware and latest firmware in
 * the background. Shared devices get only the name, notification and about rows. Each async result
 * is written into the matching DeviceSettingSection inside the adapter's data, looked up by its
 * DeviceSetting key, and only that row is redrawn. The isUpdateData flag is set before leaving for
 * the firmware screen and is consumed once in onResume to reload everything.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraStatusLightSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraSwitchSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CloudStorageSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.LightsSettingActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NotificationSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.RebootFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.SoundSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.TimeZoneSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UserManagementFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.Y0310SeriesWatermarkSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face.FaceRecActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial.FacialRecActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial.FacialSentryModeFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.SequentialTask
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showHud
import com.belvivik.android.store.other.util.showRemoveDeviceWithFaceDialog
import com.belvivik.android.store.other.util.showSubscriptionPlansDialog
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.FragmentDeviceSettingsBinding
import dialog.DialogHelper
import dialog.add
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lib.R.anim
import repository.DeviceRepository
import rxext.logErrors
import rxext.retryRequest
import rxext.safe
import rxext.unwrap
import rxext.withLoading

/**
 * Every Rx subscription here is added to mDisposables from BaseFragment, so it stays tied to that
 * container rather than to the view's lifetime.
 */
class DeviceSettingsFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws outside that window, while
     * the lifecycle code uses the nullable field directly.
     */
    private var _binding: FragmentDeviceSettingsBinding? = null
    /**
     * Scoped to the host activity, so deviceInfo stored by getDeviceInfo outlives this view and is
     * shared with the other screens in the same activity.
     */
    private val viewModel: DeviceSettingViewModel by activityViewModels()
    private val binding get() = _binding!!

    /**
     * Looked up again in DeviceRepository on every read rather than cached. It is null when the
     * arguments or the KEY_ID string are missing, or when the repository has no match, and every
     * caller copes with that through safe calls or an early return.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let {
            DeviceRepository.getDevice(it)
        }

    /**
     * Null only when there are no arguments at all; a missing key reads as false, so a forced
     * update happens only when the caller set it to true.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * Set just before the firmware activity starts and cleared by the next onResume, so the reload
     * there runs once per trip to that screen.
     */
    private var isUpdateData: Boolean = false

    /**
     * Built once per fragment instance on first access, which happens when the adapter is created
     * in onViewCreated, so requireContext is safe at that point.
     */
    private val footerView: View by lazy {
        val view = View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
        view.findViewById<TextView>(R.id.removeBtn).setOnClickListener {
            // Owners first get a dialog that chooses whether to cancel the subscription and
            // whether to update the view model; other users call remove with no subscription id.
            val isOwned = device?.isOwned == true
            if (isOwned) {
                // The boolean tells the dialog whether a subscription exists; its callback passes
                // two flags straight into removeWork.
                requireContext().showRemoveDeviceWithFaceDialog(
                    device?.subscription?.id != null
                ) { withSubscription, updateViewModel ->
                    removeWork(withSubscription, updateViewModel)
                }
            } else {
                remove()
            }
        }
        view
    }

    /**
     * Chosen once, on first access, from the device's ownership at that moment; a later ownership
     * change does not rebuild the list. The no-argument entries separate the groups, and the
     * second argument true sits on the last row of each group, for example WIFI closes the first
     * owned group and TIME_ZONE the second.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device?.isOwned == true) {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0910),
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
                DeviceSettingSection(DeviceSetting.SCREEN_FLIP),
                DeviceSettingSection(DeviceSetting.FIRMWARE),
                DeviceSettingSection(DeviceSetting.NIGHT_VISION),
                DeviceSettingSection(DeviceSetting.LIGHTS),
                DeviceSettingSection(DeviceSetting.TIME_ZONE, true),

                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),

                DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        } else {
            // Shared devices see four entries: one separator, the name, notifications and about.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0910),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        }
    }

    /**
     * The adapter takes itemList as its data, and every later update mutates those same section
     * objects through adapter.data. Because the adapter is lazy on the fragment, it and its footer
     * survive view recreation and are reattached in onViewCreated.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        DeviceSettingAdapter(itemList).apply {
            addFooterView(footerView)
            // Resolves the tapped position to its section; a null item is ignored and nothing is
            // opened.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    navigate(it)
                }
            }
        }
    }

    /**
     * Does nothing without a device. The flag is raised before the activity starts so that the
     * return to this fragment reloads the firmware rows; if there is no context, the flag is still
     * set but no screen opens.
     */
    private fun checkForFirmwareUpdates() {
        val device = device ?: return
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.start(it, device.sn)
        }
    }

    /**
     * Shows loading, runs the two cache calls for the device's serial on the io scheduler, then
     * hides loading in doFinally, which runs on success, error or disposal alike.
     */
    private fun clearCache() {
        showLoading()
        Single.create<Unit> {
            // If the first call throws, the second is skipped and the error goes to onError, which
            // the subscriber ignores.
            try {
                com.blankj.utilcode.util.i_2.f(UtilFile.getImagePath(device?.sn ?: ""))
                com.blankj.utilcode.util.i_2.f(UtilFile.getBasePath() + '/' + (device?.sn ?: ""))
                it.onSuccess(Unit)
            } catch (error: Exception) {
                it.onError(error)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .subscribe({ _ ->
            }) {
            }.add(mDisposables)
    }

    /**
     * Requests the installed firmware for this serial, retried, unwrapped and wrapped with safe,
     * then stores it on the FIRMWARE row.
     */
    private fun fetchFirmware() {
        DeviceService.getFirmware(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryRequest()
            .unwrap()
            .safe()
            .subscribe { firmware ->
                val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                // The lookup guards lists with no FIRMWARE row, such as the shared list, where
                // there is nothing to update.
                if (index == -1) {
                    return@subscribe
                }
                // Only firmware is written here; latestFirmware comes from fetchLatestFirmware.
                // The two requests race, but each writes its own field, so the row ends up correct
                // in either order.
                adapter.data[index].firmware = firmware
                adapter.notifyItemChanged(index)
            }.add(mDisposables)
    }

    /**
     * Queries by the device type's numeric value, falling back to 0 when the device or its type is
     * null.
     */
    private fun fetchLatestFirmware() {
        DeviceService.getLatestFirmware(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryRequest()
            .unwrap()
            .map {
                // The response holds per-model entries, and only the y0910 one is kept for this
                // screen.
                it.y0910
            }
            .safe()
            .subscribe { firmware ->
                val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                if (index == -1) {
                    return@subscribe
                }
                adapter.data[index].latestFirmware = firmware
                adapter.notifyItemChanged(index)
            }.add(mDisposables)
    }

    /**
     * Builds the dialog from the shared deviceInfo. When needFormat is 1 the dialog has no title,
     * uses settings_tips8 and a yes button; otherwise, including when info is null, it uses
     * settings_tips1, settings_tips2 and an ok button.
     */
    private fun formatSDCard() {
        val info = viewModel.deviceInfo
        DialogHelper.show(
            requireContext(),
            title = if (info?.needFormat == 1) {
                 null
            } else {
                 getString(R.string.settings_tips1)
            },
            message = if (info?.needFormat == 1) {
                getString(R.string.settings_tips8)
            } else {
                getString(R.string.settings_tips2)
            },
            positiveText = if (info?.needFormat == 1) {
                getString(R.string.dialog_action_yes)
            } else {
                getString(R.string.dialog_action_ok)
            },
            negativeText = getString(R.string.dialog_action_cancel),
            onPositive = { _ ->
                device?.p2p?.formatSdCard()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.withLoading(requireContext())
                    ?.safe()
                    ?.subscribe({
                        // After a successful format, the device info is reloaded so the SD, WIFI
                        // and TIME_ZONE rows and the view model show the new state, and the local
                        // cache for this serial is cleared.
                        context.showHud(getString(R.string.settings_tips3))
                        getDeviceInfo()
                        clearCache()
                    }) {
                        // Any format failure only shows the error; nothing is reloaded or cleared.
                        context.showError(it)
                    }?.add(mDisposables)
            }
        )
    }

    /**
     * Nothing happens when the device or its p2p handle is null. One result fills three rows,
     * SD_CARD, WIFI and TIME_ZONE, each redrawn on its own, so a list without one of them just
     * skips it.
     */
    private fun getDeviceInfo() {
        device?.p2p?.getDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.safe()
            ?.subscribe({
                val sdIndex = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                if (sdIndex != -1) {
                    adapter.data[sdIndex].info = it
                    adapter.notifyItemChanged(sdIndex)
                }
                val lapIndex = adapter.data.indexOfFirst { it.t == DeviceSetting.WIFI }
                if (lapIndex != -1) {
                    adapter.data[lapIndex].info = it
                    adapter.notifyItemChanged(lapIndex)
                }
                val timezoneIndex = adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }
                if (timezoneIndex != -1) {
                    adapter.data[timezoneIndex].info = it
                    adapter.notifyItemChanged(timezoneIndex)
                }
                // Stored in the shared view model because formatSDCard reads it for the dialog
                // text and the MOTION branch refuses to navigate while it is null.
                viewModel.updateDeviceInfo(it)
                // Written onto the Device instance returned by this repository lookup.
                device?.info = it
            }) {
                // On failure the rows and the view model keep their previous values; the message
                // and error are only passed to p_2.s.
                com.blankj.utilcode.util.p_2.s("获取设备详情失败,error:$it")
            }?.add(mDisposables)
    }

    /**
     * Synchronous and local: it copies the repository's current name into the DEVICE_NAME_Y0910
     * row, and the onResume reload calls it again to pick up a change.
     */
    private fun getDeviceName() {
        val index = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0910 }
        if (index == -1) {
            return
        }
        val section = adapter.data[index]
        section.name = device?.name
        adapter.notifyItemChanged(index)
    }

    /**
     * Called on every resume. faceEnable is reset to null and redrawn before the request, so the
     * row shows its unknown state until the answer arrives.
     */
    private fun getFaceInfo() {
        val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FACIAL }
        if (index == -1) {
            return
        }
        adapter.data[index].faceEnable = null
        adapter.notifyItemChanged(index)
        // The index is captured before the request and reused in the callback. An error is
        // ignored, which leaves faceEnable null.
        device?.p2p?.getFacialData()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            adapter.data[index].faceEnable = it.isEnabled
            adapter.notifyItemChanged(index)
        }) {
        }?.add(mDisposables)
    }

    /**
     * Opens a wrap-content bottom sheet with the firmware help text; only the no button dismisses
     * it from code.
     */
    private fun goHelpStep() {
        val ctx = context ?: return
        val dialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_onboard_default)
        val view = dialog.view
        val itemTextView = view.findViewById<TextView>(R.id.subTitle)
        val noButton = view.findViewById<MaterialButton>(R.id.noBtn)
        itemTextView.text = getText(R.string.device_settings_update_firmware_help_3)
        noButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Dispatches on section.t. Most branches replace content_frame in the parent fragment manager
     * with the target class and pass the serial under KEY_ID. They use the class simple name as
     * both tag and back-stack name, so back returns here. The separator rows and any key not
     * listed fall into the empty else branch.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_Y0910 -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    ModifyDeviceNameFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    ModifyDeviceNameFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.CAMERA_SWITCH -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    CameraSwitchSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    CameraSwitchSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(CameraSwitchSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.SD_CARD -> {
                // A tap acts only when the card reports a nonzero size or the info says needFormat
                // is 1. For example, sdInfo null with needFormat 0 returns at once, while sdInfo
                // totalSize 0 with needFormat 1 still opens the format dialog.
                if ((section.sdInfo == null || section.sdInfo?.totalSize == 0L) && (section.info == null
                                            || section.info?.needFormat != 1)) {
                    return
                }
                formatSDCard()
            }
            DeviceSetting.RECORDING_MODE -> {
                // 设备信息里包含SD卡的信息
                val hasSd = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }.let {
                    // This is also false before getDeviceInfo has answered, because info is still
                    // null then, even if a card is fitted.
                    it != -1 && adapter.data[it].info != null && adapter.data[it].info?.totalSize != 0L
                    // 空白的总容量视为没有SD卡
                }
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    RecordingModeSettingFragment::class.java,
                    bundleOf(
                        KEY_ID to device?.sn,
                        "has_sd" to hasSd
                    ),
                    RecordingModeSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.CLOUD_STORAGE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    CloudStorageSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    CloudStorageSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.WATERMARK_AND_TIME -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    Y0310SeriesWatermarkSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.MOTION -> {
                // Taps are ignored until device info is in the view model, because the child
                // screen needs pir_sensibility from it.
                viewModel.deviceInfo ?: return
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    NewMotionSettingFragment::class.java,
                    bundleOf(
                        KEY_ID to device?.sn,
                        "pir_sensibility" to viewModel.deviceInfo?.pirSensibility
                    ),
                    NewMotionSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(NewMotionSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.SOUND -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    SoundSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    SoundSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(SoundSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.NOTIFICATION -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    NotificationSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    NotificationSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(NotificationSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.SCREEN_FLIP -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    ScreenFlipSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    ScreenFlipSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.VIDEO_QUALITY -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    VideoQualitySettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    VideoQualitySettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.FIRMWARE -> {
                // No fragment is pushed; an activity is started, and the isUpdateData flag drives
                // the reload on return.
                checkForFirmwareUpdates()
            }
            DeviceSetting.NIGHT_VISION -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    NightVisionSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    NightVisionSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.TIME_ZONE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    TimeZoneSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    TimeZoneSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.USER_MANAGEMENT -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    UserManagementFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    UserManagementFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(UserManagementFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.FACIAL -> {
                // Started as an activity, with an empty serial when the device is missing.
                FacialRecActivity.start(context, sn = device?.sn ?: "")
            }
            DeviceSetting.SENTRY_MODE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    FacialSentryModeFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    FacialSentryModeFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(FacialSentryModeFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.LIGHTS -> {
                // Unlike the facial and face activities, the serial is passed through as is, even
                // when it is null.
                LightsSettingActivity.start(context, sn = device?.sn)
            }
            DeviceSetting.FACE -> {
                FaceRecActivity.start(context, sn = device?.sn ?: "")
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    NetworkDiagnosisFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    NetworkDiagnosisFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.ABOUT_DEVICE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    AboutDeviceFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    AboutDeviceFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.STATUS_LIGHT -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                ).replace(
                    R.id.content_frame,
                    CameraStatusLightSettingFragment::class.java,
                    bundleOf(KEY_ID to device?.sn),
                    CameraStatusLightSettingFragment::class.java.simpleName
                )
                    .setReorderingAllowed(true)
                    .addToBackStack(CameraStatusLightSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.REBOOT -> {
                // Reboot asks for confirmation first; only the positive button pushes
                // RebootFragment, and cancelling leaves the screen as it was.
                DialogHelper.show(
                    requireContext(),
                    message = getString(R.string.device_settings_reboot_dialog),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    onPositive = {
                        parentFragmentManager.beginTransaction().setCustomAnimations(
                            anim.slide_right_in,
                            anim.slide_fragment_left_out,
                            anim.slide_fragment_left_in,
                            anim.slide_right_out
                        ).replace(
                            R.id.content_frame,
                            RebootFragment::class.java,
                            bundleOf(KEY_ID to device?.sn),
                            RebootFragment::class.java.simpleName
                        )
                            .setReorderingAllowed(true)
                            .addToBackStack(RebootFragment::class.java.simpleName)
                            .commit()
                    }
                )
            }
            else -> {
            }
        }
    }

    /**
     * Without a serial it returns silently. On success the serial is unbound from DeviceBoundStore
     * and the whole host activity finishes, not just this fragment. Shared devices call it with
     * the default null id.
     */
    private fun remove(subscriptionId: String? = null) {
        val sn = device?.sn ?: return
        DeviceService.removeDevice(sn, subscriptionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .retryRequest()
            .logErrors("DeviceSettings")
            .subscribe({
                DeviceBoundStore.getStore().unbind(sn)
                activity?.finish()
            }) {
                // The 1033 service code is the one error still treated as removed. The serial is
                // unbound, the subscription plans dialog is shown, and the activity finishes from
                // that dialog's callback. Every other error is shown and leaves the device bound.
                if (it is HTTPServiceException && it.code == 1033) {
                    DeviceBoundStore.getStore().unbind(sn)
                    context?.showSubscriptionPlansDialog {
                        activity?.finish()
                    }
                } else {
                    context.showError(it)
                }
            }
            .add(mDisposables)
    }

    /**
     * The two steps run in order. The optional view model removal must call back before the second
     * step runs, so a callback that never fires leaves the loading shown and remove never called.
     * Loading is hidden just before remove, which shows its own through withLoading.
     */
    private fun removeWork(withSubscription: Boolean, updateViewModel: Boolean) {
        showLoading()
        SequentialTask()
            .step { next, _ ->
                if (updateViewModel) {
                    viewModel.removeDevice(device) {
                        next.next("")
                    }
                } else {
                    next.next("")
                }
            }
            .then { _, _ ->
                val subscriptionId = if (withSubscription) {
                    // With the subscription flag set, the id can still be null when the device has
                    // none, and then remove sends no id.
                    device?.subscription?.id
                } else {
                    null
                }
                hideLoading()
                remove(subscriptionId)
            }
    }

    private fun showMessageDialog(message: String?) {
        context?.let {
            DialogHelper.show(
                it,
                message = message,
                positiveText = getString(R.string.dialog_action_ok)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without attaching to the container; the fragment framework adds
        // the returned root itself.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Touching adapter here creates itemList and the footer on first use. The name is filled for
     * every device, while the device info and both firmware requests run only for owners, whose
     * list has rows for them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.settings_title))
        _binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        _binding?.recyclerView?.adapter = adapter
        getDeviceName()
        if (device?.isOwned == true) {
            getDeviceInfo()
            fetchFirmware()
            fetchLatestFirmware()
            // A forced update opens the firmware screen once the first resume has passed. The flag
            // it sets makes the returning onResume reload the data.
            if (isForcedUpdate == true) {
                view.post { checkForFirmwareUpdates() }
            }
        }
    }

    /**
     * Detaching the layout manager and adapter before dropping the binding keeps the RecyclerView
     * from holding on to the long-lived adapter after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    /**
     * The full reload runs only after the firmware screen set the flag. getFaceInfo runs on every
     * resume and returns early on the shared list, which has no FACIAL row.
     */
    override fun onResume() {
        super.onResume()
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            if (device?.isOwned == true) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
        getFaceInfo()
    }

    companion object {
        /**
         * Used both to read this fragment's serial and to pass the same serial to every child
         * screen and activity.
         */
        const val KEY_ID = "device_id"
        /**
         * Read as a boolean argument; when true, owned devices open the firmware screen right
         * after the view is created.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }
}
