/*
 * Shows one switch that reads the screen-flip state from the shared view model and sends each user
 * change to the device over its p2p link. The stored state is applied before the listener is
 * attached. Later changes go through toggle, which shows a hud while the request runs and adds the
 * subscription to mDisposables. A failed request flips the switch back and marks the switch text
 * with one space, so the listener call caused by that flip sends nothing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import fe.add
import fd.StringRes
import he.toSwitchValue
import io.reactivex.android.schedulers.AndroidSchedulers
import pd.ScreenFlipSettingBinding
import qd.withHud
import qd.withTag
import wd.DeviceRepository

/**
 * 画面反转。
 */
class ScreenFlipSettingFragment : BaseFragment() {

    private var _binding: ScreenFlipSettingBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    private fun isScreenFlipped() {
        // With no device info, the switch keeps its layout default.
        viewModel.deviceInfo()?.let {
            val checked = it.isScreenFlipped
            _binding?.ivSwitchButton?.isChecked = checked
        }
    }

    private fun toggle(switchButton: SwitchCompat) {
        // A one-space text means the error handler made this change, so clearing the marker and
        // returning keeps the revert from sending another command.
        if (switchButton.text == " ") {
            switchButton.text = ""
            return
        }
        // Without an id, a known device or a p2p link, the chain is null, so nothing is sent and
        // the switch keeps its new position.
        getDevice()?.p2p?.setScreenFlipped(toSwitchValue(switchButton.isChecked))?.observeOn(AndroidSchedulers.mainThread())?.withHud(requireContext())?.withTag("ScreenFlipped")?.subscribe({

        }) {
            showError(context, it)
            // Revert the switch when the request fails
            switchButton.text = " "
            switchButton.isChecked = !switchButton.isChecked
        }?.add(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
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
        TitleUtils.setTitle(this, getString(StringRes.screen_flip_setting_title))
        // The saved state goes on before the listener, so loading it sends no command
        isScreenFlipped()
        binding.ivSwitchButton.setOnCheckedChangeListener { compoundButton, _ ->
            toggle(compoundButton as SwitchCompat)
        }
    }

    private fun getDevice(): Device? {
        val id = arguments?.getString(KEY_ID)
        return if (id !== null) {
            DeviceRepository.findDevice(id)
        } else null
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
