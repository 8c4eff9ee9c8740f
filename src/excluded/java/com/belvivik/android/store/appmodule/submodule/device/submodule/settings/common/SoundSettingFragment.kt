/*
 * Shows two device switches, camera flip and sound recording, and sends each change to the device
 * over its p2p connection. When the view is created, the flip switch is loaded from the device,
 * unless the device type supports face recognition, in which case its row is hidden. loadDatas
 * sets the recording switch from the stored device info. Both switches share one marker: setting
 * their text to a single space before a programmatic change makes the next listener call clear it
 * and return without sending anything. Each request is added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showErrorWithRetry
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.common.SemVer
import databinding.SoundSettingBinding
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.StringRes
import rxutil.applyLoading
import rxutil.applyTag

class SoundSettingFragment : BaseFragment() {

    private var _binding: SoundSettingBinding? = null

    private val binding
        get() = _binding!!

    /**
     * Looked up again from the id argument on every access; when the argument or the device is
     * missing it is null, and every ?. chain below then does nothing.
     */
    private val device: Device?
        get() {
            return arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
        }

    /**
     * Reads the device's current flip state and mirrors it on cameraSwitch; both error paths are
     * given a callback that pops this fragment.
     */
    private fun isCameraSwitch() {
        device?.p2p
            ?.observeScreenFlipped()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.applyLoading(requireContext())
            ?.applyTag("ScreenFlipped")
            ?.subscribe(
                // A flip made by this load is marked with " " so toggle() does not send it back
                { isFlipped -> _binding?.cameraSwitch?.run { if (isChecked != isFlipped) text = " "; isChecked = isFlipped } }
            ) { error ->
                val handleHandled =
                    showErrorWithRetry(
                        context,
                        error,
                        device?.type,
                        device?.sn
                    ) { FragmentNavigator2.popBack(this) }
                // The dialog is shown only when showErrorWithRetry reports that it did not handle
                // the error.
                if (!handleHandled) {
                    context?.showP2PErrorDialog { FragmentNavigator2.popBack(this) }
                }
            }
            ?.addTo(mDisposables)
    }

    /**
     * Sends the new flip state; if the send fails, the marker is set and the switch flipped back,
     * so the listener call caused by that revert lands in the early return and nothing is resent.
     */
    private fun toggle(compat: SwitchCompat) {
        // Clearing the marker here consumes it, so only the one programmatic change is skipped and
        // the next user tap is sent.
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        device?.p2p
            ?.setScreenFlipped(compat.isChecked)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.applyLoading(requireContext())
            ?.applyTag("ScreenFlipped")
            ?.subscribe(
                {},
                { error ->
                    showErrorWithRetry(
                        context,
                        error,
                        device?.type,
                        device?.sn
                    ) { FragmentNavigator2.popBack(this) }
                    compat.text = " "
                    compat.isChecked = !compat.isChecked
                }
            )
            ?.addTo(mDisposables)
    }

    /**
     * Same marker and rollback pattern as toggle, but for recording mode, with errors shown
     * through showError without a pop-back callback.
     */
    private fun toggle2(compat: SwitchCompat) {
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        device?.p2p
            ?.setRecordingMode(compat.isChecked)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.applyLoading(requireContext())
            ?.applyTag("ScreenFlipped")
            ?.subscribe(
                {

                },
                { error ->
                    showError(context, error)
                    compat.text = " "
                    compat.isChecked = !compat.isChecked
                }
            )
            ?.addTo(mDisposables)
    }

    /**
     * recordSound of 1 means on and any other value, such as 0, means off; a missing value (no
     * device, info or field) defaults to on.
     */
    override fun loadDatas() {
        device?.info?.recordSound?.let {
            binding.recordSoundSwitch.isChecked = it == 1
        } ?: run {
            binding.recordSoundSwitch.isChecked = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SoundSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringRes.settings_sound))
        if (device?.type?.isFaceRecognitionSupported() == true) {
            binding.cameraSwitchLayout.visibility = View.GONE
        } else {
            isCameraSwitch()//动态切换摄像头
        }
        binding.cameraSwitch.setOnCheckedChangeListener { buttonView, _ ->
            toggle(buttonView as SwitchCompat)
        }

        // Recording changes are sent only when the firmware version is at least 1.0.87; a null
        // version compares as false and takes the else branch, which reverses the switch and shows
        // a toast.
        binding.recordSoundSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (device?.version?.isGreaterThanOrEqual(SemVer(1, 0, 87)) == true) {
                toggle2(buttonView as SwitchCompat)
            } else {
                binding.recordSoundSwitch.isChecked = !isChecked
                ToastUtils.s(getString(StringRes.recording_mode_firmware_error))
            }

        }
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
