/*
 * Shows and changes a device's light switch over its p2p link. onCreateView inflates the binding,
 * and onDestroyView drops it. onViewCreated wires the switch to toggle and calls isLightEnabled to
 * load the current state. Both requests deliver on the main thread behind a loading HUD and are
 * added to mDisposables.
 */
package com.belvivik.android.store.devices.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.R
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

    private var _binding: LightSettingBinding? = null
    private val binding get() = _binding!!

    /**
     * Looked up again on each read from the serial number stored under KEY_ID. With no argument or
     * no matching device it is null, and the p2p calls below are skipped.
     */
    private val device: Device?
        get() {
            return arguments?.getString(KEY_ID)?.let {
                DeviceManager.findDeviceBySn(it)
            }
        }

    private fun isLightEnabled() {
        device?.p2p?.fetchLightEnabled()?.observeOn(AndroidSchedulers.mainThread())
            ?.showLoadingHUD(requireContext())
            ?.subscribe(
                { _binding?.lightSw?.isChecked = it },
                { requireContext().showP2PErrorWithHelp(device!!.type) { this.popBackStackIfAdded() } }
            )?.addToComposite(mDisposables)
    }

    /**
     * The switch has already changed when the click listener runs, so sw.isChecked is the new
     * state sent to the device.
     */
    private fun toggle(sw: SwitchCompat) {
        device?.p2p?.setLightEnabled(sw.isChecked)?.observeOn(AndroidSchedulers.mainThread())
            ?.showLoadingHUD(requireContext())
            ?.subscribe(
                {},
                {
                    showErrorToast(context, it)
                    sw.isChecked = !sw.isChecked  // rollback ui
                }
            )?.addToComposite(mDisposables)
    }

    companion object {
        const val KEY_ID = "device_id"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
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

        binding.lightSw.setOnClickListener { toggle(it as SwitchCompat) }
        isLightEnabled()
        binding.animView.setAnimation("anim_dev_light_210.json")
    }
}
