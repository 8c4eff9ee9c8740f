/*
 * Shows the settings list for one camera, found by the serial number in the fragment arguments,
 * and sends each row tap to a sub-screen or activity. The rows are fixed on first use: an owner
 * gets the full list plus a footer with a remove button, and anyone else gets a short list. After
 * the view is created, the name row is filled from the local device, and for owners the recording
 * duration, installed firmware and latest firmware are fetched asynchronously and written into the
 * matching adapter rows. Opening the firmware update screen sets a flag, so onResume repeats those
 * refreshes when the user comes back.
 */
package com.belvivik.android.store.devices.settings.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DeviceSettingsBinding
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.CloudStorageSettingFragment
import com.belvivik.android.store.devices.settings.ColorfulNightVisionSettingFragment
import com.belvivik.android.store.devices.settings.DismountAlertSettingFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.MotionSettingFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.NotificationSettingFragment
import com.belvivik.android.store.devices.settings.RecordingDurationFragment
import com.belvivik.android.store.devices.settings.SoundSettingFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.devices.settings.VideoQualitySettingFragment
import com.belvivik.android.store.devices.settings.Y0410SeriesWatermarkSettingFragment
import com.belvivik.android.store.devices.settings.power.PowerManageActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.ABOUT_DEVICE
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.CLOUD_STORAGE
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.DEVICE_NAME_Y0410
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.DISMOUNT_ALERT
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.FIRMWARE
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.MOTION
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.NETWORK_DIAGNOSIS
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.NIGHT_VISION
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.NOTIFICATION
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.POWER_MANAGEMENT
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.RECORDING_DURATION
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.SOUND
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.VIDEO_QUALITY
import com.belvivik.android.store.model.bean.DeviceSetting.Companion.WATERMARK
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.widget.showRemoveDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Every fragment-based row replaces R.id.content_frame through parentFragmentManager, so that
 * container belongs to the host, not to this fragment.
 */
class DeviceSettingsFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for the device serial number; the same key carries the serial to each
         * sub-screen.
         */
        const val KEY_ID = "device_id"
        /**
         * Argument key for a boolean that, when true for an owned device, opens the firmware
         * update screen once after the view is created.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Set just before the firmware update screen is opened and cleared by the next onResume, which
     * uses it to refresh the rows once.
     */
    private var isUpdateData = false

    /**
     * Built on first access only, which happens inside the adapter initialiser and only for owned
     * devices, so requireContext runs while the fragment is attached.
     */
    private val footerView: View by lazy {
        requireContext().let { context ->
            val view = View.inflate(context, R.layout.view_footer_device_settings, null)

            // The keep-videos choice depends on whether the device has a subscription id; keeping
            // passes that id to remove, otherwise remove gets null. The device is looked up again
            // on each click, and the !! throws if the lookup returns null at that moment.
            view.findViewById<TextView>(R.id.removeBtn).setOnClickListener { _ ->
                showRemoveDevice(requireContext(), device?.subscription?.id != null, device!!.type) { isKeepVideos ->
                    remove(if (isKeepVideos) device?.subscription?.id else null)
                }
            }

            view
        }
    }

    /**
     * Evaluated once, so the owned or not-owned choice made on first access holds for the
     * fragment's lifetime; a null device gets the short list. The owned list has 18 entries and
     * the other has 5; the tap handler skips any entry whose t is null.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device?.isOwned == true) {
           // The index lookups resolve to positions in this list, for example index 9 for
           // RECORDING_DURATION and index 12 for FIRMWARE, counting from 0.
           listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DEVICE_NAME_Y0410),
                DeviceSettingSection(CLOUD_STORAGE),
                DeviceSettingSection(WATERMARK, true),
                DeviceSettingSection(),
                DeviceSettingSection(MOTION),
                DeviceSettingSection(SOUND),
                DeviceSettingSection(NOTIFICATION),
                DeviceSettingSection(POWER_MANAGEMENT),
                DeviceSettingSection(RECORDING_DURATION),
                DeviceSettingSection(DISMOUNT_ALERT),
                DeviceSettingSection(VIDEO_QUALITY),
                DeviceSettingSection(FIRMWARE),
                DeviceSettingSection(NIGHT_VISION, true),
                DeviceSettingSection(),
                DeviceSettingSection(NETWORK_DIAGNOSIS),
                DeviceSettingSection(ABOUT_DEVICE, true),
                DeviceSettingSection()
            )
        } else {
            // This list has no FIRMWARE or RECORDING_DURATION row, so those lookups would return
            // -1; the fetches that use them start only for owners.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DEVICE_NAME_Y0410),
                DeviceSettingSection(NOTIFICATION),
                DeviceSettingSection(ABOUT_DEVICE, true),
                DeviceSettingSection()
            )
        }

    }

    private val adapter: DeviceSettingSectionAdapterY0410 by lazy {
        // The adapter gets its own mutable list holding the same row objects as itemList, and
        // later updates find rows in adapter.data by their setting.
        DeviceSettingSectionAdapterY0410(itemList.toMutableList()).also {
            // The footer, and with it the remove button, is added only if the device is found and
            // owned when the adapter is first created.
            device?.let { device ->
                if (device.isOwned) {
                    it.addFooterView(footerView)
                }
            }

            // A tap on a position with no item or a null t does nothing; every other setting goes
            // to navigate.
            it.setOnItemClickListener { _, _, position ->
                it.getItem(position)?.t?.let { s ->
                    navigate(s)
                }
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: DeviceSettingsBinding? = null
    private val binding: DeviceSettingsBinding
        get() = _binding!!

    /**
     * Not cached: every read repeats the lookup from the arguments, and the result is null when
     * there are no arguments, no serial, or no match in DeviceManager.
     */
    val device: Device?
        get() {
            return arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }
        }

    /**
     * Makes no network call: it copies the name of the locally found device into the name row. If
     * that row is missing, the list is left as it is.
     */
    private fun getDeviceName() {
        val index = adapter.data.indexOfFirst { it.t == DEVICE_NAME_Y0410 }
        if (index != -1) {
            adapter.data[index].name = device?.name
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Fetches the installed firmware version for this serial on an IO thread and handles the
     * result on the main thread. The subscriber gets the value produced by extractData after
     * checkError.
     */
    private fun fetchFirmware() {
        // A missing device gives an empty serial, and the request is still sent.
        val deviceId = device?.sn.orEmpty()
        DeviceApi.getFirmwareVersion(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe { firmware ->
                val index = adapter.data.indexOfFirst { it.t == FIRMWARE }
                // If the row is absent the result is dropped; in the owned list the row is at
                // index 12.
                if (index != -1) {
                    adapter.data[index].firmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }.addToComposite(mDisposables)
    }

    /**
     * Fetches the newest published firmware for the device's type and keeps the field that matches
     * the model.
     */
    private fun fetchLatestFirmware() {
        // A null device or type sends 0 as the type value.
        val deviceType = device?.type?.value ?: 0
        DeviceApi.fetchLatestFirmware(deviceType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map {
                // Only DeviceType.Y0420 picks y0420; any other type, including a null device,
                // picks y0410.
                if (device?.type == DeviceType.Y0420) it.y0420 else it.y0410
            }
            .collectError()
            .subscribe { firmware ->
                val index = adapter.data.indexOfFirst { it.t == FIRMWARE }
                if (index != -1) {
                    adapter.data[index].latestFirmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }.addToComposite(mDisposables)
    }

    /**
     * Subscribes to p2p's recording duration stream and observes it on the main thread; nothing is
     * subscribed when the device or p2p is null. Each call adds one more subscription to
     * mDisposables.
     */
    private fun getRecordingDuration() {
        device?.p2p?.recordingDuration
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { duration ->
                val index = adapter.data.indexOfFirst { it.t == RECORDING_DURATION }
                // The row is found at the time each value arrives, so a value that arrives while
                // the short list is shown is ignored.
                if (index != -1) {
                    adapter.data[index].recordingDuration = duration
                    adapter.notifyItemChanged(index)
                }
            }?.addToComposite(mDisposables)
    }

    /**
     * Does nothing without a device. Otherwise the flag is set before the launch attempt, even if
     * no context is available.
     */
    private fun checkForFirmwareUpdates() {
        device?.let { device ->
            // Refresh the list when returning from the firmware update screen
            isUpdateData = true
            context?.let {
                // Opens UpdateFirmwareActivity with the device's serial, type and connectParams.
                UpdateFirmwareActivity.launch(it, device.sn, device.type, device.connectParams)
            }
        }
    }

    /**
     * Returns null only when the fragment has no arguments; a missing key reads as false.
     */
    private fun isForcedUpdate(): Boolean? {
        return arguments?.getBoolean(IS_FORCED_UPDATE, false)
    }

    /**
     * On success the device's sn is posted to removedDevice before the activity finishes. On
     * failure only a toast is shown, and nothing is posted.
     */
    fun remove(id: String? = null) {
        // Without a device, no request is sent and nothing is shown. A null id is the path the
        // footer takes when videos are not kept.
        device?.let { device ->
            device.p2p.unbindCamera(id)
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({
                    // The serial goes to removedDevice before finish, so anything observing it
                    // knows which device was removed.
                    StoreViewModelHolder.instance.removedDevice.value = device.sn
                    activity?.finish()
                }, {
                    toast(getString(R.string.settings_tips9))
                }).addToComposite(mDisposables)
        }
    }

    /**
     * Fragment rows replace R.id.content_frame and use the target class's simple name as both the
     * tag and the back stack name, so Back returns here with the reverse slide. POWER_MANAGEMENT
     * and FIRMWARE open activities instead. Any other setting falls into the empty else branch.
     */
    private fun navigate(section: DeviceSetting) {
        when (section) {
            CLOUD_STORAGE -> parentFragmentManager.beginTransaction().apply {
                // The four animations are enter, exit, pop-enter and pop-exit; the last two run
                // when the transaction is popped.
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                // Each sub-screen gets the serial under KEY_ID; a null device passes a null
                // serial.
                replace(R.id.content_frame, CloudStorageSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), CloudStorageSettingFragment::class.java.simpleName)
                // Lets the fragment manager reorder and merge the operations in this transaction.
                setReorderingAllowed(true)
                addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                commit()
            }
            WATERMARK -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, Y0410SeriesWatermarkSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), Y0410SeriesWatermarkSettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(Y0410SeriesWatermarkSettingFragment::class.java.simpleName)
                commit()
            }
            ABOUT_DEVICE -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, AboutDeviceFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), AboutDeviceFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(AboutDeviceFragment::class.java.simpleName)
                commit()
            }
            DEVICE_NAME_Y0410 -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, ModifyDeviceNameFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), ModifyDeviceNameFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                commit()
            }
            MOTION -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, MotionSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), MotionSettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(MotionSettingFragment::class.java.simpleName)
                commit()
            }
            SOUND -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, SoundSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), SoundSettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(SoundSettingFragment::class.java.simpleName)
                commit()
            }
            NOTIFICATION -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, NotificationSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), NotificationSettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(NotificationSettingFragment::class.java.simpleName)
                commit()
            }
            // Unlike fetchLatestFirmware, a missing type falls back to 1 here, and a null context
            // is passed on as it is.
            POWER_MANAGEMENT -> PowerManageActivity.start(context, device?.sn.orEmpty(), device?.type?.value ?: 1)
            NETWORK_DIAGNOSIS -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, NetworkDiagnosisFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), NetworkDiagnosisFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                commit()
            }
            VIDEO_QUALITY -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                // This branch and NIGHT_VISION also pass the raw type value and connectParams
                // under "device_type" and "connect_params".
                replace(R.id.content_frame, VideoQualitySettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn, "device_type" to device?.type?.value, "connect_params" to device?.connectParams), VideoQualitySettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
                commit()
            }
            RECORDING_DURATION -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, RecordingDurationFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), RecordingDurationFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(RecordingDurationFragment::class.java.simpleName)
                commit()
            }
            DISMOUNT_ALERT -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, DismountAlertSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn), DismountAlertSettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(DismountAlertSettingFragment::class.java.simpleName)
                commit()
            }
            // Goes through checkForFirmwareUpdates so that the flag is set and onResume refreshes
            // the rows on return.
            FIRMWARE -> checkForFirmwareUpdates()
            NIGHT_VISION -> parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                replace(R.id.content_frame, ColorfulNightVisionSettingFragment::class.java, bundleOf(
                    KEY_ID to device?.sn, "device_type" to device?.type?.value, "connect_params" to device?.connectParams), ColorfulNightVisionSettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(ColorfulNightVisionSettingFragment::class.java.simpleName)
                commit()
            }
            else -> {

            }
        }
    }

    /**
     * The view comes from DeviceSettingsBinding; the value returned by super is ignored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter and its footer belong to the fragment and outlive the view. Clearing them
        // here releases the old RecyclerView, and onViewCreated attaches the same adapter to the
        // new one.
        _binding?.listRv?.apply {
            layoutManager = null
            adapter = null
        }

        _binding = null
    }

    /**
     * onResume also runs on first display, but the flag is false then, so the fetches started in
     * onViewCreated are not repeated.
     */
    override fun onResume() {
        super.onResume()

        if (isUpdateData) {
            isUpdateData = false

            // As in onViewCreated, the name refresh runs for every device and the three fetches
            // run for owned devices only.
            getDeviceName()
            device?.let {
                if (it.isOwned) {
                    getRecordingDuration()
                    fetchFirmware()
                    fetchLatestFirmware()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.settings_title))

        binding.listRv.apply {
            // The fragment-level adapter is reused, so rows updated before the view was recreated
            // keep their values.
            layoutManager = LinearLayoutManager(this@DeviceSettingsFragment.context)
            adapter = this@DeviceSettingsFragment.adapter
        }

        // Runs every time the view is created, including when coming back from the back stack.
        getDeviceName()
        device?.let {
            if (it.isOwned) {
                getRecordingDuration()
                fetchFirmware()
                fetchLatestFirmware()

                // The argument is cleared once the update is scheduled, so recreating the view does
                // not start the update screen again.
                isForcedUpdate()?.let { isForcedUpdate ->
                    if (isForcedUpdate) {
                        arguments?.putBoolean(IS_FORCED_UPDATE, false)
                        // view.post runs the launch only after onViewCreated has returned and
                        // earlier queued UI work has run. checkForFirmwareUpdates then sets the
                        // flag so that onResume refreshes on return.
                        view.post { checkForFirmwareUpdates() }
                    }
                }
            }
        }
    }

}
