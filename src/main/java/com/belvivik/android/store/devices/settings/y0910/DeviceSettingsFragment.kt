/*
 * Shows the settings list for one device, found by the serial number in the fragment arguments,
 * and sends each tapped row to a child fragment, an activity, a dialog or an action. The row list
 * is picked once, based on whether the device is owned. The adapter that holds it lives as long as
 * the fragment instance and is reattached each time the view is created. Several asynchronous
 * fetches fill row contents in place (device info over p2p, firmware versions and face data); each
 * finds its row by setting type and notifies only that position. Removing the device releases it
 * on the server, publishes the serial number through StoreViewModelHolder and finishes the
 * activity.
 */
package com.belvivik.android.store.devices.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager

import app.ui.binding.DeviceSettingsBinding

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.CloudStorageSettingFragment
import com.belvivik.android.store.devices.settings.ColorfulNightVisionSettingFragment
import com.belvivik.android.store.devices.settings.DeviceSettingsViewModel
import com.belvivik.android.store.devices.settings.IndicatorLightSettingSettingFragment
import com.belvivik.android.store.devices.settings.LampSocketFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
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
import com.belvivik.android.store.devices.settings.facial.FacialRecActivity
import com.belvivik.android.store.devices.settings.facial.FacialSentryModeFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.model.globalDisposables
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.UtilFile
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.showRemoveDeviceY0910
import com.belvivik.android.store.widget.showRemoveSharedDevice
import com.belvivik.android.store.widget.showSubscriptionPlansTip

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DeviceSettingsFragment : BaseFragment() {

    /**
     * Set just before the firmware activity is launched and cleared by the next onResume, which
     * then refetches the name, device info and firmware rows once.
     */
    private var isUpdateData = false

    companion object {
        /**
         * Argument key for this fragment's serial number, reused as the key in every bundle passed
         * to the child settings fragments.
         */
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Null when the fragment has no arguments, so callers compare it with == true instead of
     * treating null as false.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * Built on first access from device.isOwned, so a change of ownership after that is not
     * reflected. Non-owned devices get only the name, notification and about rows, so every row
     * lookup below must tolerate a missing row (index -1).
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        if (device.isOwned) {
            mutableListOf(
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
                DeviceSettingSection(DeviceSetting.REBOOT),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),

                DeviceSettingSection()
            )
        } else {
            mutableListOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0910),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),

                DeviceSettingSection()
            )
        }
    }

    /**
     * Created lazily together with itemList and footerView, so it survives onDestroyView and is
     * reattached to the new RecyclerView in onViewCreated with its rows already filled.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        DeviceSettingAdapter(itemList).apply {
            addFooterView(footerView)
            // getItem can return null for a position outside the data, for example the footer, so
            // only non-null sections reach navigate.
            setOnItemClickListener { _, _, i ->
                val item = getItem(i)
                item?.let {
                    navigate(it)
                }
            }
        }
    }

    /**
     * Inflated once per fragment instance. The remove button picks its dialog from ownership each
     * time it is tapped.
     */
    private val footerView: View by lazy {
        View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
            .apply {
                findViewById<TextView>(R.id.removeBtn).setOnClickListener {
                    val context = requireContext()
                    if (device.isOwned) {
                        // The dialog is told whether a subscription id exists. The subscription id
                        // goes to the server only when the first callback value is true, and the
                        // second callback value becomes needsClearFaceProfiles.
                        showRemoveDeviceY0910(context, device.subscription?.id != null) { displayVideo: Boolean, cancelSubscription: Boolean ->
                            remove(if (displayVideo) device.subscription?.id else null, cancelSubscription)
                        }
                    } else {
                        // Shared devices are released with no subscription id and without clearing
                        // face data.
                        showRemoveSharedDevice(context) {
                            remove(needsClearFaceProfiles = false)
                        }
                    }
                }
            }
    }

    /**
     * Resolved on first use. It throws NullPointerException if there are no arguments, no KEY_ID
     * string, or DeviceManager finds no device for that serial, so this fragment must always be
     * created with a known serial number.
     */
    private val device: Device by lazy {
        val string = arguments?.getString(KEY_ID)
        val device1 = string?.let { DeviceManager.findDeviceBySn(it) }
        device1!!
    }

    /**
     * Shared with the host activity, so deviceInfo stored here stays available to other fragments
     * in the same activity after this view is gone.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Releases the device on the IO scheduler and handles the result on the main thread behind a
     * loading HUD. Both success and the 1033 error code count as removed for the app: in both
     * cases the serial number is published and the activity finishes.
     */
    fun remove(subscriptionID: String? = null, needsClearFaceProfiles: Boolean) {
        DeviceApi.releaseDevice(device.sn, subscriptionID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .collectError("DeviceSettings")
            .subscribe({
                // The face-data clear is started after the release succeeds and tracked in
                // globalDisposables instead of mDisposables.
                if (needsClearFaceProfiles) {
                    device.p2p.thoroughClearFaceData()
                        .subscribe()
                        .addToComposite(globalDisposables)
                }
                // Publishing the serial number before finishing lets observers of the
                // removed-device value drop it from their lists.
                StoreViewModelHolder.getRemovedDevice().value = device.sn
                activity?.finish()
            }, { exception ->
                if (exception is HTTPServiceException && exception.code == 1033) {
                    StoreViewModelHolder.getRemovedDevice().value = device.sn
                    showSubscriptionPlansTip(requireContext()) {
                        activity?.finish()
                    }
                } else {
                    showErrorToast(context, exception)
                }
            })
            .addToComposite(mDisposables)
    }

    // Replaces the content frame with the given fragment and adds it to the back stack
    private fun navigate(containerViewId: Int, fragmentClass: Class<out Fragment>, args: Bundle, tag: String) {
        parentFragmentManager.commit {
            // The four animations are, in order, enter and exit for this transaction, then enter
            // and exit for the reverse animation when the back stack is popped.
            setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_fragment_left_out,
                R.anim.slide_fragment_left_in,
                R.anim.slide_right_out
            )
            replace(containerViewId, fragmentClass, args, tag)
            setReorderingAllowed(true)
            // The tag is used both as the fragment tag and as the back-stack entry name, so one
            // screen pushed twice creates two entries with the same name.
            addToBackStack(tag)
        }
    }

    /**
     * Dispatches on the row's setting type. Types with no branch here, including WIFI and the
     * argument-less sections, do nothing when tapped.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_Y0910 -> {
                navigate(
                    R.id.content_frame,
                    ModifyDeviceNameFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    ModifyDeviceNameFragment::class.java.simpleName
                )
            }
            DeviceSetting.CAMERA_SWITCH -> {
                navigate(
                    R.id.content_frame,
                    SleepModeSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    SleepModeSettingFragment::class.java.simpleName
                )
            }
            // Formatting is offered only if the card reports a nonzero total size or the device
            // info asks for a format. For example, if sdInfo has totalSize 0 and info is null, the
            // tap is ignored.
            DeviceSetting.SD_CARD -> {
                if ((section.sdInfo != null && section.sdInfo?.totalSize != 0L) || (section.info != null && section.info?.needFormat == 1)) {
                    formatSDCard()
                }
            }
            // This screen, like screen flip and night vision, also receives the device type value
            // and connection parameters in addition to the serial number.
            DeviceSetting.RECORDING_MODE -> {
                navigate(
                    R.id.content_frame,
                    RecordingModeSettingFragment::class.java,
                    bundleOf(
                        KEY_ID to device.sn,
                        "device_type" to device.type.value,
                        "connect_params" to device.connectParams
                    ),
                    RecordingModeSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.CLOUD_STORAGE -> {
                navigate(
                    R.id.content_frame,
                    CloudStorageSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    CloudStorageSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.WATERMARK_AND_TIME -> {
                navigate(
                    R.id.content_frame,
                    Y0310SeriesWatermarkSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.MOTION -> {
                navigate(
                    R.id.content_frame,
                    Y0310SeriesMotionSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    Y0310SeriesMotionSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.SOUND -> {
                navigate(
                    R.id.content_frame,
                    SoundSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    SoundSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.NOTIFICATION -> {
                navigate(
                    R.id.content_frame,
                    NotificationSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    NotificationSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.SCREEN_FLIP -> {
                navigate(
                    R.id.content_frame,
                    ScreenFlipSettingFragment::class.java,
                    bundleOf(
                        KEY_ID to device.sn,
                        "device_type" to device.type.value,
                        "connect_params" to device.connectParams
                    ),
                    ScreenFlipSettingFragment::class.java.simpleName
                )
            }
            // Launches an activity instead of pushing a fragment, and sets isUpdateData so the
            // firmware rows are refetched when this fragment resumes.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }
            DeviceSetting.NIGHT_VISION -> {
                navigate(
                    R.id.content_frame,
                    ColorfulNightVisionSettingFragment::class.java,
                    bundleOf(
                        KEY_ID to device.sn,
                        "device_type" to device.type.value,
                        "connect_params" to device.connectParams
                    ),
                    ColorfulNightVisionSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.TIME_ZONE -> {
                navigate(
                    R.id.content_frame,
                    TimeZoneSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    TimeZoneSettingFragment::class.java.simpleName
                )
            }
            DeviceSetting.USER_MANAGEMENT -> {
                navigate(
                    R.id.content_frame,
                    UserManagementFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    UserManagementFragment::class.java.simpleName
                )
            }
            // No refresh flag is set here; onResume calls getFaceInfo on every resume, so the
            // facial row is reloaded when the activity returns.
            DeviceSetting.FACIAL -> {
                FacialRecActivity.launch(context, device.sn)
            }
            DeviceSetting.SENTRY_MODE -> {
                navigate(
                    R.id.content_frame,
                    FacialSentryModeFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    FacialSentryModeFragment::class.java.simpleName
                )
            }
            DeviceSetting.LIGHTS -> {
                navigate(
                    R.id.content_frame,
                    LampSocketFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    LampSocketFragment::class.java.simpleName
                )
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                navigate(
                    R.id.content_frame,
                    NetworkDiagnosisFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    NetworkDiagnosisFragment::class.java.simpleName
                )
            }
            DeviceSetting.ABOUT_DEVICE -> {
                navigate(
                    R.id.content_frame,
                    AboutDeviceFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    AboutDeviceFragment::class.java.simpleName
                )
            }
            DeviceSetting.STATUS_LIGHT -> {
                navigate(
                    R.id.content_frame,
                    IndicatorLightSettingSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    IndicatorLightSettingSettingFragment::class.java.simpleName
                )
            }
            // The reboot screen is pushed only after the user confirms the dialog; cancelling
            // leaves the list as it is.
            DeviceSetting.REBOOT -> {
                DialogUtils.createDialog(
                    requireContext(),
                    content = getString(R.string.device_settings_reboot_dialog),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    positiveAction = {
                        navigate(
                            R.id.content_frame,
                            RebootDeviceFragment::class.java,
                            bundleOf(KEY_ID to device.sn),
                            RebootDeviceFragment::class.java.simpleName
                        )
                    }
                )
            }
        }
    }

    private fun checkForFirmwareUpdates() {
        isUpdateData = true
        // If the fragment is detached, nothing is launched but the flag stays set, so the next
        // onResume still refreshes.
        val context = getContext()
        context?.let {
            UpdateFirmwareActivity.launch(it, device.sn, device.type, device.connectParams)
        }
    }

    /**
     * Deletes the device's cached files in two directories, the serial-number directory from
     * UtilFile and the serial number under the root directory, on the IO scheduler. doFinally
     * hides the loading indicator on success and on error.
     */
    fun clearCache() {
        showLoading()
        val single = Single.create { emitter: SingleEmitter<Unit?> ->
            try {
                FileUtils.deleteAllInDir(UtilFile.getSnDir(device.sn))
                FileUtils.deleteAllInDir(UtilFile.getRootDir() + "/" + device.sn)
                emitter.onSuccess(Unit)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
        // The subscription only starts the work; it does nothing with the success value.
        single.subscribe(Consumer { _ -> })
            .addToComposite(mDisposables)
    }

    /**
     * Stores the device's current firmware on the FIRMWARE row. fetchLatestFirmware fills another
     * field of the same row, and the two may finish in either order because each notifies the row
     * on its own.
     */
    private fun fetchFirmware() {
        DeviceApi.getFirmwareVersion(device.sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe { firmware ->
                val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                if (index != -1) {
                    adapter.data[index].firmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }
            .addToComposite(mDisposables)
    }

    private fun fetchLatestFirmware() {
        DeviceApi.fetchLatestFirmware(device.type.value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map {
                // The latest-firmware response is narrowed to its y0910 entry, so only that field
                // reaches the row.
                it.y0910
            }
            .collectError()
            .subscribe { firmware ->
                val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                if (index != -1) {
                    adapter.data[index].latestFirmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }
            .addToComposite(mDisposables)
    }

    /**
     * Reads the device info last stored by getDeviceInfo. When it reports needFormat == 1, a
     * different prompt is shown, without a title. Both prompts run the same format action on
     * confirm.
     */
    private fun formatSDCard() {
        val info = viewModel.deviceInfo
        if (info != null && info.needFormat == 1) {
            DialogUtils.createDialog(
                requireContext(),
                content = getString(R.string.settings_tips8),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveAction = {
                    device.p2p.formatSDCard()
                        .observeOn(AndroidSchedulers.mainThread())
                        .showLoadingHUD(requireContext())
                        .subscribe({
                            showToast(context, getString(R.string.settings_tips3))
                            // After a successful format, the device info is reloaded to refresh
                            // the SD card, Wi-Fi and time zone rows, and the cached files for this
                            // device are deleted.
                            getDeviceInfo()
                            clearCache()
                        }, {
                            showErrorToast(context, it)
                        })
                        .addToComposite(mDisposables)
                }
            )
        } else {
            DialogUtils.createDialog(
                requireContext(),
                title = getString(R.string.settings_tips1),
                content = getString(R.string.settings_tips2),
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
                        })
                        .addToComposite(mDisposables)
                }
            )
        }
    }

    /**
     * One p2p info response fills three rows (SD card, Wi-Fi and time zone) and is also kept in
     * the shared view model and on the device object. formatSDCard relies on the view model copy.
     * Failures are only logged, so the rows keep their last values.
     */
    fun getDeviceInfo() {
        device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .collectError()
            .subscribe({ info ->
                // 刷新sdcard的状态和存储信息
                var index = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                if (index != -1) {
                    adapter.data[index].info = info
                    adapter.notifyItemChanged(index)
                }
                index = adapter.data.indexOfFirst { it.t == DeviceSetting.WIFI }
                if (index != -1) {
                    adapter.data[index].info = info
                    adapter.notifyItemChanged(index)
                }
                index = adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }
                if (index != -1) {
                    adapter.data[index].info = info
                    adapter.notifyItemChanged(index)
                }
                // 存储 deviceInfo
                viewModel.deviceInfo = info
                device.info = info
            }, { error ->
                LogUtils.i("获取设备详情失败,error:$error")
            })
            .addToComposite(mDisposables)
    }

    /**
     * Copies the device's current name into the name row. It is called whenever the view is
     * rebuilt and on flagged resumes, so a rename made elsewhere shows up when the user comes
     * back.
     */
    private fun getDeviceName() {
        val index = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0910 }
        if (index != -1) {
            adapter.data[index].name = device.name
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Non-owned devices have no facial row, so the method stops before sending any request.
     */
    private fun getFaceInfo() {
        val index = adapter.data.indexOfFirst { it.t == DeviceSetting.FACIAL }
        if (index == -1) {
            return
        }
        // The row is reset to null and redrawn before the request, so it never shows the previous
        // state while loading. If the request fails, it stays null because the error handler is
        // empty.
        adapter.data[index].faceEnable = null
        adapter.notifyItemChanged(index)
        device.p2p.getAllFacialData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                adapter.data[index].faceEnable = data.isEnabled()
                adapter.notifyItemChanged(index)
            }, {
            })
            .addToComposite(mDisposables)
    }

    /**
     * The result of the super call is discarded; the view returned is the root of the inflated
     * binding, not attached to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: DeviceSettingsBinding? = null
    private val binding get() = _binding!!

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the layout manager and the long-lived adapter stops them from holding the
        // destroyed RecyclerView after the view is gone.
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the refresh so later resumes, without a new firmware launch,
        // don't refetch again. On the first resume the flag is false, so the fetches from
        // onViewCreated are not repeated.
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
     * Runs each time the view is recreated, including after popping back from a child settings
     * screen, so the name, info and firmware fetches run again on every return through the back
     * stack.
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
            // A forced update is launched only for owned devices, once the first resume has passed
            // and only once. Because it sets isUpdateData, returning from it refreshes the rows.
            if (isForcedUpdate == true) {
                // The arguments bundle lasts as long as the fragment, and onViewCreated runs again
                // after each back-stack return, so the stored flag is cleared here.
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                // Posting to the view delays the launch until after the current view setup has
                // finished, rather than starting the activity from inside onViewCreated.
                view.post { checkForFirmwareUpdates() }
            }
        }
    }
}
