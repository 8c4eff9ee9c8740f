/*
 * Shows and changes a device's sound settings: cry detection, recording sound, and volume
 * detection with its sensitivity. The device is looked up by serial from the fragment arguments.
 * onViewCreated hides unsupported rows, wires the switch listeners and queries device info, which
 * fills the volume switch and sensitivity subtitle. Each toggle sends the switch's new state over
 * the device's p2p channel behind a loading HUD and flips the switch back if the call fails. All
 * subscriptions are added to mDisposables, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.belvivik.android.store.devices.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import app.ui.binding.SettingSoundBinding
import app.util.toInt
import com.blankj.utilcode.util.ToastUtils
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.Sensitivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import io.reactivex.android.schedulers.AndroidSchedulers

class SoundSettingFragment : BaseFragment() {

    companion object {
        /**
         * Argument key holding the device serial, read by the lazy device property.
         */
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: SettingSoundBinding? = null

    /**
     * Resolved on first access and then kept; throws a NullPointerException if the argument is
     * missing or no device matches the serial, so callers must pass a known serial.
     */
    private val device: Device by lazy {
        arguments?.getString(EXTRA_DEVICE_ID)
            ?.run { DeviceManager.findDeviceBySn(this) }!!
    }

    /**
     * Throws if read outside the view lifecycle, for example from a callback after onDestroyView.
     */
    private val binding: SettingSoundBinding
        get() = _binding!!

    private fun getDeviceInfo() {
        device.p2p.queryDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // Stored on the shared device object, so updateView, loadDatas and the sensitivity
                // click all read the same info.
                device.info = it
                updateView()
            }, {
                showErrorToast(context, it)
            }).addToComposite(mDisposables)
    }

    private fun fetchSoundDetection() {
        device.p2p.getSoundDetection()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // The safe call drops a result that arrives after the view is gone instead of
                // crashing.
                _binding?.optionSw?.isChecked = it
            }, {
                // Passes a callback that pops this fragment off the back stack, since the screen
                // is of no use without a connection.
                showP2PConnectError(requireContext(), it, device.type, device.connectParams) {
                    popBackStackIfAdded()
                }
            }).addToComposite(mDisposables)
    }

    private fun toggleCryDetection(sw: SwitchCompat) {
        // A click listener runs after the switch has already toggled, so isChecked is the
        // requested state, converted with toInt before sending.
        device.p2p.setCryDetection(sw.isChecked.toInt())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
            }, {
                showErrorToast(requireContext(), it)
                // Reverting restores what the switch showed before the click, keeping it in step
                // with the device.
                sw.isChecked = !sw.isChecked
            }).addToComposite(mDisposables)
    }

    private fun toggleRecordSound(sw: SwitchCompat) {
        device.p2p.setRecordSound(sw.isChecked.toInt())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
            }, {
                showErrorToast(context, it)
                sw.isChecked = !sw.isChecked
            }).addToComposite(mDisposables)
    }

    private fun toggleVolume(sw: SwitchCompat) {
        device.p2p.setVolumeDetect(sw.isChecked.toInt())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // The sensitivity row follows the switch only once the device has accepted the
                // change.
                binding.sensitivityItem.visibility = if (sw.isChecked) View.VISIBLE else View.GONE
            }, {
                showErrorToast(requireContext(), it)
                sw.isChecked = !sw.isChecked
            }).addToComposite(mDisposables)
    }

    private fun updateView() {
        // Devices without sound detection have the volume row hidden in onViewCreated, so their
        // views are left as they are.
        if (!device.type.isSoundDetectionSupported()) {
            return
        }
        // An unreported value counts as enabled
        binding.volumeSw.isChecked = (device.info?.volumeDetect == 1 || device.info?.volumeDetect == null)
        binding.sensitivityItem.visibility = if (binding.volumeSw.isChecked) View.VISIBLE else View.GONE
        // A missing threshold sets the subtitle text to null.
        binding.subtitleTv.text = device.info?.vdThreshold?.let { Sensitivity.fromValue(it, Sensitivity.Kind.VOLUME).toString() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SettingSoundBinding.inflate(
            inflater, container, false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view is not held; any later read of binding throws.
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.settings_sound))

        if (device.type.isCryDetectionSupported()) {
            fetchSoundDetection()
        } else {
            binding.optionVg.visibility = View.GONE
        }
        binding.optionSw.setOnClickListener { v ->
            toggleCryDetection(v as SwitchCompat)
        }

        binding.recordSoundSw.setOnClickListener {
            // On unsupported devices the click has already toggled the switch, so it is flipped
            // back and a toast is shown; no request is sent.
            if (device.isRecordWithoutSoundSupported()) {
                toggleRecordSound(it as SwitchCompat)
            } else {
                binding.recordSoundSw.isChecked = !(it as SwitchCompat).isChecked
                ToastUtils.showLong(getString(StringResources.operation_not_supported))
            }
        }

        binding.volumeItem.visibility = if (device.type.isSoundDetectionSupported()) View.VISIBLE else View.GONE
        binding.volumeSw.setOnClickListener { v ->
            toggleVolume(v as SwitchCompat)
        }
        binding.sensitivityItem.setOnClickListener {
            val containerViewId = ViewIds.content_frame
            // The threshold is null if device info has not loaded yet.
            val args = bundleOf(
                "device_id" to device.sn,
                "type" to "VOLUME",
                "value" to device.info?.vdThreshold
            )
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                // Replacing with a back stack entry means Back recreates this view, which runs
                // onViewCreated again and refetches device info.
                replace(containerViewId, SensitivitySettingFragment::class.java, args, SensitivitySettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(SensitivitySettingFragment::class.java.simpleName)
            }
        }

        // Runs after all listeners are set, so the views are wired before info arrives.
        getDeviceInfo()
    }

    /**
     * Reads device.info as it stands; before getDeviceInfo succeeds it is null, which leaves the
     * switch checked.
     */
    override fun loadDatas() {
        // An unreported value counts as enabled
        binding.recordSoundSw.isChecked = device.info?.recordSound == 1 || device.info?.recordSound == null
    }

}
