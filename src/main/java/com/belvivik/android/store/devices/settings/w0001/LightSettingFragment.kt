/*
 * Shows and edits the on/off state of a device's light through its p2p connection. When the view
 * is created it reads the current state into the switch. Each tap sends the switch's new state and
 * flips the switch back if the request fails. The device is looked up by serial from the arguments
 * on every access, and all subscriptions are added to mDisposables.
 */
package com.belvivik.android.store.devices.settings.w0001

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
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.LightSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class LightSettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: LightSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private val device: Device?
        get() {
            // Null when the argument is missing or no device matches, in which case the call
            // chains below do nothing.
            val sn = arguments?.getString(KEY_ID) ?: return null
            return DeviceManager.findDeviceBySn(sn)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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
        setNavigationBarTitle(getString(StringResources.light_setting_title))

        binding.lightSw.setOnClickListener {
            toggle(it as SwitchCompat)
        }

        this.isLightEnabled()
    }

    private fun isLightEnabled() {
        device
            ?.p2p
            ?.isLightEnabled()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.run { showLoadingHUD(requireContext()) }
            ?.subscribe({
                // Uses _binding because the result can arrive after onDestroyView has cleared it.
                _binding?.lightSw?.isChecked = it
            }, {
                // Skipped when the fragment is detached; otherwise shows the p2p error and leaves
                // the screen when its callback runs.
                context?.let { context ->
                    context.showP2PErrorWithHelp(device!!.type) {
                        popBackStackIfAdded()
                    }
                }

            })?.addToComposite(mDisposables)
    }

    private fun toggle(button: SwitchCompat) {
        // By the time the click listener runs the switch has already flipped, so isChecked is the
        // requested new state.
        val enabled = button.isChecked
        device
            ?.p2p
            ?.setLightEnabledW0001(enabled)?.observeOn(AndroidSchedulers.mainThread())
            ?.run {
                showLoadingHUD(requireContext())
            }
            ?.subscribe({

            }, {
                showErrorToast(context, it)
                // Undo the flip so the switch shows the state it had before the tap.
                button.isChecked = !button.isChecked
            })?.addToComposite(mDisposables)
    }
}
