/*
 * Shows and toggles a device's breathing light. When the view is created, the switch is set from
 * deviceInfo in the activity-scoped DeviceSettingsViewModel, so it shares state with other screens
 * of that activity. A click sends the requested state to the device found through the serial in
 * the arguments. On success the shared deviceInfo is updated, and on failure the switch is flipped
 * back. The binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import app.ui.binding.LightSettingBinding
import app.util.BooleanToIntConverter
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.DeviceSettingsViewModel
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers

class LightSettingFragment : BaseFragment() {

    private var _binding: LightSettingBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Looked up again on each access. It is null when the argument is missing or no device
     * matches, and then toggle sends nothing.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = LightSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.light_setting_title))

        binding.lightSw.setOnClickListener {
            toggle(it as SwitchCompat)
        }

        isLightEnabled()

        binding.animView.setAnimation("anim_dev_light_110.json")
    }

    private fun isLightEnabled() {
        // A value of 1 checks the switch and any other value unchecks it. A null deviceInfo or
        // breathLight leaves the switch as inflated.
        viewModel.deviceInfo?.breathLight?.let {
            _binding?.lightSw?.isChecked = it == 1
        }
    }

    private fun toggle(switchCompat: SwitchCompat) {
        // CompoundButton toggles before the click listener runs, so isChecked is already the
        // requested state.
        device?.p2p?.setLightEnabled(switchCompat.isChecked)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.showLoadingHUD(requireContext())
            ?.subscribe({
                    viewModel.deviceInfo?.breathLight = BooleanToIntConverter.convert(switchCompat.isChecked)

                }, {
                    // Revert the switch when the request fails
                    showErrorToast(context, it)
                    // Flipping back restores the state from before the click, and the next line
                    // keeps the view model in step with it.
                    switchCompat.isChecked = !switchCompat.isChecked
                    viewModel.deviceInfo?.breathLight = BooleanToIntConverter.convert(switchCompat.isChecked)
                })
            ?.apply {
                addToComposite(this, mDisposables)
            }
    }

    companion object {

        /**
         * Argument key for the device serial that is passed to DeviceManager.findDeviceBySn.
         */
        const val KEY_ID = "device_id"
    }
}
