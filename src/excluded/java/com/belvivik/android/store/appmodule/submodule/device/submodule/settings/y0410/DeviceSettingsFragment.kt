/*
 * Shows a settings list for one device, looked up from the fragment arguments, and routes each
 * tapped row to a sub-screen or activity. The rows are fixed when the adapter is first built:
 * owners get the full list plus a remove footer, and other users get only name, notification and
 * about. Rows are located by setting type, so the name, recording duration, installed firmware and
 * latest firmware loaders can fill them in whenever their data arrives. Starting the firmware
 * update raises isUpdateData, and onResume then reloads all row data once the user returns. RxJava
 * subscriptions are kept in mDisposables through add.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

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
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CloudStorageSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.MotionSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NotificationSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.Y0410SeriesWatermarkSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face.FaceRecActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power.PowerManageActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001.DismountAlertSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001.RecordingDurationFragment
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showRemoveDeviceDialog
import common.R as CommonR
import databinding.FragmentDeviceSettingsBinding
import helper.DialogHelper
import helper.add
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import rxutil.applySchedulers
import rxutil.cacheResult
import rxutil.withErrorToast
import rxutil.withLoading
import rxutil.withTag

/**
 * Settings screen for one device, identified by the string stored under KEY_ID in its arguments.
 */
class DeviceSettingsFragment : BaseFragment() {
    companion object {
        /**
         * Argument key for a Boolean that makes onViewCreated launch the firmware update once.
         * onViewCreated resets it to false after scheduling the launch.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
        /**
         * Used twice: to read this fragment's device id from its arguments, and to pass device?.sn
         * to every child fragment that navigate opens. Child fragments therefore receive the
         * serial number under the same key name.
         */
        const val KEY_ID = "device_id"
    }

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Built on first access and then kept for the life of the fragment instance, so it survives
     * view recreation. The adapter adds it only for owned devices. The dialog's second argument is
     * whether the device has a subscription id.
     */
    private val footerView: View by lazy {
        val footerView: View = View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
        footerView.findViewById<TextView>(R.id.removeBtn).setOnClickListener {
            showRemoveDeviceDialog(requireContext(), device?.subscription?.id != null) {
                // The dialog callback's Boolean picks between removal with the subscription id and
                // removal with none. Both paths end in the same remove method.
                if (it) {
                    remove(device?.subscription?.id)
                } else {
                    remove()
                }
            }
        }
        footerView
    }

    /**
     * Evaluated once, so the device's ownership at first access fixes the row set for this
     * fragment instance. The owned branch has 15 entries, and the other branch has 4. Entries
     * built without a setting carry no type, and the click handler ignores any item whose t is
     * null.
     */
    private val itemList: MutableList<DeviceSettingSection> by lazy {
        if (device?.isOwned == true) {
            mutableListOf(
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0410),
                    DeviceSettingSection(DeviceSetting.WATERMARK, true),
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.MOTION),
                    DeviceSettingSection(DeviceSetting.NOTIFICATION),
                    DeviceSettingSection(DeviceSetting.POWER_MANAGEMENT),
                    DeviceSettingSection(DeviceSetting.RECORDING_DURATION),
                    DeviceSettingSection(DeviceSetting.DISMOUNT_ALERT),
                    DeviceSettingSection(DeviceSetting.VIDEO_QUALITY),
                    DeviceSettingSection(DeviceSetting.FIRMWARE),
                    DeviceSettingSection(DeviceSetting.NIGHT_VISION, true),
                    DeviceSettingSection(),
                    DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                    DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        } else {
            // Non-owned devices get only the name, notification and about rows. Because of that,
            // the firmware and recording duration loaders find no row (indexOfFirst returns -1)
            // and change nothing.
            mutableListOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0410),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        }
    }

    /**
     * Built lazily on first use in onViewCreated and then reused across view recreations, together
     * with itemList and footerView.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        val adapter: DeviceSettingAdapter = DeviceSettingAdapter(itemList)
        if (device?.isOwned == true) {
            adapter.addFooterView(footerView)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item: DeviceSettingSection = adapter.getItem(position) ?: return@setOnItemClickListener
            // Rows with no setting type, such as the no-argument entries, are not clickable
            // destinations.
            val type = item.t ?: return@setOnItemClickListener
            navigate(type)
        }
        return@lazy adapter
    }

    /**
     * Raised only by checkForFirmwareUpdates just before it starts the update activity. onResume
     * clears it and reloads every row, so each launch causes at most one refresh.
     */
    private var isUpdateData: Boolean = false

    private var _binding: FragmentDeviceSettingsBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView. Any access outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Not cached: each access looks the id up again through DeviceRepository. It is null when
     * there are no arguments, no KEY_ID string, or no matching device, and every caller handles
     * that null.
     */
    private val device
        get() = arguments?.getString(KEY_ID)?.let {
            DeviceRepository.getDevice(it)
        }

    /**
     * A nullable Boolean that is null when arguments are absent, which is why callers compare it
     * with == true.
     */
    private val isForcedUpdate
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * The flag is set before the activity starts so that the following onResume reloads the rows.
     * Without a device nothing happens, and without a context the flag stays raised but nothing is
     * launched.
     */
    private fun checkForFirmwareUpdates() {
        val device = device ?: return
        isUpdateData = true
        context?.let {
            UpdateFirmwareActivity.start(it, device.sn)
        }
    }

    /**
     * Asks the service for the firmware installed on this device, keyed by serial number, or an
     * empty string when the device is missing. The result is written into the FIRMWARE row found
     * by type. Errors go to an empty handler, so the row simply keeps its old value.
     */
    private fun fetchFirmware() {
        add(DeviceService.getFirmware(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applySchedulers()
            .cacheResult()
            .withLoading()
            .subscribe({ firmware ->
                val index = adapter.data.indexOfFirst {
                    it.t == DeviceSetting.FIRMWARE
                }
                // indexOfFirst gives -1 when there is no FIRMWARE row, as in the non-owned list.
                // The update is skipped in that case.
                if (index != -1) {
                    adapter.data[index].firmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }, { }), mDisposables)
    }

    /**
     * Loads the firmware list for the device type value, or 0 when the device is missing, and
     * keeps only its y0410 entry. That entry is stored as latestFirmware on the same FIRMWARE row
     * that fetchFirmware fills. The two requests run independently, so either one may finish
     * first.
     */
    private fun fetchLatestFirmware() {
        add(DeviceService.getFirmwareList(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applySchedulers()
            .cacheResult()
            .map { it.y0410 }
            .withLoading()
            .subscribe({ firmware ->
                val index: Int = adapter.data.indexOfFirst {
                    it.t == DeviceSetting.FIRMWARE
                }
                if (index != -1) {
                    adapter.data[index].latestFirmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }, { }), mDisposables)
    }

    /**
     * Makes no network call: it copies the name currently held by DeviceRepository into the name
     * row. This makes it cheap to repeat in onResume after the rename screen returns.
     */
    private fun getDeviceName() {
        val index = adapter.data.indexOfFirst {
            it.t == DeviceSetting.DEVICE_NAME_Y0410
        }
        if (index != -1) {
            adapter.data[index].name = device?.name
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Asks the device over its p2p link for its recording duration. The safe calls mean nothing is
     * subscribed and nothing is added to mDisposables when the device is missing.
     */
    private fun getRecordingDuration() {
        device?.p2p?.getRecordingDuration()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.withLoading()
                ?.subscribe { duration ->
                    val index: Int = adapter.data.indexOfFirst {
                        it.t == DeviceSetting.RECORDING_DURATION
                    }
                    if (index != -1) {
                        adapter.data[index].recordingDuration = duration
                        adapter.notifyItemChanged(index)
                    }
                }
                ?.let { add(it, mDisposables) }
    }

    private fun goHelpStep() {
        val view = context ?: return
        val dialog = MaterialDialog(view, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_onboard_default)
        val dialogView = dialog.view
        val subTitle: TextView = dialogView.findViewById(R.id.subTitle)
        val noBtn: MaterialButton = dialogView.findViewById(R.id.noBtn)
        subTitle.text = getText(R.string.device_settings_update_firmware_help_3)
        noBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Nearly every setting replaces content_frame in the parent fragment manager with the same
     * slide animations. Each of those passes the device serial under KEY_ID and uses the class
     * simple name as both tag and back-stack name, so Back returns to this list. POWER_MANAGEMENT
     * and FACE start activities instead, and FIRMWARE goes through checkForFirmwareUpdates.
     */
    private fun navigate(setting: DeviceSetting) {
        when (setting) {
            DeviceSetting.DEVICE_NAME_Y0410 -> {
                parentFragmentManager.beginTransaction().apply {
                    // The four animations are, in order, enter, exit, pop enter and pop exit. They
                    // are the slide-in on open and the reverse slide on Back.
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    // The fragment is created from its class with the given bundle as its
                    // arguments. It replaces whatever currently occupies content_frame, including
                    // this list.
                    replace(
                        R.id.content_frame,
                        ModifyDeviceNameFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        ModifyDeviceNameFragment::class.java.simpleName
                    )
                    // Lets the fragment manager optimise operations within this transaction and
                    // any others run together with it.
                    setReorderingAllowed(true)
                    // Pushing the transaction onto the back stack is what lets Back pop the child
                    // and show this fragment again.
                    addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.CLOUD_STORAGE -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        CloudStorageSettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        CloudStorageSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.WATERMARK -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        Y0410SeriesWatermarkSettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        Y0410SeriesWatermarkSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(Y0410SeriesWatermarkSettingFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.MOTION -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        MotionSettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        MotionSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(MotionSettingFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.NOTIFICATION -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NotificationSettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        NotificationSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NotificationSettingFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.POWER_MANAGEMENT -> {
                // Unlike the fragment routes, this passes the serial as a plain argument, falling
                // back to an empty string. The type falls back to 1, whereas fetchLatestFirmware
                // falls back to 0.
                PowerManageActivity.launch(context, device?.sn ?: "", device?.type?.value ?: 1)
            }
            DeviceSetting.RECORDING_DURATION -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        RecordingDurationFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        RecordingDurationFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(RecordingDurationFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.DISMOUNT_ALERT -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        DismountAlertSettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        DismountAlertSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(DismountAlertSettingFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.VIDEO_QUALITY -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        VideoQualitySettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        VideoQualitySettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
                    commit()
                }
            }
            // Routed through checkForFirmwareUpdates so the isUpdateData flag gets set before the
            // update activity opens.
            DeviceSetting.FIRMWARE -> checkForFirmwareUpdates()
            DeviceSetting.NIGHT_VISION -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NightVisionSettingFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        NightVisionSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.FACE -> {
                // Starts an activity rather than a fragment, with an empty serial when the device
                // is missing.
                FaceRecActivity.start(context, device?.sn ?: "")
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NetworkDiagnosisFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        NetworkDiagnosisFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    commit()
                }
            }
            DeviceSetting.ABOUT_DEVICE -> {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        CommonR.anim.slide_right_in,
                        CommonR.anim.slide_fragment_left_out,
                        CommonR.anim.slide_fragment_left_in,
                        CommonR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        AboutDeviceFragment::class.java,
                        bundleOf(KEY_ID to device?.sn),
                        AboutDeviceFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    commit()
                }
            }
        }
    }

    /**
     * With no subscriptionId, the deletion request is sent through the device's p2p link with a
     * null id. The method returns without doing anything when the device cannot be found.
     */
    internal fun remove(subscriptionId: String? = null) {
        val device = device ?: return
        val disposable = device.p2p.deleteDevice(subscriptionId)
            .observeOn(AndroidSchedulers.mainThread())
            .withErrorToast(requireContext())
            .withTag("DeviceSettings")
            .subscribe({
                // The local bound-device entry is removed before the activity closes. This happens
                // only after the p2p delete succeeds.
                DeviceBoundStore.Instance.store.removeBySn(device.sn)
                activity?.finish()
            }) {
                // This runs on any error from the chain, after withErrorToast has handled that
                // error.
                toast(getString(R.string.settings_tips9))
            }
        add(disposable, mDisposables)
    }

    private fun showMessageDialog(message: String) {
        context?.let {
            DialogHelper.showDialog(it, message = message, positiveText = getString(R.string.dialog_action_ok))
        }
    }

    /**
     * Inflates the view binding and hands its root back as the fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter and footer outlive the view, so the RecyclerView lets go of them before the
     * binding is dropped. The next onViewCreated attaches the same adapter again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    /**
     * onResume also runs after the first onViewCreated. At that point isUpdateData is still false,
     * because a forced update is started after it, so the initial loads are not repeated here.
     */
    override fun onResume() {
        super.onResume()
        // Does nothing unless an update launch raised the flag. Clearing the flag first makes the
        // reload happen once per launch.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            // Ownership is checked again here, so these loaders run only for owned devices.
            // Otherwise the rows they target may be missing.
            if (device?.isOwned == true) {
                getRecordingDuration()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    /**
     * Sets the title and list, then starts the initial data loads. For owned devices it may also
     * schedule the forced firmware update.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(this, getString(R.string.settings_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // The first access to adapter builds itemList and the footer here, using the device's
        // current ownership.
        binding.recyclerView.adapter = adapter
        getDeviceName()
        if (device?.isOwned == true) {
            getRecordingDuration()
            fetchFirmware()
            fetchLatestFirmware()
            // The argument is cleared once the update is scheduled, so recreating the view does
            // not start the update activity again.
            if (isForcedUpdate == true) {
                // This writes into the same arguments Bundle that isForcedUpdate reads.
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                // Posting to the view puts the launch after the current layout work, once the list
                // has been attached and loading has started.
                view.post { checkForFirmwareUpdates() }
            }
        }
    }
}
