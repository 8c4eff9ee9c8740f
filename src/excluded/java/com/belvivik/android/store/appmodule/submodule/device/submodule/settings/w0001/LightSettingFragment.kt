/*
 * Shows one switch for a device's light. onViewCreated attaches the switch listener and reads the
 * current state over the device's p2p channel; a failed read shows an error dialog that leaves the
 * screen. A user toggle sends the new state with setLightEnabled, and a failure flips the switch
 * back. The text " " marks a change made by code, so toggle consumes it instead of sending it. If
 * no device is found, the ?. chains make no request and nothing happens.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.LightSettingBinding
import dialog.addTo
import dialog.popBack
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.R
import rx.withLoading
import rx.withTag

class LightSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: LightSettingBinding? = null
    private val binding get() = _binding!!

    /**
     * Queried from the repository on every access. It is null when the argument or the device is
     * missing.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)
            ?.let { DeviceRepository.findById(it) }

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
        ToolbarHelper.setTitle(this, getString(R.string.light_setting_title))
        binding.lightSwitch.setOnCheckedChangeListener { button, _ ->
            toggle(button as SwitchCompat)
        }

        isLightEnabled()
    }

    private fun isLightEnabled() {
        device?.p2p?.lightEnabled
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.subscribe({
                // A flip made by this load is marked with " " so toggle() does not send it back
                _binding?.lightSwitch?.run { if (isChecked != it) text = " "; isChecked = it }
            }, {
                context?.showP2PErrorDialog { popBack() }
            })
            ?.addTo(mDisposables)
    }

    private fun toggle(switch: SwitchCompat) {
        // A " " text marks a flip made by code. toggle clears it and sends nothing.
        if (switch.text == " ") {
            // 仅是为设置TextView文字，用于决定onCheckedChanged回调是否真正开始切换模式
            switch.text = ""
            return
        }

        device?.p2p?.setLightEnabled(switch.isChecked)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.withTag("LightSetting")
            ?.subscribe({
            }, {
                context.showError(it)
                // The revert below fires the listener again, so the marker must be set before it.
                switch.text = " "

                // 与UI状态同步
                switch.isChecked = !switch.isChecked
            })
            ?.addTo(mDisposables)
    }
}
