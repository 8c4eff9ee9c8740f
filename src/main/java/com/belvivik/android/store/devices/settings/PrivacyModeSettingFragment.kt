/*
 * Shows and changes a camera's privacy mode over the device's p2p connection. When the view is
 * created, it reads the camera switch status and shows its inverse on the switch. Each user tap
 * sends the inverse of the new switch state back. On success the device's sleep flag follows the
 * switch and changedDeviceSn is posted with this serial, and turning privacy on also finishes the
 * host activity. A failed write flips the switch back, while a failed read shows a connection
 * error whose callback closes the screen.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.ui.binding.CameraSwitchSettingBinding
import app.util.BooleanToIntConverter
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import io.reactivex.android.schedulers.AndroidSchedulers

class PrivacyModeSettingFragment: BaseFragment() {

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: CameraSwitchSettingBinding? = null

    private val device: Device by lazy {
        DeviceManager.findDeviceBySn(arguments?.getString(EXTRA_DEVICE_ID)!!)!!
    }

    /**
     * Called once from onViewCreated; the null-safe binding access skips the update if the view is
     * gone before the result arrives.
     */
    private fun fetchCameraSwitchStatus() {
        device.p2p.getCameraSwitchStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // The switch shows privacy mode, the inverse of the camera state
                _binding?.optionSw?.isChecked = !it
            }, {
               // The error display receives the device type and connect params, plus a callback
               // that leaves this screen.
               requireContext()
                    .showP2PConnectError(
                        it,
                        device.type,
                        device.connectParams
                    ) {
                        popBackStackIfAdded()
                    }
            })
            .addToComposite(mDisposables)
    }

    private fun toggle(optionSwitch: SwitchCompat) {
        // When the click listener runs, isChecked already holds the new value, so turning privacy
        // on sends convert(false), meaning camera off.
        device.
        p2p
            .setCameraSwitchStatus(BooleanToIntConverter.convert(!optionSwitch.isChecked))
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // isSleep mirrors privacy mode: a checked switch means the camera is asleep.
                device.isSleep = optionSwitch.isChecked
                // Posting the serial lets observers of changedDeviceSn refresh this device.
                StoreViewModelHolder.changedDeviceSn.value = device.sn
                if (optionSwitch.isChecked) {
                    // Enabling privacy closes the whole host activity, not just this fragment.
                    activity?.finish()
                }
            }, {
                showErrorToast(requireContext(), it)

                // A change made from code does not fire the click listener, so reverting here
                // sends no second request.
                optionSwitch.isChecked = !optionSwitch.isChecked
            })
            .addToComposite(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return CameraSwitchSettingBinding.inflate(inflater, container, false).also {
            _binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.settings_privacy_mode))

        binding.apply {
            // A click listener, unlike a change listener, does not fire when fetchCameraSwitchStatus sets
            // isChecked from code.
            optionSw.setOnClickListener {
                toggle(it as SwitchCompat)
            }

            optionTv.text = getString(StringResources.settings_privacy_mode)

            // The tip is not used on this screen.
            modeTip.visibility = View.GONE
        }

        // Runs after the listener is attached, so setting the switch from the fetch result does
        // not trigger toggle.
        fetchCameraSwitchStatus()
    }

    /**
     * Valid only while the view exists; callbacks that may outlive it use _binding instead.
     */
    private val binding: CameraSwitchSettingBinding
        get() = _binding!!
}
