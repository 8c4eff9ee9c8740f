/*
 * Screen-flip setting for one device, shown as a switch. Its starting state comes from the cached
 * device info in the activity-scoped view model. Each flip the user makes sends the new state over
 * the device's p2p session. On failure the switch is flipped back, and a single-space text marks
 * that flip so the listener swallows it instead of sending it.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import dialog.addTo
import ext.toFlag
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import databinding.ScreenFlipSettingBinding
import rx.bindContext
import rx.withTag
import repository.DeviceRepository

class ScreenFlipSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: ScreenFlipSettingBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Resolved again on each read. It is null when the argument is missing or no device matches,
     * and then toggle() sends nothing.
     */
    private val device get() = arguments?.getString(KEY_ID)?.let { deviceId -> DeviceRepository.getDevice(deviceId) }

    private val viewModel: DeviceViewModel by activityViewModels()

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
        ToolbarHelper.setTitle(this, getString(StringRes.screen_flip_setting_title))

        // The saved state goes on before the listener, so loading it sends no command
        isScreenFlipped()
        binding.screenFlipSwitch.setOnCheckedChangeListener { button, _ -> toggle(button as SwitchCompat) }
    }

    private fun isScreenFlipped() {
        val value = viewModel.deviceInfo?.isScreenFlipped
        // A null cached value leaves the switch at its layout default.
        if (value != null) {
            _binding?.screenFlipSwitch?.isChecked = value
        }
    }

    private fun toggle(switch: SwitchCompat) {
        if (" " == switch.text) {
            // 防止自己频繁触发
            switch.text = ""
            return
        }

        device?.p2p
                ?.setScreenFlipped(switch.isChecked.toFlag())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.bindContext(requireContext())
                ?.withTag("ScreenFlipped")
                ?.subscribe({
                    // success
                }, {
                    // Only the switch is reverted; this screen writes nothing to the cached device
                    // info.
                    showError(context, it)
                    // Set before the flip, since the flip calls the listener at once and toggle()
                    // must see the marker.
                    switch.text = " "
                    switch.isChecked = !switch.isChecked
                })
                ?.addTo(mDisposables)
    }
}
