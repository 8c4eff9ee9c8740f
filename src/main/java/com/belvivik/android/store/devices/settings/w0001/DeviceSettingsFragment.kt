/*
 * Shows the settings list for one device, found by the serial held in the fragment arguments, and
 * routes taps on its rows. The row layout is chosen once from whether the device is owned and
 * whether its firmware is legacy. When the view is created, device p2p queries and server requests
 * fill in rows; each reply finds its row by setting type, updates that section in place and
 * redraws it. Taps go through navigate, which pushes settings fragments onto the parent
 * FragmentManager, starts activities, formats the SD card or runs a firmware check. A footer
 * button releases the device. Every Rx subscription goes into mDisposables.
 */
package com.belvivik.android.store.devices.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import app.ui.binding.DeviceSettingsBinding
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.DismountAlertSettingFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.MotionSettingFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.NotificationSettingFragment
import com.belvivik.android.store.devices.settings.RecordingDurationFragment
import com.belvivik.android.store.devices.settings.TimeZoneSettingFragment
import com.belvivik.android.store.devices.settings.UserManagementFragment
import com.belvivik.android.store.devices.settings.face.FaceRecActivity
import com.belvivik.android.store.devices.settings.power.PowerManageActivity
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.showSubscriptionPlansTip
import com.belvivik.android.store.widget.showRemoveDeviceDialog
import com.belvivik.android.store.widget.showRemoveSharedDeviceDialog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceSettingsFragment : BaseFragment() {

    /**
     * KEY_ID is read from this fragment's own arguments by the device getter, and it is also the
     * key for the serial in every Bundle that navigate and the firmware check hand to child
     * fragments.
     */
    companion object {
        const val KEY_ID = "device_id"
        /**
         * Read through isForcedUpdate; onViewCreated sets it back to false after acting on it.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that can outlive the view
     * test this field rather than binding.
     */
    private var _binding: DeviceSettingsBinding? = null

    /**
     * The !! throws a NullPointerException if this is read outside that window.
     */
    private val binding get() = _binding!!

    /**
     * Created once per fragment instance, when the lazy adapter is first built, and kept through
     * view recreation along with the adapter. Owners get a removal dialog that is told whether a
     * subscription exists. Other users get the shared-device dialog, and removal from there always
     * sends no subscription id.
     */
    private val footerView: View by lazy {
        View.inflate(requireContext(), R.layout.view_footer_device_settings, null).apply {
            findViewById<TextView>(R.id.removeBtn).setOnClickListener {
                if (device?.isOwned == true) {
                    // The getter does a fresh lookup on every access, so device!! depends on the
                    // isOwned check just above having found a device.
                    requireContext().showRemoveDeviceDialog(device?.subscription?.id != null, device!!.type) {
                        // The dialog's Boolean decides what is sent. With a subscription id "s1",
                        // true calls remove("s1") and false calls remove(null).
                        val id = if (it) {
                            device?.subscription?.id
                        } else {
                            null
                        }

                        remove(id)
                    }
                } else {
                    requireContext().showRemoveSharedDeviceDialog {
                        remove()
                    }
                }
            }
        }
    }

    /**
     * Chosen on first use from the device found at that moment. Owned legacy devices get 19
     * entries, owned current devices get 21 (adding POWER_MANAGEMENT and RECORDING_DURATION), and
     * non-owners get 5. Argument-less entries sit between groups, and isLast marks the final row
     * of each group. Because the list is lazy, a later change in ownership or firmware does not
     * rebuild it for this fragment instance.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device?.isOwned == true) {
            // A null isLegacyFirmware takes the else branch, as false does. onViewCreated,
            // however, fetches the recording duration only when the value is exactly false.
            if (device?.isLegacyFirmware == true) {
                listOf(
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.DEVICE_NAME_W0001),
                    DeviceSettingSection(DeviceSetting.SD_CARD),
                    DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
                    DeviceSettingSection(DeviceSetting.WIFI, isLast = true),
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.MOTION),
                    DeviceSettingSection(DeviceSetting.NOTIFICATION),
                    DeviceSettingSection(DeviceSetting.VOLUME_AND_RINGTONE),
                    DeviceSettingSection(DeviceSetting.DISMOUNT_ALERT),
                    DeviceSettingSection(DeviceSetting.FIRMWARE),
                    DeviceSettingSection(DeviceSetting.LIGHT),
                    DeviceSettingSection(DeviceSetting.TIME_ZONE, isLast = true),
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
                    DeviceSettingSection(DeviceSetting.FACE),
                    DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                    DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, isLast = true),
                    DeviceSettingSection()
                )
            } else {
                listOf(
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.DEVICE_NAME_W0001),
                    DeviceSettingSection(DeviceSetting.SD_CARD),
                    DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
                    DeviceSettingSection(DeviceSetting.WIFI, isLast = true),
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.MOTION),
                    DeviceSettingSection(DeviceSetting.NOTIFICATION),
                    DeviceSettingSection(DeviceSetting.VOLUME_AND_RINGTONE),
                    DeviceSettingSection(DeviceSetting.POWER_MANAGEMENT),
                    DeviceSettingSection(DeviceSetting.RECORDING_DURATION),
                    DeviceSettingSection(DeviceSetting.DISMOUNT_ALERT),
                    DeviceSettingSection(DeviceSetting.FIRMWARE),
                    DeviceSettingSection(DeviceSetting.LIGHT),
                    DeviceSettingSection(DeviceSetting.TIME_ZONE, isLast = true),
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
                    DeviceSettingSection(DeviceSetting.FACE),
                    DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                    DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, isLast = true),
                    DeviceSettingSection()
                )
            }
        } else {
            // Non-owners lack every row that the p2p queries fill. This matches onViewCreated,
            // which runs those queries only for owned devices.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_W0001),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, isLast = true),
                DeviceSettingSection()
            )
        }
    }

    /**
     * The fragment holds this adapter, so the adapter and its section data survive onDestroyView
     * and are reattached in the next onViewCreated.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        DeviceSettingAdapter(itemList).apply {
            // This runs only inside the lazy initializer, so recreating the view never adds a
            // second footer.
            addFooterView(footerView)

            // A null item at the tapped position is ignored.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    navigate(item)
                }
            }
        }
    }

    /**
     * Compares the installed firmware with the latest firmware when asked, and opens the update
     * screen if the installed one is older. The device is read once into d, so the p2p query, the
     * type lookup and the serial passed on all come from the same object. With no device, nothing
     * happens.
     */
    private fun checkForFirmwareUpdates() {
        val d = device

        if (d != null) {
            // The device's four version numbers become strings in a Firmware whose first argument
            // is null. The server request for the latest w0001 firmware starts only after the
            // device answers, and the two results are paired.
            d.p2p.getDeviceInfo()
                .map {
                    Firmware(
                        null,
                        it.baseVersion.toString(),
                        it.wifiVersion.toString(),
                        it.dspVersion.toString(),
                        it.mcuVersion.toString()
                    )
                }
                .flatMap { firmware ->
                    DeviceApi.fetchLatestFirmware(d.type!!.value)
                        .checkError()
                        .extractData()
                        .map { Pair(firmware, it.w0001) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({ (firmware, latestFirmware) ->
                    if (firmware.isLessThan(latestFirmware)) {
                        // The reply can arrive after onDestroyView. Testing _binding avoids the
                        // throw from binding and skips the navigation when there is no view.
                        if (_binding != null) {
                            // This uses add, not replace as navigate does, so this fragment stays
                            // in content_frame beneath the update screen. Popping the back-stack
                            // entry undoes the add.
                            bundleOf(
                                KEY_ID to d.sn,
                                "firmware" to firmware,
                                "latest_firmware" to latestFirmware
                            ).also { args ->
                                parentFragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(
                                        R.anim.slide_right_in,
                                        R.anim.slide_fragment_left_out,
                                        R.anim.slide_fragment_left_in,
                                        R.anim.slide_right_out
                                    )
                                    .add(
                                        R.id.content_frame,
                                        UpdateFirmwareFragment::class.java,
                                        args,
                                        UpdateFirmwareFragment::class.java.simpleName
                                    )
                                    .setReorderingAllowed(true)
                                    .addToBackStack(UpdateFirmwareFragment::class.java.simpleName)
                                    .commit()
                            }
                        }
                    } else {
                        // Every result where isLessThan returns false ends here with a tip toast.
                        showToast(context, getString(R.string.settings_tips6))
                    }
                }, {
                    // Errors from the device query and from the server request both arrive here,
                    // because flatMap forwards either one.
                    showErrorToast(context, it)
                })
                .addToComposite(mDisposables)
        }
    }

    /**
     * Public, and also called by formatSDCard after a successful format. The deletions run on
     * Schedulers.io off the main thread. doFinally clears the loading indicator on success, on
     * error or on disposal.
     */
    fun clearCache() {
        showLoading()

        // Delete the device's local data and its cache folder
        Single
            .create<Unit> { emitter ->
                try {
                    FileUtils.deleteAllInDir(UtilFile.getDevicePath(device?.sn ?: ""))

                    FileUtils.deleteAllInDir("${UtilFile.getCachePath()}/${device?.sn ?: ""}")

                    // Success is reported only after both deletions have run. An exception from
                    // the first deletion skips the second.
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
            .addToComposite(mDisposables)
    }

    /**
     * Asks the server for the firmware installed on this device and stores it on the FIRMWARE row.
     * This runs independently of fetchLatestFirmware, and either reply may arrive first.
     */
    private fun fetchFirmware() {
        DeviceApi.getFirmwareVersion(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe {
                // The row is looked up by type because its position depends on the layout: in
                // itemList, FIRMWARE is at index 10 for legacy devices and at 12 for current ones.
                val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.FIRMWARE }

                if (i != -1) {
                    // Changes the shared section object in place, then notifyItemChanged redraws
                    // only that row.
                    adapter.data[i].firmware = it
                    adapter.notifyItemChanged(i)
                }
            }
            .addToComposite(mDisposables)
    }

    private fun fetchLatestFirmware() {
        // Keeps only the w0001 part of the server's latest-firmware reply and stores it as the
        // row's latestFirmware. checkForFirmwareUpdates makes its own request when a tap needs a
        // comparison.
        DeviceApi.fetchLatestFirmware(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map { it.w0001 }
            .collectError()
            .subscribe {
                val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.FIRMWARE }

                if (i != -1) {
                    adapter.data[i].latestFirmware = it
                    adapter.notifyItemChanged(i)
                }
            }
            .addToComposite(mDisposables)
    }

    /**
     * Nothing is formatted until the user confirms with OK. After the device reports success, the
     * SD row is queried again and clearCache deletes the local files for this device.
     */
    private fun formatSDCard() {
        DialogUtils.createDialog(requireContext(),
            getString(R.string.settings_tips1),
            getString(R.string.settings_tips2),
            null,
            getString(R.string.dialog_action_ok),
            getString(R.string.dialog_action_cancel),
            {
                // Without a device or a p2p link the chain is null, and tapping OK does nothing.
                device?.p2p?.formatSDCard()?.observeOn(AndroidSchedulers.mainThread())
                    ?.showLoadingHUD(requireContext())
                    ?.subscribe({
                        showToast(context, getString(R.string.settings_tips3))

                        // Queries the card again so that the SD row shows its state after the
                        // format rather than the old values.
                        getSDCardInfo()
                        clearCache()
                    }, {
                        showErrorToast(context, it)
                    })
                    ?.addToComposite(mDisposables)
            })
    }

    /**
     * Fills the name row from the Device returned by the getter, with no network or p2p call. If
     * there is no device, the row's name is set to null.
     */
    private fun getDeviceName() {
        val i = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_W0001 }

        if (i != -1) {
            adapter.data[i].name = device?.name
            adapter.notifyItemChanged(i)
        }
    }

    /**
     * Called only for owned devices whose isLegacyFirmware is false. Only that layout has a
     * RECORDING_DURATION row.
     */
    private fun getRecordingDuration() {
        device?.p2p?.getRecordingDuration()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.RECORDING_DURATION }

                if (i != -1) {
                    adapter.data[i].recordingDuration = it

                    adapter.notifyItemChanged(i)
                }
            }
            ?.addToComposite(mDisposables)
    }

    /**
     * Public, and reused by formatSDCard. The stored sdInfo is what navigate checks before it
     * allows a format.
     */
    fun getSDCardInfo() {
        device?.p2p?.getSDCardInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.SD_CARD }

                if (i != -1) {
                    adapter.data[i].sdInfo = it

                    adapter.notifyItemChanged(i)
                }
            }
            ?.addToComposite(mDisposables)
    }

    /**
     * The value read from the device is shown on the row only. The time zone screen opened from
     * this row receives just the serial.
     */
    private fun getTimeZone() {
        device?.p2p?.getTimeZone()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { timeZone ->
                val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.TIME_ZONE }

                if (i != -1) {
                    adapter.data[i].timeZone = timeZone

                    adapter.notifyItemChanged(i)
                }
            }
            ?.addToComposite(mDisposables)
    }

    /**
     * Stores the reported Wi-Fi network name on the WIFI row. navigate has no branch for WIFI, so
     * a tap on that row does nothing.
     */
    private fun getWiFiInfo() {
        device?.p2p?.getWiFiInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { ssid ->
                val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.WIFI }

                if (i != -1) {
                    adapter.data[i].ssid = ssid

                    adapter.notifyItemChanged(i)
                }
            }
            ?.addToComposite(mDisposables)
    }

    /**
     * Most types replace content_frame with a settings fragment that receives only the serial.
     * These are tagged and back-stacked under the class's simple name and use the same enter,
     * exit, pop-enter and pop-exit slide animations. POWER_MANAGEMENT and FACE start activities,
     * FIRMWARE runs the update check, and SD_CARD may format. A type without a branch does
     * nothing.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_W0001 -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                // replace destroys this fragment's view. On back, onViewCreated runs again,
                // re-queries the rows and reuses the kept adapter.
                parentFragmentManager
                    .beginTransaction()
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
            DeviceSetting.DISMOUNT_ALERT -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        DismountAlertSettingFragment::class.java,
                        args,
                        DismountAlertSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(DismountAlertSettingFragment::class.java.simpleName)
                    .commit()
            }
            // No screen is pushed here; checkForFirmwareUpdates decides after asking the device
            // and the server.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }
            DeviceSetting.LIGHT -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        LightSettingFragment::class.java,
                        args,
                        LightSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(LightSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.MOTION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        MotionSettingFragment::class.java,
                        args,
                        MotionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(MotionSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.NOTIFICATION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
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
            // Opens an activity rather than a fragment, passing the serial as a plain string.
            DeviceSetting.POWER_MANAGEMENT -> {
                PowerManageActivity.start(
                    context,
                    device?.sn ?: ""
                )
            }
            DeviceSetting.RECORDING_DURATION -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        RecordingDurationFragment::class.java,
                        args,
                        RecordingDurationFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(RecordingDurationFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.CLOUD_STORAGE -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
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
            DeviceSetting.SD_CARD -> {
                // Only a card with a known, non-zero size can be formatted
                if (section.sdInfo != null && section.sdInfo?.totalSize != 0L) {
                    // Before getSDCardInfo replies, sdInfo is null and the tap is ignored. A reply
                    // with totalSize 0L is ignored as well.
                    formatSDCard()
                }
            }
            DeviceSetting.TIME_ZONE -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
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
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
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
            // Like POWER_MANAGEMENT, this starts an activity keyed by the serial.
            DeviceSetting.FACE -> {
                FaceRecActivity.start(context, device?.sn ?: "")
            }
            DeviceSetting.VOLUME_AND_RINGTONE -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        VolumeSettingFragment::class.java,
                        args,
                        VolumeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(VolumeSettingFragment::class.java.simpleName)
                    .commit()
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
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
                val args = bundleOf(
                    KEY_ID to device?.sn
                )

                parentFragmentManager
                    .beginTransaction()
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
        }
    }

    /**
     * Releases the device on the server, with the subscription id chosen in the footer dialog if
     * there is one. On success the serial is published on StoreViewModelHolder.removedDevice and
     * then the hosting activity finishes. If there is no device or no serial, no request is sent.
     */
    fun remove(subscriptionId: String? = null) {
        device?.sn?.let { sn ->
            DeviceApi.releaseDevice(sn, subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .checkError()
                .collectError("DeviceSettings")
                .subscribe({
                    StoreViewModelHolder.removedDevice.value = sn

                    activity?.finish()
                }, {
                    // 1033: the device has already been removed on the server
                    if (it is HTTPServiceException && it.code == 1033) {
                        // Handled like a success: the serial is published as removed, and the
                        // activity finishes only when the subscription-plans tip's callback runs.
                        // If the fragment no longer has a context, the tip and the finish are both
                        // skipped.
                        StoreViewModelHolder.removedDevice.value = sn

                        context?.let { context ->
                            showSubscriptionPlansTip(context) {
                                activity?.finish()
                            }
                        }
                    } else {
                        // Any other error leaves the device and the screen as they were.
                        showErrorToast(context, it)
                    }
                })
                .addToComposite(mDisposables)
        }
    }

    /* Life Cycle */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base result is discarded; the returned view comes from the binding inflated next.
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter outlives the view, so detaching it lets the old RecyclerView be released
        // while the adapter and its data stay for the next view.
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.settings_title))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        // On the first view, this access creates itemList, footerView and the adapter. Later views
        // reuse them.
        binding.listRv.adapter = adapter

        // Each fetch below finds its row by type when its reply arrives, so replies can come back
        // in any order.
        getDeviceName()

        // Non-owners get no device queries and no firmware requests.
        if (device?.isOwned == true) {
            getSDCardInfo()
            getWiFiInfo()

            if (device?.isLegacyFirmware == false) {
                getRecordingDuration()
            }

            getTimeZone()

            fetchFirmware()
            fetchLatestFirmware()

            // A forced update runs the check right away, without waiting for a tap on the FIRMWARE
            // row, and only once: the argument is cleared.
            if (isForcedUpdate == true) {
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                checkForFirmwareUpdates()
            }
        }

        // Tied to viewLifecycleOwner, so the observer stops at onDestroyView and is registered
        // again with each new view. For a non-owner there is no FIRMWARE row, the index is -1 and
        // the value is ignored.
        viewModel.statusLiveData.observe(viewLifecycleOwner) {
            val i = adapter.data.indexOfFirst { section -> section.t == DeviceSetting.FIRMWARE }

            if (i != -1) {
                // Overwrites any firmware that fetchFirmware stored. A null status sets the row's
                // firmware to null.
                adapter.data[i].firmware = it as Firmware?

                adapter.notifyItemChanged(i)
            }
        }
    }

    /**
     * Scoped to the hosting activity, so its status can be shared with other fragments of that
     * activity. This fragment only observes statusLiveData.
     */
    private val viewModel: StatusViewModel by activityViewModels()

    /**
     * Recomputed on every access: the serial is read from the arguments and passed to
     * DeviceManager each time, and nothing here caches the result. A missing argument, or a serial
     * that is not found, gives null.
     */
    val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { id ->
            DeviceManager.findDeviceBySn(id)
        }

    /**
     * Null only when the fragment has no arguments; if the key is missing, the value is false.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)
}
