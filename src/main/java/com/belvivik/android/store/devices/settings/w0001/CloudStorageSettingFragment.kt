/*
 * Shows one switch for whether cloud storage is enabled on a device found by the serial number
 * passed in the arguments under KEY_ID. Once the view is created, the current setting is fetched
 * and applied to the switch. Each click sends the switch's new state to the server and flips it
 * back if the update fails. Requests go into the base fragment's mDisposables, and the binding
 * exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.ui.binding.FragmentCloudStorageSettingBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.DeviceSettings
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CloudStorageSettingFragment : BaseFragment() {
    private var _binding: FragmentCloudStorageSettingBinding? = null
    /**
     * This throws outside the view's lifetime, which is why the fetch callback uses the nullable
     * field instead.
     */
    private val binding get() = _binding!!

    /**
     * Returns nothing; it sets the switch from the enableCloud field of the fetched settings.
     */
    private fun isCloudStorageEnabled() {
        // When the device cannot be found, the request goes out with an empty serial number.
        DeviceApi.getDeviceSettings(getDevice()?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .extractData<DeviceSettings>()
            .subscribe({ settings ->
                _binding?.optionSw?.isChecked = settings.enableCloud.toBoolean()
            },{
                // The !! requires the device to still be found at error time, or it throws before
                // the help dialog can be shown.
                context?.showP2PErrorWithHelp(getDevice()!!.type) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)

    }

    /**
     * The click listener fires after the switch has toggled, so isChecked is the wanted state:
     * switching on sends "true".
     */
    private fun toggle(view: SwitchCompat) {
        DeviceApi.updateSettings(getDevice()?.sn ?: "", mapOf("enable_cloud" to "${view.isChecked}" ))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe(
                {
                    // NO-OP
                },
                { error ->
                    showErrorToast(context, error)
                    // Inverting restores the state from before the click, keeping the switch in
                    // line with the server.
                    view.isChecked = !view.isChecked
                })
            .addToComposite(mDisposables)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base implementation is called, but its returned view is ignored in favour of the
        // inflated binding.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentCloudStorageSettingBinding.inflate(
            inflater, container, false
        )
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field releases the view hierarchy while the fragment itself may live on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.cloud_storage_setting_title))
        binding.optionSw.setOnClickListener {
            toggle(it as SwitchCompat)
        }
        // The listener is attached before the fetch, so a click made before the result arrives can
        // be overwritten by the fetched value.
        isCloudStorageEnabled()
    }

    /**
     * Looks the device up again on every call and yields null if the argument is missing or no
     * device matches.
     */
    private fun getDevice() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }

    companion object {
        const val KEY_ID = "device_id"
    }
}
