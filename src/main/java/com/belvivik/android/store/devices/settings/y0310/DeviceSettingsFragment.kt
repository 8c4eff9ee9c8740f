/*
 * Shows the settings list for one camera, identified by the serial number in its arguments, and
 * sends each row tap to a sub-screen, a dialog or an activity. The rows come from a fixed list
 * chosen once by whether the device is owned: owners get three groups of settings, and other users
 * get only name, notifications and about. After the view is created, rows are filled in place from
 * the device record, a peer-to-peer device info query and two firmware HTTP calls. Each result is
 * written into its matching section, and only that row is rebound. Device info is also cached in
 * the activity-scoped view model, where the SD card format flow reads it. A footer button releases
 * the device and finishes the activity, and returning from the firmware activity triggers a
 * one-time refresh in onResume.
 */
package com.belvivik.android.store.devices.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DeviceSettingsBinding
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
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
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
import com.belvivik.android.store.widget.showRemoveDevice
import com.belvivik.android.store.widget.showRemoveSharedDevice
import com.belvivik.android.store.widget.showSubscriptionPlansTip
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Every Rx subscription started here is added to mDisposables, so its lifetime follows that
 * composite and not the view binding. That is why the async callbacks below touch the adapter and
 * never the binding.
 */
class DeviceSettingsFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the device info cached here is shared with other fragments of the
     * same activity and outlives this fragment's view.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Inflated once, the first time the adapter is built, and then kept on the fragment instance,
     * so a recreated view reuses the same footer view.
     */
    private val footerView: View by lazy {
        val view = View.inflate(
            requireContext(),
            com.belvivik.android.store.R.layout.view_footer_device_settings, null
        )
        val removeBtn = view.findViewById<TextView>(com.belvivik.android.store.R.id.removeBtn)
        removeBtn.setOnClickListener {
            // A device that is not owned, or a serial number that no longer resolves to a device,
            // takes the shared-device path, which releases it without a subscription id.
            if (device?.isOwned != true) {
                showRemoveSharedDevice(requireContext()) {
                    remove()
                }
                return@setOnClickListener
            }

            // Reaching this line means isOwned was true, so the device resolved at that check. The
            // boolean tells the dialog whether a subscription id exists. The callback's choice
            // decides whether that id is sent with the release request or null is sent instead.
            showRemoveDevice(requireContext(), 
                device?.subscription?.id != null,
                device!!.type
            ) { cancelSubscription ->
                remove(if (cancelSubscription) device?.subscription?.id else null)
            }
        }
        view
    }

    /**
     * Evaluated once, on first access from the adapter, so the owned or shared layout stays fixed
     * for the fragment's life even if ownership later changes. Entries built with no argument are
     * section headers, including the trailing one. The extra true is passed only to the last row
     * of each group. For example, an owned device gets 23 entries and a shared one gets 5.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device?.isOwned == true) listOf(
            //section header
            DeviceSettingSection(),
            DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0310),

            DeviceSettingSection(DeviceSetting.SD_CARD),

            DeviceSettingSection(DeviceSetting.RECORDING_MODE),

            DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),

            DeviceSettingSection(DeviceSetting.WATERMARK_AND_TIME),

            DeviceSettingSection(DeviceSetting.WIFI, true),

            //section header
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

            //section header
            DeviceSettingSection(),

            DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
            DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
            DeviceSettingSection(DeviceSetting.REBOOT),
            DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),

            DeviceSettingSection()
        )
        else listOf(
            //section header
            DeviceSettingSection(),
            DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0310),

            DeviceSettingSection(DeviceSetting.NOTIFICATION),
            DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),

            DeviceSettingSection()
        )
    }

    /**
     * toMutableList copies the list but not its elements, so the sections the fetch methods mutate
     * through adapter.data are the same objects itemList holds.
     */
    private val adapter: DeviceSettingSectionAdapterY0310 by lazy {
        DeviceSettingSectionAdapterY0310(itemList.toMutableList()).apply {
            addFooterView(footerView)
            // A null item is ignored. Otherwise the tapped section is routed by its type in
            // navigate.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    navigate(it)
                }
            }
        }
    }

    /**
     * Only valid between onCreateView and onDestroyView. Reading binding outside that window
     * throws, while _binding can be read safely with ?.
     */
    private var _binding: DeviceSettingsBinding? = null
    private val binding get() = _binding!!
    /**
     * Looked up in DeviceManager on every access instead of cached, so each read sees whatever
     * record DeviceManager holds at that moment. It yields null when there are no arguments,
     * KEY_ID is missing, or no device matches.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }

    /**
     * Null only when the fragment has no arguments. A missing key reads as false.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy adapter outlives the view, so it is detached here. This keeps the adapter from
        // holding on to the destroyed RecyclerView, and the next view can attach it again.
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // isUpdateData is set only by checkForFirmwareUpdates, so this refresh runs only on the
        // first resume after the firmware activity was launched. Clearing the flag first keeps
        // later resumes from fetching again.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            // Only the owned layout has the SD card, Wi-Fi, time zone and firmware rows that these
            // calls fill.
            if (device?.isOwned == true) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    /**
     * Marks that the firmware activity was launched, so the next onResume refetches the rows.
     * onResume reads it and clears it.
     */
    private var isUpdateData = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(com.belvivik.android.store.R.string.settings_title))
        _binding?.listRv?.layoutManager = LinearLayoutManager(context)
        // The same adapter instance is attached on every view creation. Rows filled earlier keep
        // their values until the fetches below replace them.
        _binding?.listRv?.adapter = adapter
        // The name row exists in both layouts, so it is filled for every device. The device info
        // and firmware fetches run only for owned devices.
        getDeviceName()
        if (device?.isOwned == true) {
            getDeviceInfo()
            // fetchFirmware and fetchLatestFirmware run independently and write different fields
            // of the same firmware row, so their completion order does not matter.
            fetchFirmware()
            fetchLatestFirmware()
            // A forced update opens the firmware screen once the first resume has passed, and only
            // for owned devices. The argument is cleared so that a recreated view does not open it
            // again.
            if (isForcedUpdate == true) {
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                view.post { checkForFirmwareUpdates() }
            }
        }
    }

    /**
     * Opens the firmware activity for the current device and arms the refresh in onResume. Does
     * nothing if the serial number no longer resolves to a device.
     */
    private fun checkForFirmwareUpdates() {

        val device = device ?: return

        // Set before the context check below, so even when no context is available the next resume
        // still refetches.
        isUpdateData = true

        UpdateFirmwareActivity.launch(
            context ?: return,
            device.sn,
            device.type,
            device.connectParams
        )
    }

    /**
     * Deletes the contents of two per-device directories on the IO scheduler while a loading
     * indicator is shown. One is UtilFile.getSnDir for the serial number, and the other is the
     * folder named by the serial number under UtilFile.getBaseDir. formatSDCard calls it after a
     * successful format.
     */
    internal fun clearCache() {
        showLoading()
        val single = Single
            .create<Unit> {
                try {
                    // Both deletions share one try block, so an exception from the first skips the
                    // second and is passed to onError.
                    com.blankj.utilcode.util.FileUtils.deleteAllInDir(UtilFile.getSnDir(device?.sn ?: ""))
                    com.blankj.utilcode.util.FileUtils.deleteAllInDir(UtilFile.getBaseDir() + '/' + (device?.sn ?: ""))
                    it.onSuccess(Unit)
                } catch (e: Exception) {
                    it.onError(e)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally hides the indicator whether the deletion succeeds, fails or the
                // subscription is disposed.
                hideLoading()
            }
        single.subscribe {}.addToComposite(mDisposables)
    }

    /**
     * Asks the HTTP API for the firmware version currently on this device and stores it on the
     * firmware row. Unwrapping the response and handling failures are left to the checkError,
     * extractData and collectError helpers, so subscribe only receives the value.
     */
    private fun fetchFirmware() {
        val single = DeviceApi
            .getFirmwareVersion(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()

        single.subscribe { firmware ->
            adapter.data.indexOfFirst {
                it.t == DeviceSetting.FIRMWARE
            }.let {
                // The firmware row exists only in the owned layout. An index of -1 means it is
                // absent, and nothing is updated.
                if (it == -1) return@let
                val setting = adapter.data[it]
                setting.firmware = firmware

                // Only this row is rebound, so the other rows keep their state.
                adapter.notifyItemChanged(it)
            }
        }.addToComposite(mDisposables)
    }

    /**
     * Fetches the newest firmware for the device's type value, falling back to 0 when the device
     * or its type is missing. Only the y0310 field of the response is kept.
     */
    private fun fetchLatestFirmware() {
        val single = DeviceApi
            .fetchLatestFirmware(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map {
                it.y0310
            }
            .collectError()

        single.subscribe { firmware ->
            adapter.data.indexOfFirst {
                it.t == DeviceSetting.FIRMWARE
            }.let {
                if (it == -1) return@let
                val setting = adapter.data[it]
                // Stored next to the current version that fetchFirmware writes, so the row holds
                // both once both calls complete, in either order.
                setting.latestFirmware = firmware

                adapter.notifyItemChanged(it)
            }
        }.addToComposite(mDisposables)
    }

    /**
     * Asks for confirmation, then formats the SD card over the device's p2p link. The dialog
     * depends on needFormat in the device info cached in the view model. A value of 1 selects the
     * first dialog, and any other value, or no cached info yet, selects the titled second one.
     * Both confirm actions do the same work.
     */
    private fun formatSDCard() {
        val deviceInfo = viewModel.deviceInfo
        if (deviceInfo?.needFormat == 1) {
            DialogUtils.createDialog(requireContext(),
                message = getString(com.belvivik.android.store.R.string.settings_tips8),
                positiveActionText = getString(com.belvivik.android.store.R.string.dialog_action_yes),
                negativeActionText = getString(com.belvivik.android.store.R.string.dialog_action_cancel),
                positiveAction = {
                    device?.p2p?.formatSDCard()?.observeOn(AndroidSchedulers.mainThread())?.showLoadingHUD(requireContext())?.subscribe(
                        {
                            showToast(context, getString(com.belvivik.android.store.R.string.settings_tips3))
                            // After a format, device info is reloaded so the SD card rows and the
                            // cached needFormat flag reflect the new state. Then the locally
                            // stored files for this device are cleared.
                            getDeviceInfo()

                            clearCache()
                        },
                        {
                            // A failed format only shows an error toast. Neither the device info
                            // nor the local files are touched.
                            showErrorToast(context, it)
                        }
                    )?.addToComposite(mDisposables)
                },
            )
        } else {
            DialogUtils.createDialog(requireContext(),
                title = getString(com.belvivik.android.store.R.string.settings_tips1),
                message = getString(com.belvivik.android.store.R.string.settings_tips2),
                positiveActionText = getString(com.belvivik.android.store.R.string.dialog_action_ok),
                negativeActionText = getString(com.belvivik.android.store.R.string.dialog_action_cancel),
                positiveAction = {
                    device?.p2p?.formatSDCard()?.observeOn(AndroidSchedulers.mainThread())?.showLoadingHUD(requireContext())?.subscribe(
                        {
                            showToast(context, getString(com.belvivik.android.store.R.string.settings_tips3))
                            getDeviceInfo()

                            clearCache()
                        },
                        {
                            showErrorToast(context, it)
                        }
                    )?.addToComposite(mDisposables)
                },
            )
        }

    }

    /**
     * Queries the device over p2p and, on success, gives the same info object to the SD card,
     * Wi-Fi and time zone rows. It then caches the info in the shared view model and on the device
     * record. Failures are only logged, so rows keep whatever info they held. Does nothing if the
     * device or its p2p link is null.
     */
    internal fun getDeviceInfo() {
        device?.p2p?.getDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            { info ->
                adapter.data.apply {
                    // Each lookup is independent: a row missing from the layout is skipped without
                    // affecting the other two.
                    indexOfFirst {
                        it.t == DeviceSetting.SD_CARD
                    }.let {
                        if (it == -1) return@let
                        val setting = adapter.data[it]
                        setting.info = info

                        adapter.notifyItemChanged(it)
                    }

                    indexOfFirst {
                        it.t == DeviceSetting.WIFI
                    }.let {
                        if (it == -1) return@let
                        val setting = adapter.data[it]
                        setting.info = info

                        adapter.notifyItemChanged(it)
                    }

                    indexOfFirst {
                        it.t == DeviceSetting.TIME_ZONE
                    }.let {
                        if (it == -1) return@let
                        val setting = adapter.data[it]
                        setting.info = info

                        adapter.notifyItemChanged(it)
                    }
                }

                // formatSDCard reads this cached copy to choose its dialog, so until the first
                // success it falls back to the titled dialog.
                viewModel.deviceInfo = info

                // device is re-read here, so the info is written to whatever record DeviceManager
                // returns at this moment.
                device?.info = info
            },
            {
                com.blankj.utilcode.util.LogUtils.i("获取设备详情失败,error:$it")
            }
        )?.addToComposite(mDisposables)
    }

    /**
     * Copies the device's current name into the name row. Because let is inline, the return inside
     * it exits the whole method. A null device sets the row's name to null.
     */
    private fun getDeviceName() {
        adapter.data.indexOfFirst {
            it.t == DeviceSetting.DEVICE_NAME_Y0310
        }.let {
            if (it == -1) return
            val setting = adapter.data[it]
            setting.name = device?.name

            adapter.notifyItemChanged(it)
        }
    }

    /**
     * Routes a tapped row by its type. Most types push a settings fragment that replaces this one
     * in content_frame, with the same slide animations and a back-stack entry tagged by the
     * fragment's simple name, so Back returns here. A type not listed, including whatever section
     * headers carry, does nothing because the when has no else branch.
     */
    private fun navigate(setting: DeviceSettingSection) {
        when (setting.t) {

            DeviceSetting.DEVICE_NAME_Y0310 -> {
                // The child fragment receives the serial number under the same KEY_ID key this
                // fragment reads.
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                // replace destroys this fragment's view, so onDestroyView runs now, and when Back
                // pops the entry onViewCreated runs again and refetches the rows.
                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
                        ModifyDeviceNameFragment::class.java,
                        args,
                        ModifyDeviceNameFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }

            // The camera switch row opens SleepModeSettingFragment.
            DeviceSetting.CAMERA_SWITCH -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
                        SleepModeSettingFragment::class.java,
                        args,
                        SleepModeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(SleepModeSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SD_CARD -> {
                // The format flow starts only when sdInfo exists with a non-zero total size, or
                // when the row's info has needFormat 1. For example, a null sdInfo with needFormat
                // 0 does nothing. An sdInfo with totalSize 0 fails the first clause, but
                // needFormat 1 still opens the format dialog.
                if ((setting.sdInfo != null && setting.sdInfo?.totalSize != 0L) || setting.info?.needFormat == 1)
                    formatSDCard()
            }

            DeviceSetting.RECORDING_MODE -> {
                // Recording mode, screen flip and night vision also receive the device type value
                // and connect params along with the serial number.
                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
                        CloudStorageSettingFragment::class.java,
                        args,
                        CloudStorageSettingFragment::class.java.simpleName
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                    "connect_params" to device?.connectParams
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
                        ScreenFlipSettingFragment::class.java,
                        args,
                        ScreenFlipSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Firmware opens an activity, not a fragment, and through checkForFirmwareUpdates it
            // also arms the refresh in onResume.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }

            DeviceSetting.NIGHT_VISION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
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
                        com.belvivik.android.store.R.anim.slide_right_in,
                        com.belvivik.android.store.R.anim.slide_fragment_left_out,
                        com.belvivik.android.store.R.anim.slide_fragment_left_in,
                        com.belvivik.android.store.R.anim.slide_right_out
                    )
                    .replace(
                        com.belvivik.android.store.R.id.content_frame,
                        IndicatorLightSettingSettingFragment::class.java,
                        args,
                        IndicatorLightSettingSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(IndicatorLightSettingSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.REBOOT -> {
                // Reboot asks for confirmation first. Only the positive action navigates to
                // RebootDeviceFragment.
                DialogUtils.createDialog(requireContext(),
                    message = getString(com.belvivik.android.store.R.string.device_settings_reboot_dialog),
                    positiveActionText = getString(com.belvivik.android.store.R.string.dialog_action_ok),
                    negativeActionText = getString(com.belvivik.android.store.R.string.dialog_action_cancel),
                    positiveAction = {
                        val args = bundleOf(
                            KEY_ID to device?.sn
                        )

                        parentFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                com.belvivik.android.store.R.anim.slide_right_in,
                                com.belvivik.android.store.R.anim.slide_fragment_left_out,
                                com.belvivik.android.store.R.anim.slide_fragment_left_in,
                                com.belvivik.android.store.R.anim.slide_right_out
                            )
                            .replace(
                                com.belvivik.android.store.R.id.content_frame,
                                RebootDeviceFragment::class.java,
                                args,
                                RebootDeviceFragment::class.java.simpleName
                            )
                            .setReorderingAllowed(true)
                            .addToBackStack(RebootDeviceFragment::class.java.simpleName)
                            .commit()
                    },
                )
            }
        }
    }

    /**
     * Releases the device on the server, passing the subscription id only when the owner chose to
     * cancel it. On success, the serial number is set as the value of StoreViewModelHolder's
     * removed-device holder, and then the hosting activity finishes. Returns immediately if the
     * device no longer resolves.
     */
    internal fun remove(id: String? = null) {
        val sn = device?.sn ?: return

        val single = DeviceApi
            .releaseDevice(sn, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError("DeviceSettings")

        single.subscribe(
            {
                StoreViewModelHolder.getRemovedDevice().value = sn

                activity?.finish()
            },
            {
                // Error code 1033 still counts as a completed removal. The serial number is
                // published as removed, and the activity finishes from the subscription plans
                // tip's callback. Any other error only shows a toast and leaves the screen open.
                if (it is HTTPServiceException && it.code == 1033) {
                    StoreViewModelHolder.getRemovedDevice().value = sn

                    showSubscriptionPlansTip(requireContext()) {
                        activity?.finish()
                    }
                } else {
                    showErrorToast(context, it)
                }
            }
        ).addToComposite(mDisposables)
    }

    companion object {
        /**
         * The value stored under this key is the device serial number. The same key carries the
         * serial number to each child settings fragment.
         */
        const val KEY_ID = "device_id"
        /**
         * A boolean argument. When it is true for an owned device, onViewCreated opens the
         * firmware activity once and sets this argument back to false.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }
}
