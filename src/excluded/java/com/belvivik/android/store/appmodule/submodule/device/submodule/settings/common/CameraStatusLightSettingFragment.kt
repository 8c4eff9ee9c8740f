/*
 * Shows a switch for a camera's status indicator light. The switch's state is read from the
 * device's p2p channel when the view is created, and each change is written back. Both requests
 * deliver on the main thread, show a loading indicator and are added to mDisposables. A switch
 * text of " " marks a checked change made by code (a loaded value or a revert after a failed
 * write). toggle() consumes that mark instead of sending a request, so only the user's own flips
 * reach the device.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.handleError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.util.TitleUtils
import databinding.CameraStatusLightSettingBinding
import dialog.addTo
import dialog.navigateBack
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.withLoading
import rx.withTag
import repository.DeviceRepository

class CameraStatusLightSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: CameraStatusLightSettingBinding? = null
    private val binding get() = _binding!!
    /**
     * Looked up again on every access and not cached. It is null when the argument is missing or
     * the id is not found, and the p2p calls then do nothing.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findById(it) }

    /**
     * On a failed load, handleError is tried first with the device type and serial number. Only
     * when it returns false is the generic P2P error dialog shown, and either path can navigate
     * back.
     */
    private fun isSwitch() {
        device?.p2p?.getIndicatorLight()
            ?.observeOn(AndroidSchedulers.mainThread())?.withLoading(requireContext())
            ?.withTag("StatusLight")?.subscribe({ result ->
                // A flip made by this load is marked with " " so toggle() does not send it back
                _binding?.lightSwitch?.run { if (isChecked != result) text = " "; isChecked = result }
            }, { e ->
                if (!handleError(
                        context,
                        e,
                        device?.type,
                        device?.sn
                    ) { navigateBack() }
                ) {
                    context?.showP2PErrorDialog { navigateBack() }
                }
            })?.addTo(mDisposables)
    }

    /**
     * Runs for every checked change, including ones made in code. Example: the user turns the
     * switch on and 1 is sent. If that fails, the text becomes " " and the switch flips off,
     * calling toggle again. That call clears the mark and returns without sending 0.
     */
    private fun toggle(switchButton: SwitchCompat) {
        // A text of " " marks a state reverted after a failure, which is not sent again
        if (switchButton.text == " ") {
            switchButton.text = ""
            return
        } else {
            device?.p2p?.setIndicatorLight(if (switchButton.isChecked) 1 else 0)
                ?.observeOn(AndroidSchedulers.mainThread())?.withLoading(requireContext())
                ?.withTag("StatusLight")
                ?.subscribe({
                    // no content
                }, { e ->
                    handleError(context, e, device?.type, device?.sn) { navigateBack() }
                    // Revert the switch after a failed request
                    switchButton.text = " "
                    // The change listener, and with it toggle(), runs during this assignment, so
                    // the mark must already be set here.
                    switchButton.isChecked = !switchButton.isChecked
                })?.addTo(mDisposables)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = CameraStatusLightSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TitleUtils.setTitle(this, getString(StringRes.settings_status_light))
        // Registered before isSwitch() so that a loaded state which differs from the switch also
        // passes through toggle and is filtered by the mark.
        binding.lightSwitch.setOnCheckedChangeListener { button, _ ->
            toggle(button as SwitchCompat)
        }
        isSwitch()
    }
}
