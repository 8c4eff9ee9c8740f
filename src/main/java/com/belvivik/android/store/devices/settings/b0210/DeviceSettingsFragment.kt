/*
 * Shows one device's settings as a RecyclerView list, fills rows from server calls and from the
 * device's p2p streams, opens a sub-screen for each tapped row, and removes the device through a
 * footer button. Each fill method finds its row by setting, writes a field onto that section
 * object and notifies the adapter at that index, so rows missing from the list are skipped. The
 * device is looked up again by its serial from the arguments on every access. isUpdateData links
 * firmware navigation to onResume, which reloads the rows afterwards. Removal runs as a chain of
 * callbacks (format, remove cameras, unbind), where each step starts only after the previous one
 * succeeds.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.BooleanConstants
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.TimeZoneSettingFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.devices.settings.UserManagementFragment
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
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
import com.belvivik.android.store.widget.showRemoveDeviceOfBasestation
import com.belvivik.android.store.widget.showRemoveSharedDevice
import app.ui.binding.DeviceSettingsBinding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceSettingsFragment : BaseFragment() {
    companion object {
        /**
         * Argument key holding the device serial; it must be set before the fragment is shown, or
         * the device getter throws.
         */
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    private var _binding: DeviceSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private val device: Device
        get() {
            // Resolved on each read, so a new name saved by another screen into DeviceManager is
            // seen here. Throws if the arguments, the key or a device with that serial is missing.
            return arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
        }
    private val isForcedUpdate: Boolean?
        get() {
            // Null only when there are no arguments; a missing key gives false.
            return arguments?.getBoolean(IS_FORCED_UPDATE, false)
        }

    /**
     * Set when the firmware activity is launched; onResume clears it and reloads the rows, since
     * that screen may have changed the device.
     */
    private var isUpdateData = false

    /**
     * Built once per fragment instance and attached as the adapter footer. Owned devices that
     * still have paired devices take the base-station path; shared devices, and owned ones with no
     * paired devices, get a confirmation and are then unbound directly.
     */
    private val footerView by lazy {
        View.inflate(requireContext(), LayoutResources.view_footer_device_settings, null).apply {
            findViewById<TextView>(ViewIds.removeBtn).setOnClickListener {
                if (device.isOwned && !device.pairedDevices.isNullOrEmpty()) {
                    // In the factory build there is no choice dialog; removeDevice runs the full
                    // format, camera removal and unbind chain.
                    val isFactoryVersion = BooleanConstants.IS_FACTORY_VERSTION
                    if (isFactoryVersion) {
                        removeDevice()
                    } else {
                        showRemoveDeviceOfBasestation(requireContext()) {
                            // Choice 0 removes all cameras first and unbinds only if that
                            // succeeds. On failure a tip is shown after removeAllCamera's own
                            // toast, and the device stays bound. Any other choice unbinds at once.
                            if (it == 0) {
                                removeAllCamera { success ->
                                    if (success) {
                                        remove()
                                    } else {
                                        showToast(context, getString(StringResources.b0210_settings_tips))
                                    }
                                }
                            } else {
                                remove()
                            }
                        }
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
     * Sections with no setting have no t, so navigate ignores taps on them. The owned list has 14
     * entries; the non-owned list has 5, with no storage, time zone or firmware rows, which
     * matches the isOwned checks around those fetches.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device.isOwned) {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0210),
                DeviceSettingSection(DeviceSetting.LOCAL_STORAGE),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.VOLUME),
                DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
                DeviceSettingSection(DeviceSetting.FIRMWARE),
                DeviceSettingSection(DeviceSetting.CONNECTION_MODE),
                DeviceSettingSection(DeviceSetting.TIME_ZONE, true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
                DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
                DeviceSettingSection(),
            )
        } else {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0210),
                DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
                DeviceSettingSection(),
            )
        }
    }

    /**
     * toMutableList copies only the list, so the adapter shares the section objects with itemList
     * and the fill methods change them in place. A row click passes the section at that position
     * to navigate.
     */
    private val adapter: SettingAdapter by lazy {
        SettingAdapter(itemList.toMutableList()).apply {
            addFooterView(footerView)
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let { navigate(it) }
            }
        }
    }

    private fun fetchFirmware() {
        // Current firmware for this serial goes into the FIRMWARE row. For a non-owned list
        // indexOfFirst returns -1, and the update is skipped.
        var request = DeviceApi.getFirmwareVersion(device.sn)
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .checkError().extractData().collectError()
            .subscribe { firmware: Firmware ->
                val findIndex =
                    adapter.data.indexOfFirst { section -> section.t == DeviceSetting.FIRMWARE }
                if (findIndex != -1) {
                    adapter.data[findIndex].firmware = firmware
                    adapter.notifyItemChanged(findIndex)
                }
            }.addToComposite(mDisposables)
    }

    private fun fetchLatestFirmware() {
        // Fetched by device type; only the b0210 field of the response is kept. It sits on the
        // same section as the current firmware, so the row has both values.
        var request = DeviceApi.fetchLatestFirmware(device.type.value)
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .checkError().extractData().map { it.b0210 }.collectError()
            .subscribe { firmware: Firmware ->
                val findIndex =
                    adapter.data.indexOfFirst { section -> section.t == DeviceSetting.FIRMWARE }
                if (findIndex != -1) {
                    adapter.data[findIndex].latestFirmware = firmware
                    adapter.notifyItemChanged(findIndex)
                }
            }.addToComposite(mDisposables)
    }

    private fun getDeviceName() {
        // Synchronous: the name comes from the device record, not from the network.
        val findIndex =
            adapter.data.indexOfFirst { section -> section.t == DeviceSetting.DEVICE_NAME_B0210 }
        if (findIndex != -1) {
            adapter.data[findIndex].name = device.name
            adapter.notifyItemChanged(findIndex)
        }
    }

    private fun getSDCardInfo() {
        // Each emission replaces the storage row's card info. Each call adds another subscription
        // to mDisposables; it is called here at start, on resume and after a format.
        device.p2p.sdInfo.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val findIndex =
                    adapter.data.indexOfFirst { section -> section.t == DeviceSetting.LOCAL_STORAGE }
                if (findIndex != -1) {
                    adapter.data[findIndex].sdInfo = it
                    adapter.notifyItemChanged(findIndex)
                }
            }.addToComposite(mDisposables)
    }

    private fun getTimeZone() {
        // Same pattern as getSDCardInfo, for the TIME_ZONE row, which exists only in the owned
        // list.
        device.p2p.timeZone.observeOn(AndroidSchedulers.mainThread())
            .subscribe { timeZone ->
                val findIndex =
                    adapter.data.indexOfFirst { section -> section.t == DeviceSetting.TIME_ZONE }
                if (findIndex != -1) {
                    adapter.data[findIndex].timeZone = timeZone
                    adapter.notifyItemChanged(findIndex)
                }
            }.addToComposite(mDisposables)
    }

    private fun formatSDCard() {
        // Asks for confirmation first; OK runs the format with the default no-op callback.
        DialogUtils.createDialog(requireContext(),
            title = getString(StringResources.settings_tips1),
            message = getString(StringResources.settings_tips2),
            positiveText = getString(StringResources.dialog_action_ok),
            negativeText = getString(StringResources.dialog_action_cancel),
            onPositive = {
                formatSDCardAction()
            })
    }

    /**
     * The callback reports the outcome so removeDevice can chain on it. On success the storage row
     * is re-subscribed and the local per-camera files are deleted.
     */
    private fun formatSDCardAction(callback: (isSuccess: Boolean) -> Unit = {}) {
        device.p2p.formatSdCard().observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                showToast(context, getString(StringResources.settings_tips3))

                getSDCardInfo()
                clearCache() // clear local cache after format sdcard
                callback(true)
            }, {
                showErrorToast(context, it)
                callback(false)
            }).addToComposite(mDisposables)
    }

    private fun clearCache() {
        // Runs on the io scheduler behind a loading HUD. For each paired device it empties that
        // serial's folder and the files subfolder named after it. If pairedDevices is null,
        // nothing is deleted and the result is still success.
        Single.create<Unit> { emitter ->
            try {
                device.pairedDevices?.forEach { d ->
                    FileUtils.deleteAllInDir(UtilFile.getSnDir(d.sn))
                    FileUtils.deleteAllInDir(UtilFile.getFilesSubdir() + "/" + d.sn)
                }
                emitter.onSuccess(Unit)
            } catch (e: Exception) {
                // Any exception from the deletions ends the Single with an error instead of a
                // success.
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe().addToComposite(mDisposables)
    }

    /**
     * Formats the SD card, then removes all paired cameras, then unbinds the device.
     */
    private fun removeDevice() {
        // Reads from itemList, which holds the same section objects as adapter.data, so card info
        // loaded by getSDCardInfo is visible here. The match needs the setting's title to be
        // exactly this text.
        val sdCard = itemList.firstOrNull { it.t?.title == "Local Storage" }
        // The steps are chained: format, then remove all cameras, then unbind. Each runs only if
        // the one before succeeded. With no card info loaded, or a reported size of 0, the format
        // is skipped and the cameras are removed before the unbind.
        if (sdCard?.sdInfo != null && sdCard.sdInfo?.totalSize != 0L) {
            formatSDCardAction { isSuccess ->
                if (isSuccess) {
                    removeAllCamera { success ->
                        if (success) {
                            remove()
                        }
                    }
                }
            }
        } else {
            removeAllCamera { success ->
                if (success) {
                    remove()
                }
            }
        }
    }

    /**
     * On success it clears the device's paired list and posts the serial to removedDevice for
     * other observers. The callback runs before the toast on failure, so callers may show their
     * own message as well.
     */
    private fun removeAllCamera(callback: (isSuccess: Boolean) -> Unit = {}) {
        device.p2p.removeAllCameras().observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                device.pairedDevices = null
                StoreViewModelHolder.removedDevice.value = device.sn
                callback(true)
            }, {
                callback(false)
                toast(getString(StringResources.settings_tips9))
            }).addToComposite(mDisposables)
    }

    /**
     * Unbinds the device on the server. Success posts the serial to removedDevice and closes the
     * host activity; failure shows the error and leaves the screen open.
     */
    private fun remove() {
        val request =
            DeviceApi.releaseDevice(device.sn).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            )
        request.showLoadingHUD(requireContext()).checkError().collectError("DeviceSettings")
            .subscribe({
                StoreViewModelHolder.removedDevice.value = device.sn
                activity?.finish()
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }

    /**
     * Every row that opens a screen replaces content_frame in the parent fragment manager with the
     * same slide animations, passes the serial, and adds the transaction to the back stack under
     * the class's simple name, so Back returns here. Sections with a null t match no branch and do
     * nothing.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_B0210 -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                ).replace(ViewIds.content_frame,
                    ModifyDeviceNameFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    ModifyDeviceNameFragment::class.java.simpleName)
                    .setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.LOCAL_STORAGE -> {
                // A tap only offers a format once card info has arrived and its reported total
                // size is not 0; otherwise it does nothing.
                if (section.sdInfo != null && section.sdInfo?.totalSize != 0L) {
                    formatSDCard()
                }
            }
            DeviceSetting.VOLUME -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        VolumeSettingFragment::class.java,
                        bundleOf("device_id" to device.sn,
                            "connect_params" to device.connectParams),
                        VolumeSettingFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(VolumeSettingFragment::class.java.simpleName).commit()
            }
            DeviceSetting.PAIRED_DEVICES -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        PairedDevicesFragment::class.java,
                        bundleOf("device_id" to device.sn),
                        PairedDevicesFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(PairedDevicesFragment::class.java.simpleName).commit()
            }
            DeviceSetting.FIRMWARE -> {
                // Opens a separate activity instead of a fragment, which is why isUpdateData is
                // used to refresh the rows when this screen resumes.
                checkForFirmwareUpdates()
            }
            DeviceSetting.CONNECTION_MODE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        ConnectionModeFragment::class.java,
                        bundleOf(KEY_ID to device.sn),
                        ConnectionModeFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(ConnectionModeFragment::class.java.simpleName).commit()
            }
            DeviceSetting.TIME_ZONE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        TimeZoneSettingFragment::class.java,
                        bundleOf(KEY_ID to device.sn),
                        TimeZoneSettingFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(TimeZoneSettingFragment::class.java.simpleName).commit()
            }
            DeviceSetting.USER_MANAGEMENT -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        UserManagementFragment::class.java,
                        bundleOf(KEY_ID to device.sn),
                        UserManagementFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(UserManagementFragment::class.java.simpleName).commit()
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        NetworkDiagnosisFragment::class.java,
                        bundleOf(KEY_ID to device.sn),
                        NetworkDiagnosisFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName).commit()
            }
            DeviceSetting.ABOUT_DEVICE -> {
                parentFragmentManager.beginTransaction().setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                    .replace(ViewIds.content_frame,
                        AboutDeviceFragment::class.java,
                        bundleOf(KEY_ID to device.sn),
                        AboutDeviceFragment::class.java.simpleName).setReorderingAllowed(true)
                    .addToBackStack(AboutDeviceFragment::class.java.simpleName).commit()
            }
        }
    }

    private fun checkForFirmwareUpdates() {
        // Set before launching, so it stays true even if context is null and nothing opens; the
        // only effect is one extra reload on the next resume.
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.launch(it,
                device.sn,
                device.type,
                device.connectParams)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The adapter is a lazy field of the fragment and survives the view, so its reference is
        // cleared from the old RecyclerView here and it is attached again in the next
        // onViewCreated.
        super.onDestroyView()
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // On first start the flag is false, so the rows loaded in onViewCreated are not fetched
        // twice. The flag is cleared before reloading, so each launch gives exactly one refresh.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            // Same owned-only split as in onViewCreated, because non-owned lists have none of
            // those rows.
            if (device.isOwned) {
                getSDCardInfo()
                getTimeZone()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.settings_title))
        // The adapter is attached before any fill call. The fill calls read adapter.data, which
        // would otherwise build the lazy adapter early.
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        getDeviceName()
        if (device.isOwned) {
            getSDCardInfo()
            getTimeZone()
            fetchFirmware()
            fetchLatestFirmware()

            // Only an explicit true launches the update, once: the argument is cleared, and the
            // launch waits for the first resume. False or missing arguments do not.
            // Non-owned devices never reach this.
            if (isForcedUpdate == true) {
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                view.post { checkForFirmwareUpdates() }
            }
        }
    }
}
