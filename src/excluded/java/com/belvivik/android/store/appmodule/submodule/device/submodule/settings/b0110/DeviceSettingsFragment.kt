/*
 * Shows the settings list for one device, found by the serial string stored under KEY_ID in the
 * fragment arguments and looked up again through DeviceRepository on each getDevice call. Owned
 * devices get a longer section list, a removal footer and firmware data from two DeviceService
 * calls, which patch the FIRMWARE row in place. Other devices get a short list. Tapping a row
 * either pushes a detail fragment onto the parent fragment manager's back stack or starts
 * UpdateFirmwareActivity. Starting that activity sets isUpdateData, so the next onResume refreshes
 * the rows once.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.setToolbarTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showRemoveDeviceDialog
import common.R as CommonR
import databinding.FragmentDeviceSettingsBinding
import disposal.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import transform.bindContext
import transform.handleErrors
import transform.handleResult
import transform.io
import transform.tagged

/**
 * Callers must put the device serial under KEY_ID; without it getDevice returns null and every
 * device-dependent step quietly does nothing.
 */
class DeviceSettingsFragment : BaseFragment() {

    private val viewModel by activityViewModels<DeviceSettingsViewModel2>()
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws through the !! operator.
     */
    private var _binding: FragmentDeviceSettingsBinding? = null
    private val binding: FragmentDeviceSettingsBinding
        get() = _binding!!

    /**
     * Set just before UpdateFirmwareActivity starts and cleared by onResume, so returning from
     * that activity triggers exactly one refresh.
     */
    private var isUpdateData = false

    /**
     * Inflated once per fragment instance and added only for owned devices. The dialog is told
     * whether the device has a subscription id, and remove runs only from the dialog's confirm
     * callback.
     */
    private val footerView: View by lazy {
        val view = View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
        view.findViewById<TextView>(R.id.removeBtn).setOnClickListener {
            requireContext().showRemoveDeviceDialog(getDevice()?.subscription?.id != null) { remove() }
        }
        view
    }

    /**
     * Evaluated once, on first adapter access, so ownership is sampled at that moment and not
     * re-read later: an owned device gives 8 sections, any other device 3.
     */
    private val itemList by lazy {
        if (getDevice()?.isOwned == true) {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0110),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.VOLUME_AND_RINGTONE),
                DeviceSettingSection(DeviceSetting.FIRMWARE),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
            )
        } else {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0110),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
            )
        }
    }

    /**
     * Built once per fragment and kept across view recreation; onDestroyView only detaches it from
     * the RecyclerView.
     */
    private val adapter by lazy {
        val adapter = DeviceSettingAdapter(itemList)
        if (getDevice()?.isOwned == true) {
            adapter.addFooterView(footerView)
        }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                navigate(it)
            }
        }
        adapter
    }

    /**
     * 固件更新
     */
    private fun checkForFirmwareUpdates() {
        // Returns without effect if the device can't be found or the fragment has no context. The
        // flag is set only once a device is found.
        val device = getDevice() ?: return
        isUpdateData = true
        UpdateFirmwareActivity.start(context ?: return, device.sn)
    }

    /**
     * Loads the installed firmware for the device serial and stores it on the first FIRMWARE row;
     * when the list has no such row, as for non-owned devices, the result is dropped.
     */
    private fun fetchFirmware() = DeviceService.getFirmware(
        getDevice()?.sn ?: ""
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .io()
        .handleResult()
        .handleErrors()
        .subscribe { firmware ->
            adapter.data.indexOfFirst {
                it.t == DeviceSetting.FIRMWARE
            }.let { firmwareIndex ->
                if (firmwareIndex != -1) {
                    adapter.data[firmwareIndex].firmware = firmware
                    // Only the changed row is rebound, not the whole list.
                    adapter.notifyItemChanged(firmwareIndex)
                }
            }
        }.addTo(mDisposables)

    /**
     * Looks up the firmware list by the device type value (0 when the type is unknown) and keeps
     * its b0110 entry. It writes latestFirmware while fetchFirmware writes firmware, so the two
     * calls can complete in either order.
     */
    private fun fetchLatestFirmware() =
        DeviceService.getFirmwareList(getDevice()?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .io()
            .handleResult()
            .map { it.b0110 }
            .handleErrors()
            .subscribe { firmware ->
                adapter.data.indexOfFirst {
                    it.t == DeviceSetting.FIRMWARE
                }.let { firmwareIndex ->
                    if (firmwareIndex != -1) {
                        adapter.data[firmwareIndex].latestFirmware = firmware
                        adapter.notifyItemChanged(firmwareIndex)
                    }
                }
            }.addTo(mDisposables)


    /**
     * Sends a device-info request over the device's p2p link. The success handler is empty, so any
     * effect comes from the request itself; failures only produce a message passed to p_2.s.
     */
    private fun getDeviceInfo() {
        getDevice()
            ?.p2p
            ?.requestDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.handleErrors()
            ?.subscribe({

            }, { error ->
                p_2.s("获取设备详情失败,error:$error")
            })
            ?.addTo(mDisposables)
    }

    /**
     * Copies the repository's current device name onto the first DEVICE_NAME_B0210 row, if the
     * list has one, and rebinds only that row.
     */
    private fun getDeviceName() {
        val index = adapter.data.indexOfFirst {
            it.t == DeviceSetting.DEVICE_NAME_B0210
        }
        if (index != -1) {
            adapter.data[index].also {
                it.name = getDevice()?.name
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Each handled branch passes the serial under KEY_ID, replaces content_frame and uses the
     * target's simple class name as both the fragment tag and the back-stack name. Sections whose
     * t matches no branch, such as ones built without arguments, do nothing.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_B0210 -> {
                val args = bundleOf(
                    KEY_ID to getDevice()?.sn,
                )

                parentFragmentManager
                    .beginTransaction().apply {
                        setCustomAnimations(
                            CommonR.anim.slide_right_in,
                            CommonR.anim.slide_fragment_left_out,
                            CommonR.anim.slide_fragment_left_in,
                            CommonR.anim.slide_right_out
                        )
                        replace(R.id.content_frame, ModifyDeviceNameFragment::class.java, args, ModifyDeviceNameFragment::class.java.simpleName)
                        // Lets the fragment manager optimise the replace together with other
                        // pending operations; back navigation still pops this entry.
                        setReorderingAllowed(true)
                        addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                    }.commit()
            }
            DeviceSetting.VOLUME_AND_RINGTONE -> {
                val args = bundleOf(
                    KEY_ID to getDevice()?.sn,
                )
                parentFragmentManager
                    .beginTransaction().apply {
                        setCustomAnimations(
                            CommonR.anim.slide_right_in,
                            CommonR.anim.slide_fragment_left_out,
                            CommonR.anim.slide_fragment_left_in,
                            CommonR.anim.slide_right_out
                        )
                        replace(R.id.content_frame, VolumeSettingFragment::class.java, args, VolumeSettingFragment::class.java.simpleName)
                        setReorderingAllowed(true)
                        addToBackStack(VolumeSettingFragment::class.java.simpleName)
                    }.commit()
            }

            //固件升级功能
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val args = bundleOf(
                    KEY_ID to getDevice()?.sn,
                )
                parentFragmentManager
                    .beginTransaction().apply {
                        setCustomAnimations(
                            CommonR.anim.slide_right_in,
                            CommonR.anim.slide_fragment_left_out,
                            CommonR.anim.slide_fragment_left_in,
                            CommonR.anim.slide_right_out
                        )
                        replace(R.id.content_frame, NetworkDiagnosisFragment::class.java, args, NetworkDiagnosisFragment::class.java.simpleName)
                        setReorderingAllowed(true)
                        addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                    }.commit()
            }
            DeviceSetting.ABOUT_DEVICE -> {
                val args = bundleOf(
                    KEY_ID to getDevice()?.sn,
                )
                parentFragmentManager
                    .beginTransaction().apply {
                        setCustomAnimations(
                            CommonR.anim.slide_right_in,
                            CommonR.anim.slide_fragment_left_out,
                            CommonR.anim.slide_fragment_left_in,
                            CommonR.anim.slide_right_out
                        )
                        replace(R.id.content_frame, AboutDeviceFragment::class.java, args, AboutDeviceFragment::class.java.simpleName)
                        setReorderingAllowed(true)
                        addToBackStack(AboutDeviceFragment::class.java.simpleName)
                    }.commit()
            }
        }
    }

    /**
     * On success the cached entry for the serial is removed before the activity finishes; on
     * failure the error is shown and the screen stays open.
     */
    fun remove() {
        val device = getDevice() ?: return
        device.p2p.removeDevice()
            .observeOn(AndroidSchedulers.mainThread())
            .bindContext(requireContext())
            .tagged("DeviceSettings")
            .subscribe({
                DeviceBoundStore.getDeviceCache().remove(device.sn)
                activity?.finish()
            }, { ex ->
                showError(context, ex)
            }).addTo(mDisposables)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Calls the base implementation but discards its view in favour of the binding root.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter and layout manager are detached so that the adapter, which lives as long as the
     * fragment, no longer references the destroyed RecyclerView; only then is the binding dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before refreshing, so a later resume without another firmware launch
        // does no work.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            // Ownership is re-checked, so the firmware calls run only for owned devices, matching
            // the list built in itemList.
            if (getDevice()?.isOwned == true) {
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.settings_title))
        // The adapter is attached before getDeviceName and the firmware calls, so their
        // notifyItemChanged calls reach a bound view.
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        getDeviceName()
        if (getDevice()?.isOwned == true) {
            fetchFirmware()
            fetchLatestFirmware()
            getDeviceInfo()
            // isForcedUpdate returns a nullable Boolean, so a missing arguments bundle counts as
            // false; a forced update opens the firmware activity right away, and only for owned
            // devices.
            if (this.isForcedUpdate()==true){
                checkForFirmwareUpdates()
            }
        }
    }

    /**
     * No caching: every call reads the arguments and queries DeviceRepository, so repository
     * changes show up on the next call. Returns null when the arguments or the key are missing, or
     * when the lookup finds nothing.
     */
    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findDevice(
                it
            )
        }
    }

    private fun isForcedUpdate()=
        arguments?.getBoolean(IS_FORCED_UPDATE, false)


    /**
     * Argument keys that the creator of this fragment must use when filling its arguments bundle.
     */
    companion object{
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }
}
