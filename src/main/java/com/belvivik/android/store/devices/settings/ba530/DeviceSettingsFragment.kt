/*
 * Shows the settings list for one device, found by the serial stored under KEY_ID in the
 * fragment's arguments, and sends each tapped row to a child screen, a dialog or the firmware
 * update activity. For owners it starts three loads: device info over the device's p2p link, the
 * firmware version on record and the latest firmware for the device type. Each load finds its row
 * in the adapter by setting type, writes one field on that row and notifies only that row.
 * Non-owners get a short list and only the name refresh. The device info result is also stored in
 * the activity-scoped view model, where the SD card format dialog reads it. Launching a firmware
 * update sets a flag that makes the next onResume repeat the loads, and the footer's remove button
 * releases the device and finishes the activity.
 */
package com.belvivik.android.store.devices.settings.ba530

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DeviceSettingsBinding
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.BA530MotionSettingFragment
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
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.exception.HTTPServiceException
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
 * All Rx subscriptions go into mDisposables from the base fragment. The list adapter and the
 * footer view are lazy, so they are built once per fragment instance and reattached to each new
 * RecyclerView in onViewCreated.
 */
class DeviceSettingsFragment : BaseFragment() {
    /**
     * The view model is scoped to the host activity, so deviceInfo written here is visible to
     * other fragments of the same activity, and formatSDCard reads it back to choose its dialog.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * This is non-null only between onCreateView and onDestroyView. The binding getter throws
     * outside that window, which is why the lifecycle code uses _binding?. instead.
     */
    private var _binding: DeviceSettingsBinding? = null
    private val binding get() = _binding!!

    /**
     * The footer is built on first use by the adapter. Owners get a dialog that is told whether
     * the device has a subscription, and the confirm flag decides whether that subscription id is
     * passed to remove; for example, isConfirm false still unbinds the device but passes null. A
     * null device or a non-owned device takes the shared-device dialog, and remove then does
     * nothing if no serial is found.
     */
    private val footerView: View by lazy {
        // 底部移除设备按钮
        View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
            .apply {
                findViewById<TextView>(R.id.removeBtn)
                    .setOnClickListener {
                        // The device is copied to a local because the device getter looks it up
                        // again on every read; the local also allows the smart cast in the branch
                        // below.
                        val device = device
                        if (device?.isOwned == true) device.let {
                            showRemoveDevice(
                                requireContext(),
                                device.subscription?.id != null,
                                device.type
                            ) { isConfirm: Boolean ->
                                remove(if (isConfirm) device.subscription?.id else null)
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
     * The list is evaluated once, when the adapter is first built in onViewCreated, so ownership
     * is fixed for the life of this fragment instance. Entries built with no arguments carry no
     * setting type and match no branch in navigate. Rows missing from the non-owner list, such as
     * SD card, Wi-Fi and firmware, make the loaders' index lookups return -1, so those updates are
     * skipped.
     */
    private val itemList: List<DeviceSettingSection> by lazy {
        val device = device
        if (device?.isOwned == true)
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_BA530),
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
        else
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_BA530),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
                DeviceSettingSection()
            )
    }
    /**
     * The adapter holds a mutable copy of itemList, so the loaders can change row fields in place
     * and notify single positions. A tapped row goes to navigate; getItem can return null, and
     * such taps are ignored.
     */
    private val adapter: DeviceSettingAdapter by lazy {
        DeviceSettingAdapter(itemList.toMutableList())
            .apply {
                // The footer is added only here, and because the adapter is lazy this runs once,
                // so the footer is never added twice.
                addFooterView(footerView)
                setOnItemClickListener { _, _, position ->
                    getItem(position)?.let {
                        navigate(it)
                    }
                }
            }
    }

    /**
     * This flag is set just before the firmware update activity is launched. The next onResume
     * clears it and reloads the rows, so each launch causes exactly one refresh when the user
     * comes back.
     */
    private var isUpdateData = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by the base class is ignored; the fragment always uses its own binding
        // root.
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter outlives the view, so it and the layout manager are detached from the old
        // RecyclerView before the binding is dropped, leaving no link between the lasting adapter
        // and the destroyed list.
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // The flag is true only after checkForFirmwareUpdates has run, so normal resumes,
        // including the first one, skip a reload that onViewCreated has already done. It is reset
        // before the reload so that one launch leads to only one refresh.
        if (isUpdateData) {
            isUpdateData = false

            getDeviceName()
            val device = device
            if (device?.isOwned == true) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.settings_title))

        // This runs each time the view is created. The adapter is the same lazy instance every
        // time, so rows that were already loaded keep their values when the view is recreated.
        _binding?.listRv?.layoutManager = LinearLayoutManager(context)
        _binding?.listRv?.adapter = adapter

        // Non-owners get only the name refresh; the other loaders fill rows that only the owner
        // list contains.
        getDeviceName()
        val device = device
        if (device?.isOwned == true) {
            getDeviceInfo()
            fetchFirmware()
            fetchLatestFirmware()

            // isForcedUpdate is a nullable Boolean (null without arguments), so only an explicit
            // true starts the update flow, once, after the first resume.
            if (isForcedUpdate == true) {
                // The argument is cleared before the post, so a recreated fragment, which gets the
                // same arguments bundle back, does not start the update again.
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                // The launch is posted so it runs after onViewCreated returns and the list is
                // attached.
                view.post { checkForFirmwareUpdates() }
            }
        }
    }

    /**
     * Copies the cached device's current name into the name row. A replace with back stack
     * destroys this view, so returning from the rename screen re-runs onViewCreated, and this
     * method then picks up the new name.
     */
    private fun getDeviceName() {
        // indexOfFirst gives -1 when no row has this type; the with block only lets the index be
        // read as this.
        with(adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_BA530 }) {
            if (this != -1) {
                adapter.data[this].name = device?.name
                adapter.notifyItemChanged(this)
            }
        }
    }

    /**
     * Asks the device over its p2p link for its current info; if the device, its p2p link or the
     * returned request is null, nothing is sent. The same result object goes into the SD card,
     * Wi-Fi and time zone rows, then the shared view model and the cached Device. Only observeOn
     * is set, so the p2p implementation decides which thread the request runs on. Failures are
     * only logged, and the rows keep their earlier values.
     */
    fun getDeviceInfo() {
        device?.p2p?.getDeviceInfo()?.let {
            it.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ deviceInfo ->
                    // 设备信息
                    with(adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }) {
                        if (this != -1) {
                            adapter.data[this].info = deviceInfo
                            adapter.notifyItemChanged(this)
                        }
                    }
                    with(adapter.data.indexOfFirst { it.t == DeviceSetting.WIFI }) {
                        if (this != -1) {
                            adapter.data[this].info = deviceInfo
                            adapter.notifyItemChanged(this)
                        }
                    }
                    with(adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }) {
                        if (this != -1) {
                            adapter.data[this].info = deviceInfo
                            adapter.notifyItemChanged(this)
                        }
                    }
                    // The info is stored here so formatSDCard, which reads viewModel.deviceInfo,
                    // sees the latest needFormat value.
                    viewModel.deviceInfo = deviceInfo
                    device?.info = deviceInfo
                }, {
                    LogUtils.i("获取设备详情失败" + ",error:" + it)
                })
                .addToComposite(mDisposables)
        }
    }

    /**
     * Loads the firmware version the server has on record for this serial into the firmware field
     * of the firmware row. This method and fetchLatestFirmware write different fields of the same
     * row, so their replies can arrive in either order.
     */
    private fun fetchFirmware() {
        DeviceApi.getFirmwareVersion(device?.sn.orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe { firmware ->
                // 设备固件
                with(adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }) {
                    if (this != -1) {
                        adapter.data[this].firmware = firmware
                        adapter.notifyItemChanged(this)
                    }
                }
            }.addToComposite(mDisposables)
    }

    private fun fetchLatestFirmware() {
        // A missing device or type sends 0 as the type value.
        DeviceApi.fetchLatestFirmware(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .map {
                // Only the ba530 field of the reply is kept. It goes into latestFirmware, next to
                // the firmware value that fetchFirmware stores.
                it.ba530
            }
            .collectError()
            .subscribe { firmware ->
                // 设备固件
                with(adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }) {
                    if (this != -1) {
                        adapter.data[this].latestFirmware = firmware
                        adapter.notifyItemChanged(this)
                    }
                }
            }.addToComposite(mDisposables)
    }

    /** 清除缓存  */
    fun clearCache() {
        // Shows the base fragment's loading state, then empties two directories named by this
        // device's serial on the io scheduler: the serial directory from UtilFile and the matching
        // subdirectory of the cache directory. A thrown exception becomes onError, and doFinally
        // hides the loading state on the main thread in both outcomes.
        showLoading()
        // 删除该设备的缓存目录
        Single.create<Unit> { emitter ->
            try {
                // deleteAllInDir removes the directory's contents but keeps the directory itself.
                FileUtils.deleteAllInDir(UtilFile.getSnDir(device?.sn.orEmpty()))

                FileUtils.deleteAllInDir(UtilFile.getCacheSubdir() + "/" + (device?.sn.orEmpty()))

                emitter.onSuccess(Unit)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .subscribe()
            .addToComposite(mDisposables)
    }

    /**
     * Launches the update activity with the device's serial, type and connection parameters. The
     * flag is set inside the device check, so a missing device changes nothing. If the context is
     * gone, the flag is still set and the next resume only reloads the rows.
     */
    private fun checkForFirmwareUpdates() {
        device?.let {
            // 等待升级完成后再统一更新数据
            isUpdateData = true

            context?.let { context ->
                UpdateFirmwareActivity.launch(context, it.sn, it.type, it.connectParams)
            }
        }
    }

    /** format the device's SD card */
    private fun formatSDCard() {
        // Reads the info last stored by getDeviceInfo. When that info is null or needFormat is
        // anything other than 1, the second dialog, which has a title, is shown. Both dialogs run
        // the same request: the device formats its card over p2p under a loading HUD. On success
        // the code shows a toast, calls getDeviceInfo again so the SD card row and needFormat
        // update, and calls clearCache to delete the local files for this serial. An error shows a
        // toast and leaves the rows as they were.
        val info = viewModel.deviceInfo
        if (info?.needFormat == 1) {
            DialogUtils.createDialog(requireContext(),
                content = getString(R.string.settings_tips8),
                positiveText = getString(R.string.dialog_action_yes),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveAction = {
                    device?.p2p?.formatSDCard()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.showLoadingHUD(requireContext())
                        ?.subscribe({
                            showToast(context, getString(R.string.settings_tips3))
                            getDeviceInfo()
                            clearCache()
                        }) {
                            showErrorToast(context, it)
                        }?.addToComposite(mDisposables)
                }
            )
        } else DialogUtils.createDialog(requireContext(),
            title = getString(R.string.settings_tips1),
            content = getString(R.string.settings_tips2),
            positiveText = getString(R.string.dialog_action_ok),
            negativeText = getString(R.string.dialog_action_cancel),
            positiveAction = {
                device?.p2p?.formatSDCard()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.showLoadingHUD(requireContext())
                    ?.subscribe({
                        showToast(context, getString(R.string.settings_tips3))
                        getDeviceInfo()
                        clearCache()
                    }) {
                        showErrorToast(context, it)
                    }?.addToComposite(mDisposables)
            }
        )
    }

    /**
     * Each screen branch replaces content_frame in the parent fragment manager with the same slide
     * animations and adds the transaction to the back stack under the target class's simple name,
     * so pressing back returns here. Every branch passes the serial under KEY_ID; recording mode,
     * screen flip and night vision also pass device_type and connect_params. Rows with no branch,
     * such as Wi-Fi and the typeless entries, do nothing when tapped.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_BA530 -> {
                val bundle = bundleOf(DeviceSettingsFragment.KEY_ID to device?.sn)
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
                        bundle,
                        ModifyDeviceNameFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.PRIVACY_MODE -> {
                val bundle = bundleOf(DeviceSettingsFragment.KEY_ID to device?.sn)
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        PrivacyModeSettingFragment::class.java,
                        bundle,
                        PrivacyModeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(PrivacyModeSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SD_CARD -> {
                // Formatting is offered only when a card is reported with a nonzero total size, or
                // when the device says the card needs formatting. For example, sdInfo null with
                // needFormat 0 ignores the tap, while sdInfo with totalSize 0 but needFormat 1
                // still opens the dialog.
                if ((section.sdInfo != null && section.sdInfo?.totalSize != 0L) || section.info?.needFormat == 1) formatSDCard()
            }

            DeviceSetting.RECORDING_MODE -> {
                val bundle = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams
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
                        RecordingModeSettingFragment::class.java,
                        bundle,
                        RecordingModeSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.CLOUD_STORAGE -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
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
                        bundle,
                        CloudStorageSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.WATERMARK_AND_TIME -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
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
                        bundle,
                        Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.MOTION -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        BA530MotionSettingFragment::class.java,
                        bundle,
                        BA530MotionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(BA530MotionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SOUND -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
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
                        bundle,
                        SoundSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(SoundSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.TEMPERATURE_HUMIDITY -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        TemHumSettingFragment::class.java,
                        bundle,
                        TemHumSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(TemHumSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NOTIFICATION -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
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
                        bundle,
                        NotificationSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NotificationSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.SCREEN_FLIP -> {
                val bundle = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams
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
                        ScreenFlipSettingFragment::class.java,
                        bundle,
                        ScreenFlipSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                    .commit()
            }

            // Tapping the firmware row starts the same flow as a forced update, including the
            // reload on the next resume.
            DeviceSetting.FIRMWARE -> checkForFirmwareUpdates()

            DeviceSetting.NIGHT_VISION -> {
                val bundle = bundleOf(
                    KEY_ID to device?.sn,
                    "device_type" to device?.type?.value,
                    "connect_params" to device?.connectParams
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
                        NightVisionSettingFragment::class.java,
                        bundle,
                        NightVisionSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.TIME_ZONE -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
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
                        bundle,
                        TimeZoneSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.USER_MANAGEMENT -> {
                val bundle = bundleOf(DeviceSettingsFragment.KEY_ID to device?.sn)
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
                        bundle,
                        UserManagementFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(UserManagementFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val bundle = bundleOf(DeviceSettingsFragment.KEY_ID to device?.sn)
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
                        bundle,
                        NetworkDiagnosisFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.ABOUT_DEVICE -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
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
                        bundle,
                        AboutDeviceFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    .commit()
            }

            DeviceSetting.STATUS_LIGHT -> {
                val bundle = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_right_out
                    )
                    .replace(
                        R.id.content_frame,
                        IndicatorLightSettingSettingFragment::class.java,
                        bundle,
                        IndicatorLightSettingSettingFragment::class.java.simpleName
                    )
                    .setReorderingAllowed(true)
                    .addToBackStack(IndicatorLightSettingSettingFragment::class.java.simpleName)
                    .commit()
            }

            // A reboot asks for confirmation first; only the positive action opens
            // RebootDeviceFragment.
            DeviceSetting.REBOOT -> {
                DialogUtils.createDialog(
                    context = requireContext(),
                    content = getString(R.string.device_settings_reboot_dialog),
                    positiveText = getString(R.string.dialog_action_ok),
                    negativeText = getString(R.string.dialog_action_cancel),
                    positiveAction = {
                        val bundle = bundleOf(KEY_ID to device?.sn)
                        parentFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_right_in,
                                R.anim.slide_fragment_left_out,
                                R.anim.slide_fragment_left_in,
                                R.anim.slide_right_out
                            )
                            .replace(
                                R.id.content_frame,
                                RebootDeviceFragment::class.java,
                                bundle,
                                RebootDeviceFragment::class.java.simpleName
                            )
                            .setReorderingAllowed(true)
                            .addToBackStack(RebootDeviceFragment::class.java.simpleName)
                            .commit()
                    }
                )
            }
        }
    }

    /**
     * 解绑设备
     * @params subscriptionId 服务订阅ID，不为 null 同时移除订阅服务和解绑设备
     * */
    fun remove(subscriptionId: String? = null) {
        // No request is made unless a serial is known. The loading HUD wraps the release call. On
        // success the serial is published on StoreViewModelHolder.removedDevice and the activity
        // finishes.
        device?.sn?.let { deviceId ->
            DeviceApi.releaseDevice(deviceId, subscriptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .checkError()
                .collectError("DeviceSettings")
                .subscribe({
                    StoreViewModelHolder.removedDevice.value = deviceId
                    activity?.finish()
                }) {
                    // An HTTPServiceException with code 1033 is handled like a finished removal:
                    // the serial is still published, and the activity finishes only from the
                    // subscription plans tip's callback. If the context is gone at that point, the
                    // tip is skipped and the activity stays open. Any other error shows a toast
                    // and keeps the screen open.
                    if (it is HTTPServiceException && it.code == 1033) {
                        StoreViewModelHolder.removedDevice.value = deviceId
                        context?.let { context ->
                            showSubscriptionPlansTip(context) { activity?.finish() }
                        }
                    } else showErrorToast(context, it)
                }.addToComposite(mDisposables)
        }
    }

    /**
     * The device is looked up in DeviceManager on every read, using the serial stored under
     * KEY_ID. If that argument is missing, the getter returns null before any lookup.
     */
    val device: Device? get() { return DeviceManager.findDeviceBySn(arguments?.getString(KEY_ID) ?: return null) }
    /**
     * This is null when the fragment has no arguments, and false when the key is absent.
     */
    private val isForcedUpdate get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    companion object {
        // Argument key for the device serial. It is used for this fragment and for the bundle
        // passed to each child screen.
        const val KEY_ID = "device_id"
        // Argument that makes this fragment open the firmware update once its view is created.
        // After use it is overwritten with false.
        const val IS_FORCED_UPDATE = "is_forced_update"
    }
}
