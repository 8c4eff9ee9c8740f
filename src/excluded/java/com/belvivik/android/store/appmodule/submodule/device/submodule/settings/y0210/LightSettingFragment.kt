/*
 * Light setting for one device that reads the current state from the device itself instead of a
 * cache. When the view is created, the switch listener is attached and then a p2p query fetches
 * the state. A result that differs from the switch is applied under a single-space marker so
 * toggle() does not echo it back. User flips send the new state, and failures revert the switch
 * under the same marker. If the query fails, the error is reported with JSON of the device and its
 * session, and a dialog leads back out of the screen.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.getJsonString
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.LightSettingBinding
import extensions.FragmentNavigator
import extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import reporting.ErrorReporter
import repository.DeviceRepository
import rx.bindToLifecycle
import rx.withProgress

class LightSettingFragment : BaseFragment() {

    private var _binding: LightSettingBinding? = null

    /**
     * Looked up from the KEY_ID argument on each read. When it is null, every p2p chain below does
     * nothing.
     */
    private val device: Device?
        get() {
            val id = arguments?.getString(KEY_ID) ?: return null
            return DeviceRepository.getDevice(id)
        }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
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

        TitleUtils.setTitle(this, getString(R.string.light_setting_title))

        binding.lightSwitch.setOnCheckedChangeListener { button, _ ->
            val switch = button as SwitchCompat
            toggle(switch)
        }

        // Runs after the listener is attached. The result arrives asynchronously, and the marker,
        // not call order, is what keeps the load from sending a command.
        isLightEnabled()

        binding.animationView.setAnimation("anim_dev_light_210.json")

    }

    private fun isLightEnabled() {
        // The result is applied only while the view exists. When it equals the current state no
        // marker is set, because setChecked with an unchanged value does not call the listener,
        // and a leftover marker would swallow the user's next flip.
        device?.p2p
            ?.getLightEnabled()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindToLifecycle(requireContext())
            ?.subscribe({
                            // A flip made by this load is marked with " " so toggle() does not send it back
                            _binding?.lightSwitch?.run { if (isChecked != it) text = " "; isChecked = it }
                        }, {
                            // The report carries the device and its p2p session, each serialized
                            // by getJsonString, alongside the error.
                            val map = mutableMapOf(
                                "device" to getJsonString(device),
                                "P2PSession" to getJsonString(device?.p2p)
                            )

                            ErrorReporter.report("LightGet", it, map)
                            // Shown only while the fragment has a context; the dialog's callback
                            // navigates back.
                            context?.showP2PErrorDialog {
                                FragmentNavigator.navigateBack(this)
                            }
                        })
            ?.addTo(mDisposables)
    }

    private fun toggle(switch: SwitchCompat) {

        // A text of " " marks a state reverted after a failure, which is not sent again
        if (switch.text == " ") {
            switch.text = ""
            return
        }
        device?.p2p
            ?.setLightEnabled(switch.isChecked)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindToLifecycle(requireContext())
            ?.withProgress("LightSetting")
            ?.subscribe({
                        }, {
                            context.showError(it)
                            // Marker first, then the revert, so the listener call caused by the
                            // revert finds the marker and returns.
                            switch.text = " "
                            switch.isChecked = !switch.isChecked
                        })


            ?.addTo(mDisposables)
    }

    companion object {

        const val KEY_ID = "device_id"

    }

}
