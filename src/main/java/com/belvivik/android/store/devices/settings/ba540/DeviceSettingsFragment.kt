/*
 * Shows the settings list for one device, whose serial number arrives in the arguments, and turns
 * each tapped row into a sub-screen, a dialog or an action. The rows are fixed once: a long list
 * for devices the user owns and a short one for shared devices, both held by a lazily built
 * adapter. Peer-to-peer and network callbacks later find rows by their DeviceSetting value, fill
 * in device info, name or firmware versions, and redraw only that row. Device info fetched here is
 * also stored in the activity-scoped view model, where formatSDCard reads it back. Opening the
 * firmware screen arms a flag so the next onResume reloads the rows, and a footer button releases
 * the device and closes the activity.
 */
package com.belvivik.android.store.devices.settings.ba540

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
import com.blankj.utilcode.util.LogUtils
import app.ui.binding.DeviceSettingsBinding
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.BA540MotionSettingFragment
import com.belvivik.android.store.devices.settings.CloudStorageSettingFragment
import com.belvivik.android.store.devices.settings.DeviceSettingsViewModel
import com.belvivik.android.store.devices.settings.IndicatorLightSettingSettingFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.NightVisionSettingFragment
import com.belvivik.android.store.devices.settings.NotificationSettingFragment
import com.belvivik.android.store.devices.settings.PrivacyModeSettingFragment
import com.belvivik.android.store.devices.settings.RebootDeviceFragment
import com.belvivik.android.store.devices.settings.RecordingModeSettingFragment
import com.belvivik.android.store.devices.settings.ScreenFlipSettingFragment
import com.belvivik.android.store.devices.settings.SoundSettingFragment
import com.belvivik.android.store.devices.settings.TemHumSettingFragment
import com.belvivik.android.store.devices.settings.TimeZoneSettingFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.devices.settings.UserManagementFragment
import com.belvivik.android.store.devices.settings.Y0310SeriesWatermarkSettingFragment
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.widget.showRemoveDevice
import com.belvivik.android.store.widget.showRemoveSharedDevice
import com.belvivik.android.store.widget.showSubscriptionPlansTip
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Keeps no device object of its own: every access goes through getDevice, and each Rx subscription
 * is added to mDisposables.
 */
class DeviceSettingsFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; code that may run while no view exists
     * uses _binding?. rather than binding.
     */
    private var _binding: DeviceSettingsBinding? = null

    /**
     * Set only by checkForFirmwareUpdates, just before the firmware activity opens. onResume reads
     * and clears it, so returning from that activity reloads the name, device info and firmware
     * rows exactly once.
     */
    private var isUpdateData: Boolean = false

    /**
     * Throws when read while _binding is null, so it is only used inside onCreateView, right after
     * the binding is inflated.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the hosting activity, so the deviceInfo that getDeviceInfo stores here outlives
     * this fragment's view and is seen by other fragments built with the same scope.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Looks the device up again on every call, from the serial stored under KEY_ID. Gives null
     * when there are no arguments, no serial, or no match in DeviceManager, so callers use ?.
     * chains or return early.
     */
    fun getDevice() = arguments?.getString(KEY_ID)?.let {
        DeviceManager.findDeviceBySn(it)
    }

    /**
     * Returns a nullable Boolean that is null when there are no arguments, which is why the caller
     * compares it with == true.
     */
    private fun isForcedUpdate() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * Built once per fragment instance, the first time the adapter is created. The remove button
     * checks ownership at tap time. An owner gets the remove-device dialog, told whether a
     * subscription id exists, and that dialog's Boolean result decides whether the id is passed to
     * remove. Anyone else gets the shared-device dialog, and remove runs with no subscription id.
     */
    private val footerView by lazy {
        View.inflate(requireContext(), R.layout.view_footer_device_settings, null).apply {
            findViewById<TextView>(R.id.removeBtn).setOnClickListener {
                if (getDevice()?.isOwned == true) {
                    showRemoveDevice(requireContext(), getDevice()?.subscription?.id != null, getDevice()!!.type) {
                        remove(if (it) getDevice()?.subscription?.id else null)
                    }
                } else {
                    showRemoveSharedDevice(requireContext()) {
                        remove()
                    }
                }
            }
        }
    }

    /**
     * Evaluated once, on first adapter access, so ownership at that moment fixes which list is
     * used. Owned devices get 24 entries and shared devices 5. The no-argument entries sit at the
     * start, at the end and between groups. The second argument true is passed only to the last
     * entry of each group (WIFI, TIME_ZONE, ABOUT_DEVICE).
     */
    private val itemList by lazy {
        if (getDevice()?.isOwned == true) {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_BA540),
                DeviceSettingSection(DeviceSetting.SD_CARD),
                DeviceSettingSection(DeviceSetting.RECORDING_MODE),
                DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
                DeviceSettingSection(DeviceSetting.WATERMARK_AND_TIME),
                DeviceSettingSection(DeviceSetting.WIFI, true),
                DeviceSettingSection(),

                DeviceSettingSection(DeviceSetting.MOTION),
                DeviceSettingSection(DeviceSetting.SOUND),
                DeviceSettingSection(DeviceSetting.TEMPERATURE_HUMIDITY),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.PRIVACY_MODE),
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
                DeviceSettingSection()
            )
        } else {
            // Shared devices get no SD_CARD, WIFI, TIME_ZONE or FIRMWARE row, so the index lookups
            // in getDeviceInfo and the firmware fetches would return -1 here. Those calls are made
            // only for owned devices anyway.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_BA540),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
                DeviceSettingSection()
            )
        }
    }

    /**
     * Holds its rows in a new mutable list built from itemList. The row objects are the same
     * instances, so later edits to info, name or firmware through adapter.data also show in
     * itemList. Being lazy, the adapter lives as long as the fragment and is reattached to each
     * new RecyclerView in onViewCreated.
     */
    private val adapter by lazy {
        DeviceSettingAdapter(itemList.toMutableList()).apply {
            addFooterView(footerView)
            // Rows are resolved by position through getItem. A null item ends the handler without
            // navigating.
            setOnItemClickListener { _, _, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                navigate(item)
            }
        }
    }

    /**
     * KEY_ID is read from this fragment's own arguments and also written into every sub-screen's
     * arguments, so the serial always travels under the same key.
     */
    companion object {
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Returns before touching the flag when there is no device. The flag is set before launching,
     * so the onResume that follows the return from UpdateFirmwareActivity refreshes the rows.
     * Serial, type and connect parameters are all passed, so the activity does not depend on this
     * fragment.
     */
    private fun checkForFirmwareUpdates() {
        val device = getDevice() ?: return
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.launch(it, device.sn, device.type, device.connectParams)
        }
    }

    /**
     * Deletes the local files kept for this device's serial in two directories: the one from
     * UtilFile.getSnDir and the one named by the serial under the root directory. The work runs on
     * the IO scheduler while the loading indicator is shown. It is called after an SD card format
     * succeeds.
     */
    fun clearCache() {
        showLoading()
        // An exception from either deletion is passed to onError, so if the first directory
        // throws, the second one is not touched.
        Single.create<Unit> {
            try {
                com.blankj.utilcode.util.FileUtils.deleteAllInDir(UtilFile.getSnDir(getDevice()?.sn.orEmpty()))
                com.blankj.utilcode.util.FileUtils.deleteAllInDir(UtilFile.getRootDir() + "/" + getDevice()?.sn.orEmpty())
                it.onSuccess(Unit)
            } catch (e: Exception) {
                it.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                hideLoading()
            }
            .subscribe {}
            .addToComposite(mDisposables)
    }

    /**
     * Requests the current firmware version for this serial through the shared checkError,
     * extractData and collectError chain. Only a success consumer is given.
     */
    private fun fetchFirmware() {
        DeviceApi.getFirmwareVersion(getDevice()?.sn.orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe(
                {
                    // The FIRMWARE row is looked up when the result arrives, not when the request
                    // starts.
                    val items = adapter.data
                    val index = items.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    // An index of -1 means the list has no FIRMWARE row; the value is then dropped
                    // and nothing is redrawn.
                    if (index != -1) {
                        items[index].firmware = it
                        adapter.notifyItemChanged(index)
                    }
                }
            )
            .addToComposite(mDisposables)
    }

    /**
     * Follows the same pattern as fetchFirmware, but asks for the latest firmware by the device
     * type's numeric value, using 0 when there is no device. Only the response's ba540 field is
     * kept, and it is stored as latestFirmware on the same row. Each fetch redraws the row on its
     * own, in whichever order the two responses arrive.
     */
    private fun fetchLatestFirmware() {
        DeviceApi.fetchLatestFirmware(getDevice()?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map { it.ba540 }
            .collectError()
            .subscribe(
                {
                    val items = adapter.data
                    val index = items.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    if (index != -1) {
                        items[index].latestFirmware = it
                        adapter.notifyItemChanged(index)
                    }
                }
            )
            .addToComposite(mDisposables)
    }

    /**
     * Chooses the confirmation text from the device info cached in the view model. needFormat == 1
     * gives an untitled prompt with a Yes button. Any other value, including no cached info at
     * all, gives the titled prompt with an OK button. Both prompts run the same format request
     * when confirmed.
     */
    private fun formatSDCard() {
        // let yields null when deviceInfo is null, and null == true is false, so missing info
        // takes the else branch.
        if (viewModel.deviceInfo?.let { it.needFormat == 1 } == true) {
            DialogUtils.createDialog(
                requireContext(),
                null,
                getString(R.string.settings_tips8),
                null,
                getString(R.string.dialog_action_yes),
                getString(R.string.dialog_action_cancel),
                {
                    // The whole chain is null, and nothing is subscribed, when the device or its
                    // p2p handle is missing. On success a toast is shown, getDeviceInfo refreshes
                    // the SD card row, and clearCache removes local files for the serial. A
                    // failure only shows an error toast.
                    getDevice()?.p2p?.formatSDCard()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.showLoadingHUD(requireContext())
                        ?.subscribe(
                            {
                                showToast(context, getString(R.string.settings_tips3))
                                getDeviceInfo()
                                clearCache()
                            },
                            {
                                showErrorToast(context, it)
                            }
                        )
                        ?.addToComposite(mDisposables)
                }
            )
        } else {
            DialogUtils.createDialog(
                requireContext(),
                getString(R.string.settings_tips1),
                getString(R.string.settings_tips2),
                null,
                getString(R.string.dialog_action_ok),
                getString(R.string.dialog_action_cancel),
                {
                    // Same action as in the first branch; the branches differ only in dialog text
                    // and buttons, so a change to the format flow has to be made in both places.
                    getDevice()?.p2p?.formatSDCard()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.showLoadingHUD(requireContext())
                        ?.subscribe(
                            {
                                showToast(context, getString(R.string.settings_tips3))
                                getDeviceInfo()
                                clearCache()
                            },
                            {
                                showErrorToast(context, it)
                            }
                        )
                        ?.addToComposite(mDisposables)
                }
            )
        }
    }

    /**
     * Asks the device over its p2p channel for its info. On the main thread it writes that same
     * object into the SD_CARD, WIFI and TIME_ZONE rows and redraws each row it finds. Rows that
     * are absent (index -1) are skipped. It returns immediately, with nothing subscribed, when the
     * device or p2p handle is null.
     */
    fun getDeviceInfo() {
        getDevice()?.p2p?.getDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            { deviceInfo ->
                var index = adapter.data.indexOfFirst { item -> item.t == DeviceSetting.SD_CARD }
                if (index != -1) {
                    adapter.data[index].info = deviceInfo
                    adapter.notifyItemChanged(index)
                }
                index = adapter.data.indexOfFirst { item -> item.t == DeviceSetting.WIFI }
                if (index != -1) {
                    adapter.data[index].info = deviceInfo
                    adapter.notifyItemChanged(index)
                }
                index = adapter.data.indexOfFirst { item -> item.t == DeviceSetting.TIME_ZONE }
                if (index != -1) {
                    adapter.data[index].info = deviceInfo
                    adapter.notifyItemChanged(index)
                }
                // Caches the info in the view model, which formatSDCard reads, and on the device
                // object. Both caches are written only on success, so a failed fetch, which is
                // only logged, leaves them as they were.
                viewModel.deviceInfo = deviceInfo
                this.getDevice()?.info = deviceInfo
            },
            { throwable ->
                LogUtils.i("获取设备详情失败,error:$throwable")
            }
        )?.addToComposite(mDisposables)
    }

    /**
     * Reads the name through a fresh getDevice lookup, so a rename shows here once this runs
     * again. A missing device writes a null name into the row.
     */
    private fun getDeviceName() {
        val index = adapter.data.indexOfFirst { item -> item.t == DeviceSetting.DEVICE_NAME_BA540 }
        if (index != -1) {
            adapter.data[index].name = getDevice()?.name
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Dispatches on the row's DeviceSetting. Most branches replace content_frame in the parent
     * fragment manager with a sub-screen, pass the serial under KEY_ID, and add the transaction to
     * the back stack under that sub-screen's simple class name, so Back returns here. Rows whose
     * value matches no branch, WIFI among them, fall through to the empty else.
     */
    private fun navigate(item: DeviceSettingSection) {
        when (item.t) {
            // Recording mode, screen flip and night vision also receive the numeric device type
            // and the connect parameters, under the literal keys device_type and connect_params
            // rather than a shared constant.
            DeviceSetting.RECORDING_MODE -> {
                this.parentFragmentManager.commit {
                    // The four animations are given in the order enter, exit, pop-enter, pop-exit,
                    // so sliding back reverses the forward slide.
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<RecordingModeSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn,
                            "device_type" to getDevice()?.type?.value,
                            "connect_params" to getDevice()?.connectParams
                        ),
                        tag = RecordingModeSettingFragment::class.java.simpleName
                    )
                    // Lets the fragment manager optimise this transaction's operations together
                    // with any others executed at the same time.
                    setReorderingAllowed(true)
                    addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                }
            }

            // The name row appears in both the owned and the shared lists, so shared users reach
            // this screen too.
            DeviceSetting.DEVICE_NAME_BA540 -> {
                val bundle = bundleOf(KEY_ID to getDevice()?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<ModifyDeviceNameFragment>(
                        R.id.content_frame,
                        args = bundle,
                        tag = ModifyDeviceNameFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                }
            }

            DeviceSetting.PRIVACY_MODE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<PrivacyModeSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = PrivacyModeSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(PrivacyModeSettingFragment::class.java.simpleName)
                }
            }

            // Because && binds tighter than ||, the condition reads (sdInfo present and totalSize
            // not 0) or needFormat == 1. For example, sdInfo with totalSize 0 and needFormat 0
            // does nothing, while needFormat 1 starts formatting even when sdInfo is null.
            DeviceSetting.SD_CARD -> {
                // Formatting is offered when a card is present or the device reports it needs formatting
                if (item.sdInfo != null && item.sdInfo?.totalSize != 0L || item.info?.needFormat == 1) {
                    formatSDCard()
                }
            }

            DeviceSetting.CLOUD_STORAGE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<CloudStorageSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = CloudStorageSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                }
            }

            // WATERMARK_AND_TIME opens Y0310SeriesWatermarkSettingFragment and passes only the
            // serial.
            DeviceSetting.WATERMARK_AND_TIME -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<Y0310SeriesWatermarkSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                }
            }

            // MOTION opens BA540MotionSettingFragment, again with only the serial.
            DeviceSetting.MOTION -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<BA540MotionSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = BA540MotionSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(BA540MotionSettingFragment::class.java.simpleName)
                }
            }

            DeviceSetting.SOUND -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<SoundSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = SoundSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(SoundSettingFragment::class.java.simpleName)
                }
            }

            DeviceSetting.TEMPERATURE_HUMIDITY -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<TemHumSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = TemHumSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(TemHumSettingFragment::class.java.simpleName)
                }
            }

            DeviceSetting.NOTIFICATION -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<NotificationSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = NotificationSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NotificationSettingFragment::class.java.simpleName)
                }
            }

            DeviceSetting.SCREEN_FLIP -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<ScreenFlipSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn,
                            "device_type" to getDevice()?.type?.value,
                            "connect_params" to getDevice()?.connectParams
                        ),
                        tag = ScreenFlipSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                }
            }

            // Opens an activity rather than a fragment, through checkForFirmwareUpdates, which
            // also arms the refresh in onResume.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }

            DeviceSetting.NIGHT_VISION -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<NightVisionSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn,
                            "device_type" to getDevice()?.type?.value,
                            "connect_params" to getDevice()?.connectParams
                        ),
                        tag = NightVisionSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                }
            }

            DeviceSetting.TIME_ZONE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<TimeZoneSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = TimeZoneSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                }
            }

            DeviceSetting.USER_MANAGEMENT -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<UserManagementFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = UserManagementFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(UserManagementFragment::class.java.simpleName)
                }
            }

            DeviceSetting.NETWORK_DIAGNOSIS -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<NetworkDiagnosisFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = NetworkDiagnosisFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                }
            }

            // ABOUT_DEVICE is in both lists, so shared users also reach it.
            DeviceSetting.ABOUT_DEVICE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<AboutDeviceFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = AboutDeviceFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(AboutDeviceFragment::class.java.simpleName)
                }
            }

            DeviceSetting.STATUS_LIGHT -> {
                parentFragmentManager.commit {
                    setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    replace<IndicatorLightSettingSettingFragment>(
                        R.id.content_frame,
                        args = bundleOf(
                            DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                        ),
                        tag = IndicatorLightSettingSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(IndicatorLightSettingSettingFragment::class.java.simpleName)
                }
            }

            // Reboot asks first. The transaction is built inside the dialog's action lambda, so
            // tapping the row alone changes no screen.
            DeviceSetting.REBOOT -> {
                requireContext().let {
                    DialogUtils.createDialog(
                        it,
                        null,
                        getString(R.string.device_settings_reboot_dialog),
                        null,
                        getString(R.string.dialog_action_ok),
                        getString(R.string.dialog_action_cancel),
                        {
                            parentFragmentManager.commit {
                                setCustomAnimations(
                                    R.anim.slide_right_in,
                                    R.anim.slide_fragment_left_out,
                                    R.anim.slide_fragment_left_in,
                                    R.anim.slide_right_out
                                )
                                replace<RebootDeviceFragment>(
                                    R.id.content_frame,
                                    args = bundleOf(
                                        DeviceSettingsFragment.KEY_ID to getDevice()?.sn
                                    ),
                                    tag = RebootDeviceFragment::class.java.simpleName
                                )
                                setReorderingAllowed(true)
                                addToBackStack(RebootDeviceFragment::class.java.simpleName)
                            }
                        }
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Releases the device on the server. sub_id is non-null only when the owner's removal dialog
     * chose to pass the subscription id. Returns early when there is no serial. On success the
     * serial is posted to StoreViewModelHolder.removedDevice and the activity finishes; observeOn
     * keeps that post on the main thread.
     */
    fun remove(sub_id: String? = null) {
        val device = getDevice()?.sn ?: return
        DeviceApi.releaseDevice(device, sub_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError("DeviceSettings")
            .subscribe({
                StoreViewModelHolder.removedDevice.value = device
                activity?.finish()
            }, {
                // An HTTPServiceException with code 1033 is still treated as a removal: the serial
                // is posted, the subscription plans tip is shown, and the activity finishes only
                // from that tip's callback. Any other error shows a toast and leaves the screen
                // open.
                if (it is HTTPServiceException && it.code == 1033) {
                    StoreViewModelHolder.removedDevice.value = device
                    showSubscriptionPlansTip(requireContext()) {
                        activity?.finish()
                    }
                } else {
                    showErrorToast(context, it)
                }
            }).addToComposite(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter and its footer outlive the view. Clearing the adapter unregisters the destroyed
     * RecyclerView from it, and only then is the binding dropped, so the long-lived adapter keeps
     * no link to the old view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    /**
     * Reloads only when checkForFirmwareUpdates armed the flag. The flag is cleared first, so one
     * return from the firmware screen triggers one reload. The name row refreshes for every
     * device, the other three fetches only for owned devices, as in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            if (getDevice()?.isOwned == true) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    /**
     * Runs for each new view. It sets the title, attaches the long-lived adapter, fills the name
     * row and, for owned devices, starts the device-info and both firmware fetches in parallel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.settings_title))

        _binding?.listRv?.layoutManager = LinearLayoutManager(context)
        _binding?.listRv?.adapter = adapter
        getDeviceName()
        if (getDevice()?.isOwned == true) {
            getDeviceInfo()
            fetchFirmware()
            fetchLatestFirmware()
            // A forced update opens the firmware screen once. The flag in the arguments is
            // overwritten with false so a later view recreation does not open it again. The launch
            // is posted to the view's message queue, so it runs after onViewCreated returns.
            if (isForcedUpdate() == true) {
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                view.post { checkForFirmwareUpdates() }
            }
        }
    }
}
