/*
 * Shows the settings list for one device, looked up by the serial number stored under KEY_ID in
 * the arguments, and lets the user open sub-screens, format the SD card or unbind the device.
 * getDevice reads DeviceRepository on every call, while itemList, adapter and footerView are each
 * built once per fragment instance and kept across view recreation. Async calls for firmware, SD
 * info and time zone each find their section in adapter.data by setting type, change it in place
 * and call notifyItemChanged. Every subscription goes into mDisposables. checkForFirmwareUpdates
 * sets isUpdateData so that the next onResume reloads the device data.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import app.BuildFlags
import app.R
import base.R as BaseR
import com.blankj.utilcode.util.i_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.TimeZoneSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UserManagementFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showRemoveBasestationDialog
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import com.belvivik.android.wuuklib.util.UtilFile
import data.DeviceRepository
import databinding.FragmentDeviceSettingsBinding
import dialog.DialogHelper
import dialog.DisposableUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import reactive.ensureSuccess
import reactive.prepare
import reactive.showProgress
import reactive.unwrap
import reactive.withTag

/**
 * The host must pass KEY_ID in the arguments; without it getDevice returns null and most actions
 * return early.
 */
class DeviceSettingsFragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentDeviceSettingsBinding? = null

    private val viewModel: PairedDevicesViewModel by activityViewModels()

    /**
     * Set only by checkForFirmwareUpdates; onResume clears it and reloads once, so ordinary
     * resumes do not refetch.
     */
    private var isUpdateData = false

    /**
     * A fragment field rather than view state, so it survives view recreation while the fragment
     * sits on the back stack. This keeps the forced firmware screen to one launch per fragment
     * instance.
     */
    private var forcedUpdateShown = false

    /**
     * Holds the live SD info subscription so the next getSDCardInfo call can dispose it before
     * subscribing again.
     */
    private var sdInfoDisposable: Disposable? = null

    /**
     * Holds the live time zone subscription so the next getTimeZone call can dispose it first.
     */
    private var timeZoneDisposable: Disposable? = null

    /**
     * Inflated once with the first context and reused by the lazy adapter across view recreation.
     */
    private val footerView by lazy {
        val footerView = View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
        footerView.findViewById<TextView>(R.id.removeBtn).setOnClickListener {
            // A factory build skips the dialog and goes through removeDevice, which formats and
            // unpairs before unbinding.
            if(BuildFlags.IS_FACTORY_VERSTION) {
                removeDevice()
            } else {
                val device = getDevice()
                if(device?.isOwned == true) {
                    // For an owned device, dialog choice 0 unpairs all cameras first and unbinds
                    // only if that succeeds; a failure shows a tip instead. Any other choice
                    // unbinds directly.
                    showRemoveBasestationDialog(requireContext()) { position ->
                        if (position == 0) {
                            removeAllCamera {
                                if (it) {
                                    remove()
                                } else {
                                    Toast.makeText(footerView.context, getString(R.string.b0210_settings_tips) , Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            remove()
                        }
                    }
                } else remove()
            }
        }

        footerView
    }

    /**
     * The list is picked from ownership on first access and is never rebuilt. An owned device gets
     * 13 entries, 3 of them built without a setting, while any other device gets 4 entries.
     * Sections that navigate does not match fall into its empty else branch.
     */
    private val itemList by lazy {
        val device = getDevice()
        if(device?.isOwned == true) {
            listOf<DeviceSettingSection>(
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
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        } else {
            listOf<DeviceSettingSection>(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0210),
                DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        }
    }

    /**
     * Wraps the same itemList instance that the fetch methods change in place, so their updates
     * show after notifyItemChanged.
     */
    private val adapter by lazy {
        DeviceSettingAdapter(itemList).apply {
            addFooterView(footerView)
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    navigate(it)
                }
            }
        }
    }
    private val binding: FragmentDeviceSettingsBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setupToolbar(this, getString(R.string.settings_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // The name comes from the repository's current Device, so an edit made on the rename
        // screen shows here after the list refreshes.
        getDeviceName()
        val device = getDevice()
        // SD, time zone and firmware data are loaded only for an owned device, matching the longer
        // itemList that holds those sections.
        if(device?.isOwned == true) {
            this.getSDCardInfo()
            this.getTimeZone()
            this.fetchFirmware()
            this.fetchLatestFirmware()
            // A forced update opens the firmware screen the first time the view is created. onResume
            // never repeats this.
            if (isForcedUpdate() == true && !forcedUpdateShown) {
                forcedUpdateShown = true
                this.checkForFirmwareUpdates()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter and footer are fragment fields that outlive this view, so they are detached
        // before the binding is dropped.
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // True only after the firmware activity was launched, so the data is refetched once when
        // returning from it.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            val device = getDevice()
            if(device?.isOwned == true) {
                this.getSDCardInfo()
                this.getTimeZone()
                this.fetchFirmware()
                this.fetchLatestFirmware()
            }
        }
    }

    /**
     * Every sub-screen replaces content_frame in the parent fragment manager, receives the device
     * serial number under KEY_ID, and is added to the back stack under its class simple name, so
     * Back returns to this list.
     */
    private fun navigate(settingSection: DeviceSettingSection) {
        when (settingSection.t) {
            DeviceSetting.DEVICE_NAME_B0210 -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, ModifyDeviceNameFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), ModifyDeviceNameFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                }
            }
            DeviceSetting.LOCAL_STORAGE -> {
                val sdCardInfo = settingSection.sdInfo
                // Formatting is offered only once SD info has arrived and reports a nonzero total
                // size; for example, a totalSize of 0L makes the click do nothing.
                if (sdCardInfo != null && sdCardInfo.totalSize != 0L) {
                    formatSDCard()
                }
            }
            DeviceSetting.VOLUME -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, VolumeSettingFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), VolumeSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack( VolumeSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.PAIRED_DEVICES -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, PairedDevicesFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), PairedDevicesFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack( PairedDevicesFragment::class.java.simpleName)
                }
            }
            // Firmware opens an activity instead of a fragment, which is why isUpdateData exists.
            DeviceSetting.FIRMWARE -> {
                this.checkForFirmwareUpdates()
            }
            DeviceSetting.CONNECTION_MODE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, ConnectionModeFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), ConnectionModeFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(ConnectionModeFragment::class.java.simpleName)
                }
            }
            DeviceSetting.TIME_ZONE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, TimeZoneSettingFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), TimeZoneSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.USER_MANAGEMENT -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, UserManagementFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), UserManagementFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(UserManagementFragment::class.java.simpleName)
                }
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, NetworkDiagnosisFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), NetworkDiagnosisFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                }
            }
            DeviceSetting.ABOUT_DEVICE -> {
                parentFragmentManager.commit {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out, BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, AboutDeviceFragment::class.java, bundleOf(Pair(DeviceSettingsFragment.KEY_ID, getDevice()?.sn)), AboutDeviceFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(AboutDeviceFragment::class.java.simpleName)
                }
            }
            else -> {}
        }
    }

    private fun checkForFirmwareUpdates() {
        // The flag is set before the activity starts, so the onResume that follows its return
        // triggers a reload.
        val device = getDevice() ?: return
        isUpdateData = true
        context?.let { UpdateFirmwareActivity.start(it, device.sn)  }
    }

    /**
     * Runs on the io scheduler, and the loading indicator is hidden in doFinally whether the
     * deletion succeeds or fails.
     */
    private fun clearCache() {
        showLoading()
        val disposable = Single.create<Unit> { emitter ->
            try {
                val device = getDevice()
                // If the device or its pairedDevices is null, nothing is deleted and the Single
                // still succeeds.
                device?.pairedDevices?.forEach { pairedDevice ->
                    UtilFile.run {
                        // For each paired device, calls i_2.f on its image path and on the cache
                        // path plus "/" plus its serial number.
                        i_2.f(getImagePath(pairedDevice.sn))
                        i_2.f(
                            getCachePath() + "/" + pairedDevice.sn
                        )
                    }
                }
                emitter.onSuccess(Unit)
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                hideLoading()
            }
            .subscribe { _ ->
            }

        DisposableUtils.add(disposable, mDisposables)
    }

    private fun fetchFirmware() {
        // A missing device sends an empty serial number. The result is written into the FIRMWARE
        // section, and the index check skips the update when that section is absent, as in the
        // shorter list.
        val disposable = DeviceService.getFirmware(getDevice()?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .ensureSuccess()
            .unwrap()
            .prepare()
            .subscribe { firmware ->
                adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }.let { index ->
                    if (index == -1) return@let

                    val settingSection = adapter.data[index]
                    settingSection.firmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }

        DisposableUtils.add(disposable, mDisposables)
    }


    private fun fetchLatestFirmware() {
        // A missing device or type sends 0. Only the b0210 field of the returned list is kept as
        // the latest firmware.
        val disposable = DeviceService.getFirmwareList(getDevice()?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .ensureSuccess()
            .unwrap()
            .map { it.b0210 }
            .prepare()
            .subscribe { firmware ->
                adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }.let { index ->
                    if (index == -1) return@let

                    val settingSection = adapter.data[index]
                    // Sets latestFirmware on the same FIRMWARE section that fetchFirmware fills,
                    // so that row can show both values.
                    settingSection.latestFirmware = firmware
                    adapter.notifyItemChanged(index)
                }
            }

        DisposableUtils.add(disposable, mDisposables)
    }

    private fun formatSDCard() {
        // Confirmation step; only the positive button formats, using the default no-op callback.
        DialogHelper.showDialog(
            requireContext(),
            getString(R.string.settings_tips1),
            getString(R.string.settings_tips2),
            positiveText = getString(R.string.dialog_action_ok),
            negativeText = getString(R.string.dialog_action_cancel),
            positiveAction = {
                formatSDCardAction()
            })
    }

    private fun formatSDCardAction(callback: (Boolean) -> Unit = {}) {
        // With no device or p2p, or when formatSdCard returns null, the method returns without
        // calling the callback, so a removeDevice chain stops there.
        val p2p = getDevice()?.p2p ?: return
        val disposable = p2p.formatSdCard()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.showProgress(requireContext())
            ?.prepare()
            ?.subscribe({
                showToast(context, getString(R.string.settings_tips3))
                // After a format, the SD info is subscribed again so the row shows the new sizes,
                // and the local image and cache folders of paired devices are cleared.
                this.getSDCardInfo()
                this.clearCache()
                callback(true)
            }, {
                showError(context, it)
                callback(false)
            }) ?: return
        DisposableUtils.add(disposable, mDisposables)
    }

    private fun getDeviceName() {
        // Copies the current repository name into the DEVICE_NAME_B0210 section; both item lists
        // contain that section.
        adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_B0210 }.let { index ->
            if (index == -1) return@let

            val settingSection = adapter.data[index]
            settingSection.name = getDevice()?.name
            adapter.notifyItemChanged(index)
        }
    }

    private fun getSDCardInfo() {
        // Returns before disposing when there is no p2p. If observeSdInfo returns null, the
        // previous subscription has already been disposed and sdInfoDisposable is left pointing at
        // it.
        val p2p = getDevice()?.p2p ?: return
        // Each call replaces the previous subscription. This happens on view creation,
        // on every refresh in onResume and after every format.
        sdInfoDisposable?.dispose()
        val disposable = p2p.observeSdInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.prepare()
            ?.subscribe { info ->
                adapter.data.indexOfFirst { it.t == DeviceSetting.LOCAL_STORAGE }.let { index ->
                    if (index == -1) return@let

                    val settingSection = adapter.data[index]
                    // Each emitted info replaces sdInfo, which navigate and removeDevice read to
                    // decide whether a card is present.
                    settingSection.sdInfo = info
                    adapter.notifyItemChanged(index)
                }
            } ?: return
        sdInfoDisposable = disposable
        DisposableUtils.add(disposable, mDisposables)
    }


    private fun getTimeZone() {
        val p2p = getDevice()?.p2p ?: return
        // Same order as getSDCardInfo: the previous time zone stream is disposed before the new
        // one is requested.
        timeZoneDisposable?.dispose()
        val disposable = p2p.observeTimeZone()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.prepare()
            ?.subscribe { timeZone ->
                adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }.let { index ->
                    if (index == -1) return@let

                    val settingSection = adapter.data[index]
                    settingSection.timeZone = timeZone
                    adapter.notifyItemChanged(index)
                }
            } ?: return
        timeZoneDisposable = disposable
        DisposableUtils.add(disposable, mDisposables)
    }

    // Formats a present SD card, unpairs all cameras and only then unbinds the device.
    private fun removeDevice() {
        // The section is matched by its title text rather than by its setting type, and sdInfo is
        // set only by getSDCardInfo. When no card info is held or totalSize is 0L, this method
        // does nothing at all.
        val sdCardInfoDeviceSetting = itemList.find { it.t?.title == "Local Storage" }
        val sdCardInfo = sdCardInfoDeviceSetting?.sdInfo
        if (sdCardInfo != null && sdCardInfo.totalSize != 0L) {
            formatSDCardAction { formatSuccess ->
                if (formatSuccess) {
                    removeAllCamera {
                        // The unbind runs only after both the format and the camera removal report
                        // true.
                        if (it) remove()
                    }
                }
            }
        }
    }

    /**
     * Returns silently when the device or its serial number is missing. On success the device
     * cache entry is cleared and the host activity finishes. On failure the error is shown and the
     * screen stays open.
     */
    fun remove() {
        val device = getDevice() ?: return
        val sn = device.sn ?: return
        val disposable = DeviceService.unbind(sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showProgress(requireContext())
            .ensureSuccess()
            .withTag("DeviceSettings")
            .subscribe({
                DeviceBoundStore.getDeviceCache().clearDevice(sn)
                activity?.finish()
            }, {
                    showError(context, it)
            })
        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * Returns without calling the callback when the device is missing. On success the in-memory
     * pairedDevices is set to null and the cache entry is cleared before reporting true. On
     * failure the callback gets false and a tip is toasted.
     */
    fun removeAllCamera(callback: (Boolean) -> Unit = {}) {
        val device = getDevice() ?: return
        val disposable = device.p2p.removeAllPairedDevices()
            .observeOn(AndroidSchedulers.mainThread())
            .showProgress(requireContext())
            .subscribe({
                device.pairedDevices = null
                DeviceBoundStore.getDeviceCache().clearDevice(device.sn)
                callback(true)
            }, {
                callback(false)
                toast(getString(R.string.settings_tips9))
            })

        DisposableUtils.add(disposable, mDisposables)
    }


    private fun getDevice(): Device? {
        // Looked up fresh on each call, so callers always see the repository's current Device. The
        // result is null when arguments or the id are missing or the repository has no match.
        val id = arguments?.getString(DeviceSettingsFragment.KEY_ID) ?: return null
        return DeviceRepository.findDevice(id)
    }

    /**
     * Defaults to false when the key is absent, but returns null when there are no arguments at
     * all.
     */
    private fun isForcedUpdate() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    companion object {
        // Argument key for the device serial number; it is also passed unchanged to every
        // sub-screen opened by navigate.
        const val KEY_ID = "device_id"

        // Argument key read by isForcedUpdate; when true, onViewCreated opens the firmware screen
        // once for an owned device.
        const val IS_FORCED_UPDATE = "is_forced_update"
    }
}
