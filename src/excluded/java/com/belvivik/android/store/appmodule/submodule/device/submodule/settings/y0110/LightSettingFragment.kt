/*
 * Shows and changes one device's breathing light setting through a single switch. The switch
 * starts from the light value cached in the activity-scoped view model. Each flip the user makes
 * sends the new state over the device's p2p session. A failed request flips the switch back and
 * writes that reverted state into the cache. The flip back is marked with a single-space text, so
 * the listener swallows it instead of sending it again.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.LightSettingBinding
import disposables.addTo
import ext.toInt
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import rx.withLog
import rx.withProgress

class LightSettingFragment : BaseFragment() {

    private val viewModel: DeviceSettingsViewModel by activityViewModels()
    private var _binding: LightSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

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
        // Dropping the binding lets the view tree be collected while the fragment instance itself
        // lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.light_setting_title))
        // The saved state goes on before the listener, so loading it sends no command
        isLightEnabled()
        binding.lightSwitch.setOnCheckedChangeListener { buttonView, _ ->
            toggle(buttonView as SwitchCompat)
        }
        binding.animationView.setAnimation("anim_dev_light_110.json")
    }

    /**
     * Looked up again on each call from the KEY_ID argument. It is null when the argument is
     * missing or the repository has no match, and then toggle() sends nothing.
     */
    private fun getDevice(): Device? =
            arguments?.getString(KEY_ID)?.let { DeviceRepository.find(it) }

    private fun isLightEnabled() {
        // A cached value of 1 checks the switch and any other value leaves it unchecked. With no
        // cached info the switch keeps its layout default.
        val light = viewModel.deviceInfo?.breathLight ?: return
        _binding?.lightSwitch?.isChecked = light.toInt() == 1
    }

    private fun toggle(view: SwitchCompat) {
        // The switch text works as a marker: when it matches, only the text is reset and no request is sent
        if (view.text == " ") {
            view.text = ""
            return
        }
        val p2p = getDevice()?.p2p ?: return
        p2p.setLightEnabled(view.isChecked)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.withProgress(requireContext())
                ?.withLog("LightSetting")
                ?.subscribe({}, {
                    // On failure show the error and revert the switch and the cached state
                    context.showError(it)
                    // The marker goes on before the flip, because setting isChecked calls the
                    // listener at once and toggle() must find the marker there.
                    view.text = " "
                    view.isChecked = !view.isChecked
                    // Written after the flip back, so the cache holds the state the switch shows
                    // again.
                    viewModel.deviceInfo?.breathLight = view.isChecked.toInt()

                })
                ?.addTo(mDisposables)
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
