/*
 * Shows the motion-detection settings of one device and sends changes to it over its p2p channel.
 * On view creation it fetches the device info, keeps it in the activity-scoped
 * DeviceSettingsViewModel, and refreshes the switch, the subtitle and the visibility of the two
 * items from it. Toggling the switch sends the new motion state and reverts the switch on failure.
 * The two items open the detection-zone and sensitivity screens, passing the serial number so each
 * can find the same device.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.replace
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
import app.ui.binding.MotionSettingBinding
import app.util.toInt
import io.reactivex.android.schedulers.AndroidSchedulers

class BA530MotionSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Scoped to the activity, so the info fetched here stays available to other fragments of the
     * same activity, including the screens opened from this one.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private var _binding: MotionSettingBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = MotionSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.settings_motion_title))

        binding.detectionZoneItem.setOnClickListener {
            // The class simple name serves as both the fragment tag and the back-stack entry name.
            val fragment = Y0310SeriesDetectionZoneSettingFragment::class.java
                .simpleName
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out)
                .replace<Y0310SeriesDetectionZoneSettingFragment>(
                    ViewIds.content_frame,
                    fragment,
                    bundleOf(KEY_ID to device.sn))
                .setReorderingAllowed(true)
                .addToBackStack(fragment)
                .commit()
        }
        binding.sensitivityItem.setOnClickListener {
            val fragment = SensitivitySettingFragment::class.java
                .simpleName
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out)
                .replace<SensitivitySettingFragment>(
                    ViewIds.content_frame,
                    fragment,
                    bundleOf(KEY_ID to device.sn,
                        "type" to "MOTION",
                        "value" to viewModel.deviceInfo?.pirSensibility))
                .setReorderingAllowed(true)
                .addToBackStack(fragment)
                .commit()
        }
        binding.motionSw.setOnClickListener {
            // By the time the click listener runs, the switch has already toggled, so the request
            // sends the new state.
            setMotionStatus(it as SwitchCompat)
        }

        getDeviceInfo()
    }

    private val binding
        get() = _binding!!

    private fun getDeviceInfo() {
        // Runs on every onViewCreated, so coming back from the back stack fetches fresh info;
        // results are observed on the main thread before the binding is touched.
        val disposable = device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                viewModel.deviceInfo = it
                updateView()
            }, {
                showErrorToast(context, it)
            })
        // Added to mDisposables, the base fragment's collection of subscriptions.
        disposable.addToComposite(mDisposables)
    }

    private fun setMotionStatus(view: SwitchCompat) {
        // The checked state is converted with toInt, and the same value is stored in
        // deviceInfo.motion, which updateView compares with 1.
        val intValue = view.isChecked.toInt()
        val disposable = device.p2p.setMotionStatus(intValue)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // Visibility follows the switch state already shown. The cached info is updated
                // only after the device accepts the change, so a failure leaves it untouched.
                updateMotion()
                viewModel.deviceInfo?.motion = intValue
            }, {
                showErrorToast(context, it)
                // revert the switch when the request fails
                view.isChecked = !view.isChecked
            })
        disposable.addToComposite(mDisposables)
    }

    private fun setTrackingStatus(compat: SwitchCompat) {
        val intValue = compat.isChecked.toInt()
        val disposable = device.p2p.setTracking(intValue)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                viewModel.deviceInfo?.tracking = intValue
            }, {
                showErrorToast(context, it)
                compat.isChecked = !compat.isChecked
            })
        disposable.addToComposite(mDisposables)
    }

    private fun updateMotion() {
        val checked = binding.motionSw.isChecked
        // Sensitivity and detection zone apply only while motion detection is on, so both items
        // are hidden when it is off.
        binding.sensitivityItem.visibility = if (checked) View.VISIBLE else View.GONE
        binding.detectionZoneItem.visibility = if (checked) View.VISIBLE else View.GONE
    }

    private fun updateView() {
        // A missing info object, or any motion value other than 1, leaves the switch off.
        binding.motionSw.isChecked = viewModel.deviceInfo?.motion == 1
        // The subtitle is cleared when no sensitivity is known; otherwise the raw value is mapped
        // through Sensitivity with the MOTION kind.
        binding.subtitleTv.text = viewModel.deviceInfo?.pirSensibility
            ?.let {
                Sensitivity
                    .fromValue(it, Sensitivity.Kind.MOTION)
                    .toString()
            }
        updateMotion()
    }

}
