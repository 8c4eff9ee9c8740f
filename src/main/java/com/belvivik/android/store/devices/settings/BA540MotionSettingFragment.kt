/*
 * Shows and edits motion-detection settings for one device, found by the serial number passed
 * under KEY_ID. When the view is created, it attaches the click handlers and then fetches device
 * info over the device's p2p channel. The result is stored in the activity-scoped
 * DeviceSettingsViewModel, and updateView copies it into the switch and the subtitle. Toggling the
 * motion switch sends the new state to the device and flips the switch back if the request fails.
 * The sensitivity and detection-zone rows open child screens through parentFragmentManager and are
 * hidden while motion is off.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.ui.binding.MotionSettingBinding
import app.util.toInt
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.Sensitivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers

class BA540MotionSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: MotionSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: DeviceSettingsViewModel by activityViewModels()
    /**
     * Resolved on first use; it throws if the argument is absent or DeviceManager has no device
     * with that serial.
     */
    private val device: Device by lazy { arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!! }

    private fun getDeviceInfo() {
        this.device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread()).showLoadingHUD(context = requireContext())
            .subscribe({
                // Stored before updateView runs, because updateView reads only from the view
                // model.
                this.viewModel.deviceInfo = it
                this.updateView()
            }, {
                showErrorToast(this.context, it)
            }).addToComposite(mDisposables)
    }

    private fun setMotionStatus(compat: SwitchCompat) {
        // isChecked already holds the toggled state when the click listener runs, so this is the
        // value requested from the device.
        val status = compat.isChecked.toInt()
        this.device.p2p.setMotion(status)
            .observeOn(AndroidSchedulers.mainThread()).showLoadingHUD(context = requireContext())
            .subscribe({
                // updateMotion reads the switch rather than the cache, so it can run before the
                // cached value is set; a null deviceInfo leaves the cache unchanged.
                this.updateMotion()
                this.viewModel.deviceInfo?.motion = status
            }, {
                showErrorToast(this.context, it)
                // roll back
                compat.isChecked = !compat.isChecked
            }).addToComposite(mDisposables)
    }

    private fun setTrackingStatus(compat: SwitchCompat) {
        // Same flow as setMotionStatus, but only the cached tracking value is updated on success.
        val status = compat.isChecked.toInt()
        this.device.p2p.setTracking(status)
            .observeOn(AndroidSchedulers.mainThread()).showLoadingHUD(context = requireContext())
            .subscribe({
                this.viewModel.deviceInfo?.tracking = status
            }, {
                showErrorToast(this.context, it)
                // roll back
                compat.isChecked = !compat.isChecked
            }).addToComposite(mDisposables)
    }

    private fun updateMotion() {
        // Both rows follow the switch: they are shown when it is checked and set to GONE when it
        // is not.
        val enabled = this.binding.motionSw.isChecked
        binding.sensitivityItem.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.detectionZoneItem.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    private fun updateView() {
        // Only a motion value of 1 checks the switch; a missing deviceInfo leaves it unchecked.
        this.binding.motionSw.isChecked = this.viewModel.deviceInfo?.motion == 1

        // Set to null when pirSensibility is unknown; otherwise the raw value is mapped through
        // Sensitivity on its MOTION scale.
        this.binding.subtitleTv.text = this.viewModel.deviceInfo?.pirSensibility?.let {
            Sensitivity.fromValue(value = it, type = Sensitivity.Kind.MOTION).toString()
        }

        this.updateMotion()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        this._binding = MotionSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this._binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setNavigationBarTitle(this.getString(StringResources.settings_motion_title))

        // Replaces this screen in content_frame and records the step on the back stack, so Back
        // returns here with the reverse animations.
        this.binding.detectionZoneItem.setOnClickListener {
            this.parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                ).replace(
                    ViewIds.content_frame,
                    Y0310SeriesDetectionZoneSettingFragment::class.java,
                    bundleOf(
                        KEY_ID to this.device.sn
                    ),
                    Y0310SeriesDetectionZoneSettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(Y0310SeriesDetectionZoneSettingFragment::class.java.simpleName)
                .commit()
        }

        this.binding.sensitivityItem.setOnClickListener {
            // The child screen gets the serial, the MOTION kind and the current raw sensitivity,
            // which is null if device info has not loaded yet.
            this.parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                ).replace(
                    ViewIds.content_frame,
                    SensitivitySettingFragment::class.java,
                    bundleOf(
                        "device_id" to this.device.sn,
                        "type" to "MOTION",
                        "value" to this.viewModel.deviceInfo?.pirSensibility
                    ),
                    SensitivitySettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }

        // A click listener, unlike a checked-change listener, does not fire when updateView or the
        // rollback sets isChecked in code, so those updates are not sent back to the device.
        this.binding.motionSw.setOnClickListener {
            this.setMotionStatus(it as SwitchCompat)
        }

        // Called after the listeners are attached; until the request completes, the view shows its
        // default states.
        this.getDeviceInfo()
    }

}
