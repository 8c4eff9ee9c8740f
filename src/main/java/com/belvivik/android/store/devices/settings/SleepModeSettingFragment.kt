/*
 * Lets the user turn a device's sleep mode on and off with one switch. Once the view is created,
 * it reads the camera status over the device's p2p connection and shows the inverse on the switch.
 * Each tap sends the new value back and, on success, updates the local device and reports its
 * serial as changed. Both calls run under a loading HUD and are added to mDisposables, and a
 * failed read shows an error whose action leaves the screen.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.ui.binding.CameraSwitchSettingBinding
import app.util.toInt
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import com.belvivik.android.store.util.popBackStackIfAdded
import io.reactivex.android.schedulers.AndroidSchedulers

class SleepModeSettingFragment : BaseFragment() {

    private var _binding: CameraSwitchSettingBinding? = null
    private val binding get() = _binding!!
    /**
     * Looked up again on every access from the serial number under KEY_ID, so each use throws
     * NullPointerException if the argument is missing or the serial is unknown.
     */
    private val device: Device
        get() {
            return arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = CameraSwitchSettingBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.camera_switch_setting_title))
        binding.optionSw.setOnClickListener {
            toggle(it as SwitchCompat)
        }
        fetchCameraSwitchStatus()
    }

    private fun fetchCameraSwitchStatus() {
        device.p2p.getCameraSwitchStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(this.requireContext())
            .subscribe({
                // The switch shows the inverse of the camera state
                _binding?.optionSw?.isChecked = !it
            }, {
                requireContext().showP2PConnectError(it, device.type, device.connectParams) {
                    popBackStackIfAdded()
                }
            }).addToComposite(mDisposables)
    }

    /**
     * By the time the click listener runs, the switch has already flipped, so isChecked is the new
     * state and the camera value sent is its inverse: turning the switch on sends false.toInt(),
     * and on success marks the device as sleeping and finishes the activity.
     */
    private fun toggle(switchCompat: SwitchCompat) {
        (!switchCompat.isChecked).toInt()
            .let { device.p2p.setCameraSwitchStatus(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(this.requireContext())
            .subscribe({
                device.isSleep = switchCompat.isChecked
                StoreViewModelHolder.getChangedDeviceSn().value = device.sn
                if (switchCompat.isChecked) {
                    activity?.finish()
                }
            }, {
                showErrorToast(requireContext(), it)
                // Flips the switch back so it matches the state the device kept.
                switchCompat.isChecked = !switchCompat.isChecked
            }).addToComposite(mDisposables)
    }

    companion object {
        const val KEY_ID = "device_id"
    }

}
