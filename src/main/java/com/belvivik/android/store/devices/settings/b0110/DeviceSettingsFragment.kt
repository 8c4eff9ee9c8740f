/*
 * Shows a device's settings as a RecyclerView list and sends each tapped row to its own screen.
 * The device is looked up from its serial in the arguments, and whether it is owned picks which
 * rows appear and whether a remove footer is added. Current and latest firmware versions come from
 * two independent Rx requests, and each result is written into the firmware row by searching the
 * adapter data. Leaving for the firmware update activity sets a flag so that onResume reloads the
 * name and firmware rows. Removing the device unbinds P2P, publishes the removed serial to a
 * shared holder and then finishes the activity.
 */
package com.belvivik.android.store.devices.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DeviceSettingsBinding
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.AboutDeviceFragment
import com.belvivik.android.store.devices.settings.ModifyDeviceNameFragment
import com.belvivik.android.store.devices.settings.NetworkDiagnosisFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showRemoveDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeviceSettingsFragment : BaseFragment() {

    companion object {
        /**
         * Argument key for the device serial; the same key passes the serial on to each child
         * screen opened by navigate.
         */
        const val KEY_ID = "device_id"
        /**
         * Argument key that, when true for an owned device, opens the firmware update screen as
         * soon as the view is created.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Inflated once on first use, so the click listener is attached only once even if the view is
     * created again.
     */
    private val footerView by lazy {
        val view = View.inflate(requireContext(), LayoutResources.view_footer_device_settings, null)
        view.findViewById<TextView>(ViewIds.removeBtn).setOnClickListener {
            onRemoveClicked()
        }
        view
    }

    /**
     * Owned devices get nine entries and others get four; entries built with no arguments carry no
     * setting, and the list order is the display order.
     */
    private val itemList by lazy {
        when (device.isOwned) {
            true -> listOf(
        /*[0]*/ DeviceSettingSection(),
        /*[1]*/ DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0110, true),
        /*[2]*/ DeviceSettingSection(),
        /*[3]*/ DeviceSettingSection(DeviceSetting.VOLUME_AND_RINGTONE),
        /*[4]*/ DeviceSettingSection(DeviceSetting.FIRMWARE, true),
        /*[5]*/ DeviceSettingSection(),
        /*[6]*/ DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
        /*[7]*/ DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
        /*[8]*/ DeviceSettingSection(),
            )

            else -> listOf(
        /*[0]*/ DeviceSettingSection(),
        /*[1]*/ DeviceSettingSection(DeviceSetting.DEVICE_NAME_B0110),
        /*[2]*/ DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true),
        /*[3]*/ DeviceSettingSection(),
            )
        }
    }

    private var _binding: DeviceSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that span the !! throws.
     */
    private val binding get() = _binding!!
    /**
     * Set just before the firmware update activity starts, so only the next onResume reloads data
     * and ordinary resumes do not.
     */
    private var isUpdateData = false

    /**
     * Lives as long as the fragment, not the view, so rows changed by the fetches survive view
     * recreation; the footer, and with it the remove button, exists only for owned devices.
     */
    private val adapter by lazy {
        DeviceSettingAdapter(itemList.toMutableList()).apply {
            if (device.isOwned) {
                addFooterView(footerView)
            }
            // A null item at the tapped position ends the click without navigating.
            setOnItemClickListener { _, _, position ->
                val section = getItem(position) ?: return@setOnItemClickListener
                navigate(section)
            }
        }
    }

    // Looked up on every access, so changes made by DeviceManager are picked up
    private val device: Device
        get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!

    /**
     * Null only when there are no arguments; a missing key reads as false, and callers compare
     * with == true so both count as no.
     */
    private val isForcedUpdate: Boolean?
        get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * The dialog is told whether the device has a subscription id and what its type is; removal
     * runs only through its confirm callback.
     */
    private fun onRemoveClicked() = showRemoveDevice(requireContext(), device.subscription?.id != null, device.type) {
        // 真正的删除设备逻辑
        remove()
    }

    private fun checkForFirmwareUpdates() {
        // 跳转到检测固件更新得界面
        isUpdateData = true
        // Skipped when the fragment is detached, though the refresh flag above is already set.
        context?.let { UpdateFirmwareActivity.launch(it, device.sn, device.type, device.connectParams) }
    }

    /**
     * Network work runs on the io scheduler and results arrive on the main thread, so adapter data
     * is changed only there.
     */
    private fun fetchFirmware() = DeviceApi.getFirmwareVersion(device.sn)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .checkError()
        .extractData()
        .collectError()
        .subscribe {
            val value: DeviceSetting = DeviceSetting.FIRMWARE
            // Returns -1 when no row carries FIRMWARE, which is the case for every entry in the
            // four-entry list.
            val index = adapter.data.indexOfFirst { section -> section.t == value }
            if (index != -1) {
                adapter.data[index].firmware = it
                adapter.notifyItemChanged(index)
            }
        }
        .addToComposite(mDisposables)

    /**
     * The response is reduced to its b0110 field before it is stored as the latest version on the
     * firmware row.
     */
    private fun fetchLatestFirmware() = DeviceApi.fetchLatestFirmware(device.type.value)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .checkError()
        .extractData()
        .map { it.b0110 }
        .collectError()
        .subscribe {
            val value: DeviceSetting = DeviceSetting.FIRMWARE
            val index = adapter.data.indexOfFirst { section -> section.t == value }
            if (index != -1) {
                adapter.data[index].latestFirmware = it
                adapter.notifyItemChanged(index)
            }
        }
        .addToComposite(mDisposables)

    /**
     * Reads the name fresh from DeviceManager via the device getter, so a name changed on another
     * screen shows up here after a reload.
     */
    private fun getDeviceName() {
        val value: DeviceSetting = DeviceSetting.DEVICE_NAME_B0210
        val index = adapter.data.indexOfFirst { section -> section.t == value }
        if (index != -1) {
            adapter.data[index].name = device.name
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Each screen replaces the shared content frame and goes on the back stack under its class
     * name, so Back returns here; settings with no branch do nothing.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            DeviceSetting.DEVICE_NAME_B0210 -> parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, ModifyDeviceNameFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    ModifyDeviceNameFragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                .commit()
            // Unlike the other screens, this one also gets the connection parameters under
            // "connect_params".
            DeviceSetting.VOLUME_AND_RINGTONE -> parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, VolumeSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn, "connect_params" to device.connectParams),
                    VolumeSettingFragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(VolumeSettingFragment::class.java.simpleName)
                .commit()
            // Opens an activity rather than a fragment and sets the reload flag.
            DeviceSetting.FIRMWARE -> checkForFirmwareUpdates()
            DeviceSetting.NETWORK_DIAGNOSIS -> parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, NetworkDiagnosisFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    NetworkDiagnosisFragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                .commit()
            DeviceSetting.ABOUT_DEVICE -> parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(ViewIds.content_frame, AboutDeviceFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    AboutDeviceFragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(AboutDeviceFragment::class.java.simpleName)
                .commit()
        }
    }

    /**
     * The serial is published only after the unbind succeeds; on failure the device is kept and
     * the error is shown as a toast.
     */
    private fun remove() {
        //先解绑P2P
        device.p2p.unbindB0110()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                //P2P解绑成功,从设备删除
                //从store中删除
                StoreViewModelHolder.removedDevice.value = device.sn

                // Finishing the whole host activity, not just popping this fragment, closes the
                // settings of a device that no longer exists.
                activity?.finish()
            }, {
                //失败
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached here, because the fragment system adds the returned root to the container
        // itself.
        _binding = DeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter, which outlives the view, unregisters the destroyed RecyclerView
        // from it before the binding is dropped.
        _binding?.listRv?.layoutManager = null
        _binding?.listRv?.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reset first so that a second resume without a new update trip makes no extra requests.
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            if (device.isOwned) {
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //标题
        setNavigationBarTitle(getString(StringResources.settings_title))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        // Reattaching the same adapter after view recreation keeps the firmware values already
        // fetched.
        binding.listRv.adapter = adapter

        //获取设备姓名
        getDeviceName()
        // Firmware is fetched only for owned devices, since only their list has a firmware row.
        if (device.isOwned) {
            //获取固件版本
            fetchFirmware()
            fetchLatestFirmware()
            //是否强制升级
            if (isForcedUpdate == true) {
                // 跳转到检测固件更新得界面
                arguments?.putBoolean(IS_FORCED_UPDATE, false)
                // The argument is cleared first, so a recreated view does not launch the update
                // again; posting defers the launch until the view has been laid out.
                view.post { checkForFirmwareUpdates() }
            }
        }
    }

}
