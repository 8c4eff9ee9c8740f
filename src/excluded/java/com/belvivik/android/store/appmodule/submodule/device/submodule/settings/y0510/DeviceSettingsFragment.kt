/*
 * Shows the settings list for one camera, picked by the device key in the fragment arguments, and
 * opens a screen, dialog or action for each row tapped. The device is looked up again from
 * DeviceRepository on every access. Owners get three groups of rows and a refresh of device info
 * and of current and latest firmware, which is written into matching adapter rows and the
 * activity-scoped view model. Other users get a short list and only the name refresh. Launching
 * the firmware update sets a flag so that the next onResume reloads the same data once. Every Rx
 * subscription is added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraStatusLightSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraSwitchSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CloudStorageSettingFragment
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
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showRemoveDeviceDialog
import com.belvivik.android.store.other.util.showSubscriptionPlansDialog
import com.belvivik.android.store.other.util.showToast
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.FragmentDeviceSettingsBinding
import dialog.DialogHelper
import dialog.addTo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import rx.catchError
import rx.checkCode
import rx.logError
import rx.mapData
import rx.withHUD

class DeviceSettingsFragment : BaseFragment() {

    /**
     * Argument keys. KEY_ID is read by the device getter and written, holding the device sn, into
     * the arguments of every child fragment opened here, so children look up the same device the
     * same way.
     */
    companion object {
        const val IS_FORCED_UPDATE = "is_forced_update"
        const val KEY_ID = "device_id"
    }

    /**
     * Set only by checkForFirmwareUpdates and cleared by the first onResume after it, so returning
     * from the firmware screen triggers exactly one reload; it starts false, so the first resume
     * after creation does not fetch data twice alongside onViewCreated.
     */
    private var isUpdateData = false

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentDeviceSettingsBinding? = null

    /**
     * Throws if used outside the view lifetime; the lifecycle methods below use _binding with safe
     * calls instead.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the DeviceInfo stored here by applyDeviceInfo stays available to
     * other fragments of the same activity and outlives this fragment's view.
     */
    private val viewModel by activityViewModels<DeviceSettingsViewModel>()
    /**
     * Inflated once per fragment instance without a parent and added to the adapter as its footer;
     * it holds the remove-device button.
     */
    private val footerView by lazy {
        View.inflate(
            requireContext(),
            R.layout.view_footer_device_settings,
            null
        ).apply {
            // Owners see a confirmation dialog whose callback Boolean says whether to also pass
            // the subscription id to remove; for example, if the device has subscription id "S"
            // and the callback gets true, remove("S") runs, otherwise remove(null). Non-owners
            // remove at once with no subscription id.
            findViewById<TextView>(R.id.removeBtn).setOnClickListener {
                // isOwned() is compared with true because device is nullable; a device missing
                // from the repository counts as not owned.
                if (device?.isOwned() == true) {
                    requireContext().showRemoveDeviceDialog(device?.subscription?.id != null) {
                        remove(
                            if (it) device?.subscription?.id else null
                        )
                    }
                } else {
                    remove()
                }
            }
        }
    }
    /**
     * Built once, on first use of the adapter, so the owned/not-owned choice is fixed for the life
     * of this fragment instance even if ownership changes later. Each no-argument
     * DeviceSettingSection() starts a group, and the last row of each group has isThickLine set.
     */
    private val itemList by lazy {
        // The owned list has 22 entries in three groups: device and storage rows ending at WIFI,
        // camera behaviour rows ending at TIME_ZONE, and management rows ending at ABOUT_DEVICE.
        if (device?.isOwned() == true) {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(
                    DeviceSetting.DEVICE_NAME_Y0510
                ),
                DeviceSettingSection(
                    DeviceSetting.SD_CARD
                ),
                DeviceSettingSection(
                    DeviceSetting.RECORDING_MODE
                ),
                DeviceSettingSection(
                    DeviceSetting.CLOUD_STORAGE
                ),
                DeviceSettingSection(
                    DeviceSetting.WATERMARK_AND_TIME
                ),
                DeviceSettingSection(
                    DeviceSetting.WIFI,
                    isThickLine = true
                ),
                DeviceSettingSection(),
                DeviceSettingSection(
                    DeviceSetting.MOTION
                ),
                DeviceSettingSection(
                    DeviceSetting.SOUND
                ),
                DeviceSettingSection(
                    DeviceSetting.NOTIFICATION
                ),
                DeviceSettingSection(
                    DeviceSetting.CAMERA_SWITCH
                ),
                DeviceSettingSection(
                    DeviceSetting.STATUS_LIGHT
                ),
                DeviceSettingSection(
                    DeviceSetting.SCREEN_FLIP
                ),
                DeviceSettingSection(
                    DeviceSetting.FIRMWARE
                ),
                DeviceSettingSection(
                    DeviceSetting.NIGHT_VISION
                ),
                DeviceSettingSection(
                    DeviceSetting.TIME_ZONE,
                    isThickLine = true
                ),
                DeviceSettingSection(),
                DeviceSettingSection(
                    DeviceSetting.USER_MANAGEMENT
                ),
                DeviceSettingSection(
                    DeviceSetting.NETWORK_DIAGNOSIS
                ),
                DeviceSettingSection(
                    DeviceSetting.REBOOT
                ),
                DeviceSettingSection(
                    DeviceSetting.ABOUT_DEVICE,
                    isThickLine = true
                )
            )
        } else {
            // The list for users who do not own the device has four entries in one group: name,
            // notifications and about.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(
                    DeviceSetting.DEVICE_NAME_Y0510
                ),
                DeviceSettingSection(
                    DeviceSetting.NOTIFICATION
                ),
                DeviceSettingSection(
                    DeviceSetting.ABOUT_DEVICE,
                    isThickLine = true
                )
            )
        }
    }
    /**
     * Lives as long as the fragment, not the view, so later callbacks such as fetchFirmware can
     * still update adapter.data after the view is gone; onDestroyView detaches it from the
     * RecyclerView.
     */
    private val adapter by lazy {
        DeviceSettingsAdapter(itemList).apply {
            addFooterView(footerView)

            // Rows that are not DeviceSettingSection are ignored by the safe cast, so the tap does
            // nothing for them.
            setOnItemClickListener { adapter, _, position ->
                (adapter.getItem(position) as? DeviceSettingSection)?.let {
                    navigate(it)
                }
            }
        }
    }

    /**
     * Null when there are no arguments, which is why the caller compares it with true.
     */
    private val isForcedUpdate
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)
    /**
     * Re-evaluated on each access, so every use does a fresh DeviceRepository.findDevice with the
     * key from the arguments and returns null when the key or the device is missing.
     */
    val device: Device?
        get() = arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findDevice(it)
        }


    /**
     * Loads the device's current firmware and stores it in the FIRMWARE row. The row is looked up
     * by type, not by a fixed position, so this works with either item list, and nothing changes
     * if the row is absent, for example for non-owners.
     */
    private fun fetchFirmware() {
        DeviceService.getFirmware(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkCode()
            .mapData()
            .catchError()
            .subscribe { firmware ->
                adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    .let {
                        // indexOfFirst returns -1 when no row matches; only a real index is
                        // written and redrawn.
                        if (it != -1) {
                            adapter.data[it].firmware = firmware
                            adapter.notifyItemChanged(it)
                        }
                    }
            }
            .addTo(mDisposables)
    }

    /**
     * Loads the newest firmware for the device type, takes the y0510 field from the response and
     * stores it in the FIRMWARE row next to the current firmware set by fetchFirmware. The adapter
     * row can then compare the two, whichever request finishes first.
     */
    private fun fetchLatestFirmware() {
        DeviceService.getLatestFirmware(
            device?.type?.value ?: 0
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkCode()
            .mapData()
            .map {
                // The service answer holds data for more than one model, and this screen keeps
                // only the y0510 field.
                it.y0510
            }
            .catchError()
            .subscribe { firmware ->
                adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    .let {
                        if (it != -1) {
                            adapter.data[it].latestFirmware = firmware
                            adapter.notifyItemChanged(it)
                        }
                    }
            }
            .addTo(mDisposables)
    }

    /**
     * The result of super is discarded; the view comes from the generated binding, which is
     * inflated without attaching to the container as the fragment framework requires.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter and footer outlive the view, so they are detached here; setting the adapter to
     * null makes RecyclerView drop its observer on the adapter, so the lazy adapter no longer
     * holds the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Safe calls are used because _binding may already be null if the view was never created.
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    /**
     * Repeats the onViewCreated loading, without the forced-update check, after returning from the
     * firmware update screen.
     */
    override fun onResume() {
        super.onResume()
        // The flag is cleared before the fetches so a later resume does not reload again unless
        // checkForFirmwareUpdates sets it once more.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            if (device?.isOwned() == true) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    /**
     * Attaches the list, then starts the first data load; the view-creation loads run before any
     * onResume reload because isUpdateData is still false here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.settings_title))
        _binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        _binding?.recyclerView?.adapter = adapter

        // The name refresh runs for every user; info and firmware requests run only for owners,
        // since non-owners have no rows that show them.
        getDeviceName()
        if (device?.isOwned() == true) {
            getDeviceInfo()
            fetchFirmware()
            fetchLatestFirmware()
            // When the caller asked for a forced update, the firmware screen opens straight away,
            // which also sets isUpdateData so the data reloads on return.
            if (isForcedUpdate == true) {
                checkForFirmwareUpdates()
            }
        }
    }

    /**
     * Deletes the two local folders for this device on an IO thread after formatting, with the
     * loading indicator shown until the Single finishes. Exceptions from the delete calls are
     * passed to onError.
     */
    private fun clearCache() {
        showLoading()
        // Single.create runs this block on subscription, so subscribeOn below moves the file work
        // off the main thread.
        Single.create<Unit> {
            try {
                com.blankj.utilcode.util.i_2.f(UtilFile.getImagePath(device?.sn ?: ""))
                com.blankj.utilcode.util.i_2.f("${UtilFile.getAppRootPath()}/${device?.sn ?: ""}")
                it.onSuccess(Unit)
            } catch (e: Exception) {
                it.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs on success and on error, so the loading indicator is always hidden.
                hideLoading()
            }
            .subscribe { _ ->
            }
            .addTo(mDisposables)
    }

    /**
     * Asks for confirmation before formatting. The text depends on the last DeviceInfo kept in the
     * view model, and both dialogs call startFormat on confirm.
     */
    private fun formatSDCard() {
        val info = viewModel.info
        // needFormat == 1 selects the yes/cancel dialog with settings_tips8; any other value, or
        // no info yet, shows the titled ok/cancel dialog.
        if (info?.needFormat == 1) {
            DialogHelper.showDialog(
                requireContext(),
                msg = getString(R.string.settings_tips8),
                confirmButtonText = getString(R.string.dialog_action_yes),
                cancelButtonText = getString(R.string.dialog_action_cancel),
                confirmAction = {
                    startFormat()
                }
            )
        } else {
            DialogHelper.showDialog(
                requireContext(),
                title = getString(R.string.settings_tips1),
                msg = getString(R.string.settings_tips2),
                confirmButtonText = getString(R.string.dialog_action_ok),
                cancelButtonText = getString(R.string.dialog_action_cancel),
                confirmAction = {
                    startFormat()
                }
            )
        }
    }

    /**
     * Sends the format command over the device's p2p link and shows a HUD while it runs. The
     * safe-call chain means nothing happens, and no HUD appears, when the device or its p2p object
     * is null.
     */
    private fun startFormat() {
        device?.p2p?.formatSdCard()?.observeOn(AndroidSchedulers.mainThread())?.withHUD(requireContext())
            ?.catchError()
            ?.subscribe({
                onFormatConfirmed()
            }, {
                onFormatFailed(it)
            })?.addTo(mDisposables)
    }

    /**
     * After a successful format the device info is fetched again so the SD row shows the new
     * state, and the local cache for the device is cleared.
     */
    private fun onFormatConfirmed() {
        context.showToast(getString(R.string.settings_tips3))
        getDeviceInfo()
        clearCache()
    }

    private fun onFormatFailed(throwable: Throwable) {
        context.showError(throwable)
    }

    /**
     * Requests DeviceInfo over the device's p2p link and hands it to applyDeviceInfo on the main
     * thread. Nothing is requested when the device or its p2p link is null.
     */
    private fun getDeviceInfo() {
        device?.p2p?.fetchDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())
            ?.catchError()
            ?.subscribe({
                applyDeviceInfo(it)
            }, {
                com.blankj.utilcode.util.p_2.s("获取设备详情失败,error:$it")
            })?.addTo(mDisposables)
    }

    /**
     * Puts the same DeviceInfo into the SD_CARD, WIFI and TIME_ZONE rows, each only if that row
     * exists. It then stores the info in the shared view model, which MOTION and formatSDCard
     * read, and on the repository's Device object.
     */
    private fun applyDeviceInfo(it: DeviceInfo) {
        adapter.data.indexOfFirst { item ->
            item.t == DeviceSetting.SD_CARD
        }.let { index ->
            if (index != -1) {
                adapter.data[index].info = it
                adapter.notifyItemChanged(index)
            }
        }
        adapter.data.indexOfFirst { item ->
            item.t == DeviceSetting.WIFI
        }.let { index ->
            if (index != -1) {
                adapter.data[index].info = it
                adapter.notifyItemChanged(index)
            }
        }
        adapter.data.indexOfFirst { item ->
            item.t == DeviceSetting.TIME_ZONE
        }.let { index ->
            if (index != -1) {
                adapter.data[index].info = it
                adapter.notifyItemChanged(index)
            }
        }
        // Until this line runs once, viewModel.info is null and a tap on MOTION does nothing.
        viewModel.info = it
        device?.info = it
    }

    /**
     * Copies device?.name into the row typed DEVICE_NAME_Y0310 and redraws it; when no row has
     * that type the index is -1 and nothing changes.
     */
    private fun getDeviceName() {
        adapter.data.indexOfFirst { item ->
            item.t == DeviceSetting.DEVICE_NAME_Y0310
        }.let { index ->
            if (index != -1) {
                adapter.data[index].run {
                    name = device?.name
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Shows a wrap-content bottom sheet with the firmware help text; its no button only dismisses
     * it. Nothing is shown when the fragment has no context.
     */
    private fun goHelpStep() {
        context?.let {
            val dialog = MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(R.layout.bottom_sheet_onboard_default)
            val subTitle = dialog.view.findViewById<TextView>(R.id.subTitle)
            val noBtn = dialog.view.findViewById<MaterialButton>(R.id.noBtn)
            subTitle.text = getText(R.string.device_settings_update_firmware_help_3)
            noBtn.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Turns a tapped row into an action. Most branches replace the fragment in R.id.content_frame
     * with the same slide animations for enter, exit, pop-enter and pop-exit. They add the
     * transaction to the back stack under the target class's simple name, so back returns here. A
     * type with no branch does nothing.
     */
    private fun navigate(item: DeviceSettingSection) {
        when (item.t) {
            DeviceSetting.DEVICE_NAME_Y0310 -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        ModifyDeviceNameFragment::class.java,
                        args,
                        ModifyDeviceNameFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.CAMERA_SWITCH -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        CameraSwitchSettingFragment::class.java,
                        args,
                        CameraSwitchSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(CameraSwitchSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Both sdInfo and info are checked: a row with a non-null sdInfo whose totalSize is
            // not 0 qualifies. So does needFormat == 1 in info, even with no card size.
            DeviceSetting.SD_CARD -> {
                // Offer formatting when a card with capacity is present or the device asks for it
                if ((item.sdInfo != null && item.sdInfo?.totalSize != 0L) || item.info?.needFormat == 1) {
                    formatSDCard()
                }
            }

            // The recording mode screen gets has_sd along with the device key.
            DeviceSetting.RECORDING_MODE -> {
                // has_sd is true only when the SD_CARD row exists and has info with totalSize not
                // 0; for example, totalSize 0 or no info yet gives false. The null from info?.let
                // is turned into false by the Elvis operator.
                val hasSDCard = ((adapter.data.indexOfFirst { item ->
                    item.t == DeviceSetting.SD_CARD
                }.let {
                    if (it != -1) {
                        adapter.data[it].info?.let { i ->
                            i.totalSize != 0L
                        }
                    } else {
                        false
                    }
                }) ?: false)
                // The capacity Bundle(1) is only an initial size; the Bundle grows to hold both
                // entries.
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                    putBoolean("has_sd", hasSDCard)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        RecordingModeSettingFragment::class.java,
                        args,
                        RecordingModeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.CLOUD_STORAGE -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        CloudStorageSettingFragment::class.java,
                        args,
                        CloudStorageSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.WATERMARK_AND_TIME -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        Y0310SeriesWatermarkSettingFragment::class.java,
                        args,
                        Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Needs the PIR sensibility from the last DeviceInfo, so the screen opens only after
            // getDeviceInfo has succeeded once.
            DeviceSetting.MOTION -> {
                // return leaves navigate, so a tap before device info arrives has no effect.
                if (viewModel.info == null) {
                    return
                }
                val info = viewModel.info
                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "pir_sensibility" to info?.pirSensibility
                )
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        NewMotionSettingFragment::class.java,
                        args,
                        NewMotionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NewMotionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SOUND -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        SoundSettingFragment::class.java,
                        args,
                        SoundSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(SoundSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NOTIFICATION -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        NotificationSettingFragment::class.java,
                        args,
                        NotificationSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NotificationSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SCREEN_FLIP -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        ScreenFlipSettingFragment::class.java,
                        args,
                        ScreenFlipSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.VIDEO_QUALITY -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        VideoQualitySettingFragment::class.java,
                        args,
                        VideoQualitySettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
                    .commit()
            }

            // Opens the firmware screen and marks the data for reload on return instead of pushing
            // a fragment.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }

            DeviceSetting.NIGHT_VISION -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        NightVisionSettingFragment::class.java,
                        args,
                        NightVisionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.TIME_ZONE -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        TimeZoneSettingFragment::class.java,
                        args,
                        TimeZoneSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.USER_MANAGEMENT -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        UserManagementFragment::class.java,
                        args,
                        UserManagementFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(UserManagementFragment::class.java.simpleName)
                    .commit()
            }

            // Face recognition is a separate activity started with the device sn, or an empty
            // string when there is no device.
            DeviceSetting.FACE -> {
                FaceRecActivity.start(context, device?.sn ?: "")
            }

            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        NetworkDiagnosisFragment::class.java,
                        args,
                        NetworkDiagnosisFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    .commit()
            }


            DeviceSetting.ABOUT_DEVICE -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        AboutDeviceFragment::class.java,
                        args,
                        AboutDeviceFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.STATUS_LIGHT -> {
                val args = Bundle(1).apply {
                    putString(KEY_ID, device?.sn)
                }
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        CameraStatusLightSettingFragment::class.java,
                        args,
                        CameraStatusLightSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(CameraStatusLightSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Reboot needs a confirmation first; only the dialog's confirm action pushes
            // RebootFragment, with the same animations and back stack entry as the other screens.
            DeviceSetting.REBOOT -> {
                DialogHelper.showDialog(
                    requireContext(),
                    msg = getString(R.string.device_settings_reboot_dialog),
                    confirmButtonText = getString(R.string.dialog_action_ok),
                    cancelButtonText = getString(R.string.dialog_action_cancel),
                    confirmAction = {
                        val args = Bundle(1).apply {
                            putString(KEY_ID, device?.sn)
                        }
                        parentFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_right_in,
                                R.anim.slide_fragment_left_out,
                                R.anim.slide_fragment_left_in,
                                R.anim.slide_right_out
                            )
                            .replace(
                                R.id.content_frame,
                                RebootFragment::class.java,
                                args,
                                RebootFragment::class.java.simpleName
                            )
                            .setReorderingAllowed(true)
                            .addToBackStack(RebootFragment::class.java.simpleName)
                            .commit()
                    }
                )
            }
        }
    }

    /**
     * Deletes the device on the server, optionally with its subscription id, with a HUD shown, and
     * on success removes it from the locally bound devices and finishes the activity. Nothing is
     * sent when the device or its sn is null.
     */
    fun remove(subscriptionId: String? = null) {
        device?.sn?.let { deviceId ->
            DeviceService.deleteDevice(deviceId, subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .withHUD(requireContext())
                .checkCode()
                .logError("DeviceSettings")
                .subscribe({
                    // The local store is updated only after the server confirms, so the local list
                    // and the server stay in step.
                    DeviceBoundStore.getBoundDevices().removeDevice(deviceId)
                    activity?.finish()
                }, {
                    // For an HTTPServiceException with code 1033 the device is still dropped
                    // locally, and the activity finishes only from the subscription plans dialog
                    // callback. Any other error is shown to the user and the activity stays open.
                    if (it is HTTPServiceException && it.code == 1033) {
                        DeviceBoundStore.getBoundDevices().removeDevice(deviceId)
                        context?.showSubscriptionPlansDialog {
                            activity?.finish()
                        }
                    } else {
                        context.showError(it)
                    }
                })
                .addTo(mDisposables)
        }
    }

    /**
     * Shows a message with only a confirm button; nothing is shown when the fragment has no
     * context.
     */
    private fun showMessageDialog(message: String?) {
        context?.let {
            DialogHelper.showDialog(
                it,
                msg = message,
                confirmButtonText = getString(R.string.dialog_action_ok)
            )
        }
    }

    /**
     * Starts the firmware update activity for the current device and arms the reload done in
     * onResume. Nothing happens when the device is null.
     */
    private fun checkForFirmwareUpdates() {
        device?.let {
            // The flag is set before the activity starts so the reload is armed when this fragment
            // resumes; it is set even if the context turns out to be null and no activity starts.
            isUpdateData = true
            context?.let { context ->
                UpdateFirmwareActivity.start(context, it.sn)
            }
        }
    }
}
