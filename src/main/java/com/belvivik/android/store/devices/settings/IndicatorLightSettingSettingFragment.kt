/*
 * Lets the user turn a device's status indicator light on or off over the device's p2p channel.
 * When the view is created, the current state is fetched and applied to the switch. A tap sends
 * the switch's new state and flips it back if the device reports an error. A failed fetch opens a
 * connection-error prompt whose cancel action leaves this screen. Each call shows a loading HUD,
 * and each subscription is added to mDisposables.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addTo
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import app.ui.binding.CameraStatusLightBinding
import app.util.toInt
import io.reactivex.android.schedulers.AndroidSchedulers

class IndicatorLightSettingSettingFragment : BaseFragment() {
    private var _binding: CameraStatusLightBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Resolved on first access; throws NullPointerException if EXTRA_DEVICE_ID is missing or
     * matches no device.
     */
    private val device: Device by lazy {
        arguments?.getString(EXTRA_DEVICE_ID)?.let {
            DeviceManager.findDeviceBySn(it)
        }!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = CameraStatusLightBinding.inflate(inflater, container, false)
        // The binding's rootLayout is returned as the fragment's view.
        return binding.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(
            getString(
                StringResources.settings_status_light
            )
        )
        binding.optionSwitch.setOnClickListener {
            // By the time this runs, the switch already shows the requested state.
            toggle((it as SwitchCompat))
        }
        fetchIndicatorLight()
    }

    private fun toggle(sw: SwitchCompat) {
        device.p2p.setIndicatorLight(
            value = sw.isChecked.toInt()
        ).observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({

            }, {
                showErrorToast(requireContext(), it)
                // Revert the switch when the device rejected the change
                sw.isChecked = !sw.isChecked
            })
            .addTo(mDisposables)
    }

    private fun fetchIndicatorLight() {
        device.p2p.getIndicatorLight()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // The result can arrive after onDestroyView has cleared the binding; in that case
                // the assignment is skipped.
                _binding?.optionSwitch?.isChecked = it
            }, {
                // Cancelling the prompt pops this fragment if it is still added, since nothing can
                // be shown without the device's current state.
                requireContext().showP2PConnectError(
                    it,
                    device.type,
                    device.connectParams,
                    onCancel = { popBackStackIfAdded() })
            })
            .addTo(mDisposables)
    }

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }
}
