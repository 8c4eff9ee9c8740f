/*
 * Shows one switch for a device's screen-flip setting and sends each user change to the device
 * over its p2p link. The switch starts from the view model's device info, and the device is looked
 * up from the id in the arguments. A failed send shows the error and flips the switch back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import fd.R
import fe.add
import he.toTristate
import io.reactivex.android.schedulers.AndroidSchedulers
import pd.ScreenFlipSettingBinding
import qd.withLoading
import qd.withTag
import wd.DeviceRepository

//屏幕设置页
class ScreenFlipSettingFragment : BaseFragment() {
    private var _binding: ScreenFlipSettingBinding? = null
    private val binding get() = _binding!!
    private val viewModel: DeviceSettingViewModel by activityViewModels()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ScreenFlipSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(R.string.screen_flip_setting_title))
        // The saved state goes on before the listener, so loading it sends no command
        isScreenFlipped()
        binding.screenFlipSwitch.setOnCheckedChangeListener { view, _ ->
            toggle(view as SwitchCompat)
        }
    }

    private fun isScreenFlipped() {
        viewModel.deviceInfo()?.run {
            // _binding?. is used, so this does nothing once the view is destroyed. A null
            // deviceInfo leaves the switch at its layout default.
            _binding?.screenFlipSwitch?.isChecked = isScreenFlipped
        }
    }

    private fun toggle(switch: SwitchCompat) {
        // A text of " " marks a change made by the error handler below, so that change is not sent
        // to the device.
        if (switch.text == " ") {
            switch.text = ""
            return
        }
        // If there is no id argument or no device is found, the chain is null and nothing is sent,
        // so the switch keeps the user's change.
        device?.p2p?.setScreenFlipped(switch.isChecked.toTristate())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.withTag("ScreenFlipped")
            ?.subscribe({
                //操作成功
            }, {
                showError(context, it)
                // The marker is set before the flip so the listener call the flip triggers clears
                // it and returns.
                switch.text = " "
                switch.isChecked = !switch.isChecked
            })?.add(mDisposables)
    }

    private val device: Device?
        get() {
            return arguments?.getString(KEY_ID)?.run { DeviceRepository.findDevice(this) }
        }

    companion object {
        const val KEY_ID = "device_id"
    }
}
