/*
 * Settings screen for a device's motion, human and tracking detection. Switch states, row
 * visibility and the two sensitivity labels all come from the device info cached in the
 * activity-scoped view model. Each switch flip sends one p2p command and, on success, writes the
 * new value back to that cache. Three rows open sub-screens by replacing the content frame and
 * pushing a back-stack entry, passing the device serial under the key this screen reads its own
 * device from. A failed command flips its switch back, marked with a single-space text so the
 * listener consumes the flip without another request.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import common.R.anim
import databinding.NewMotionSettingBinding
import extensions.toBoolean
import extensions.toInt
import helpers.DialogHelper
import helpers.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import rx.withDefaults
import rx.withProgress

class NewMotionSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val PIR_SENSIBILITY = "pir_sensibility"
    }

    /**
     * Here we use a lazy delegated property to initialize the device given in the Bundle arguments.
     * By doing it we can just reference member variable device making sure the device is found and avoiding null-safety checks.
     * A DeviceNotFoundException will be thrown if no device (null) is found.
     */
    private val device by lazy {
        // Only the click listeners and switch handlers touch this, so a missing device throws on
        // the first tap rather than when the screen opens.
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * An instance of the view binding class for the view layout.
     */
    private var _binding: NewMotionSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the cached device info outlives this fragment and is read again
     * each time the view is created.
     */
    private val viewModel: DeviceViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = NewMotionSettingBinding.inflate(inflater, container, false)

        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(this, getString(R.string.settings_motion_title))

        //Detection zone
        binding.detectionZoneLayout.setOnClickListener {
            // The sub-screen receives the device's serial number, not the ID argument this screen
            // was opened with.
            val args = bundleOf("device_id" to device.sn)
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                )
                // Replacing destroys this view, and the back-stack entry lets back restore it.
                // That runs onViewCreated again, so the switches and labels are rebuilt from the
                // cache.
                replace(R.id.content_frame, DetectionZoneSetting510Fragment::class.java, args, DetectionZoneSetting510Fragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(DetectionZoneSetting510Fragment::class.java.simpleName)
                commit()
            }
        }

        //Motion sensitivity
        binding.motionSensitivityLayout.setOnClickListener {
            // Opened without a sensitivity_type, unlike the human sensitivity row below, which
            // passes HUMAN_SENSITIVITY.
            val args = bundleOf("device_id" to device.sn)
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                )
                replace(R.id.content_frame, SensitivitySettingFragment::class.java, args, SensitivitySettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                commit()
            }
        }

        // The saved states go on before the listeners, so loading them sends no command
        //Switch tracking
        binding.trackingSwitch.isChecked =
            viewModel.deviceInfo?.tracking?.toBoolean() ?: false

        //Switch human
        binding.humanSwitch.isChecked =
            viewModel.deviceInfo?.human?.toBoolean() ?: false

        //Switch motion
        binding.motionSwitch.isChecked =
            viewModel.deviceInfo?.motion?.toBoolean() ?: false

        //Tracking
        binding.trackingSwitch.setOnCheckedChangeListener { buttonView, _ ->
            setTrackingStatus(buttonView as SwitchCompat)
        }

        //Human detection
        binding.humanSwitch.setOnCheckedChangeListener { buttonView, _ ->
            setHumanStatus(buttonView as SwitchCompat)
        }

        //Motion detection
        binding.motionSwitch.setOnCheckedChangeListener { buttonView, _ ->
            setMotionStatus(buttonView as SwitchCompat)
        }

        //Human sensitivity
        binding.humanSensitivityLayout.setOnClickListener {
            // Same screen as the motion sensitivity row; sensitivity_type selects the human value
            // for editing.
            val args = bundleOf(
                "device_id" to device.sn,
                "sensitivity_type" to Sensitivity.HUMAN_SENSITIVITY.type
            )
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    anim.slide_right_in,
                    anim.slide_fragment_left_out,
                    anim.slide_fragment_left_in,
                    anim.slide_right_out
                )
                replace(R.id.content_frame, SensitivitySettingFragment::class.java, args, SensitivitySettingFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                commit()
            }
        }

        //Hide extra layouts
        binding.extraLayout.visibility = View.GONE
        binding.extraDivider.visibility = View.GONE
        // Made visible here, then humanShow() below hides it again when cached human detection is
        // off.
        binding.humanSensitivityLayout.visibility = View.VISIBLE


        // With motion detection off, the detection zone and motion sensitivity rows are hidden.
        // They reappear only after a successful enable.
        motionShow(viewModel.deviceInfo?.motion?.toBoolean() ?: false)
        humanShow(viewModel.deviceInfo?.human?.toBoolean() ?: false)

        // An exact match with the low or high value picks that label. Anything else, including a
        // missing value, shows medium.
        val pirSensibility = viewModel.deviceInfo?.pirSensibility
        var sensibilityString = Sensitivity.MOTION_SENSITIVITY.mediumString(context)
        if (pirSensibility == Sensitivity.MOTION_SENSITIVITY.lowValue) {
            sensibilityString = Sensitivity.MOTION_SENSITIVITY.lowString(context)
        } else if (pirSensibility == Sensitivity.MOTION_SENSITIVITY.highValue) {
            sensibilityString = Sensitivity.MOTION_SENSITIVITY.highString(context)
        }
        binding.motionSensitivityText.text = sensibilityString

        // Same mapping for the human sensitivity label: only the low and high values change it
        // from medium.
        val humanSensibility = viewModel.deviceInfo?.humanSensibility
        var humanSensibilityString = Sensitivity.HUMAN_SENSITIVITY.mediumString(context)
        if (humanSensibility == Sensitivity.HUMAN_SENSITIVITY.lowValue) {
            humanSensibilityString = Sensitivity.HUMAN_SENSITIVITY.lowString(context)
        } else if (humanSensibility == Sensitivity.HUMAN_SENSITIVITY.highValue) {
            humanSensibilityString = Sensitivity.HUMAN_SENSITIVITY.highString(context)
        }
        binding.humanSensitivityText.text = humanSensibilityString
    }

    /**
     * Shows or hides both motion-dependent rows together.
     */
    private fun motionShow(newStatus: Boolean) {
        if (newStatus) {
            binding.detectionZoneLayout.visibility = View.VISIBLE
            binding.motionSensitivityLayout.visibility = View.VISIBLE
        } else {
            binding.detectionZoneLayout.visibility = View.GONE
            binding.motionSensitivityLayout.visibility = View.GONE
        }
    }

    private fun humanShow(newStatus: Boolean) {
        if (newStatus) {
            binding.humanSensitivityLayout.visibility = View.VISIBLE
        } else {
            binding.humanSensitivityLayout.visibility = View.GONE
        }
    }

    /**
     * All three switch handlers share this shape. A marked flip is consumed without a request;
     * otherwise the checked state is sent as an int and cached only on success.
     */
    private fun setTrackingStatus(switch: SwitchCompat) {
        // Captured before the request, so the success handler caches the value that was actually
        // sent.
        val newValue = switch.isChecked.toInt()
        if (switch.text == " ") {
            switch.text = ""
        } else {
            device.p2p
                .setTracking(newValue)
                .observeOn(AndroidSchedulers.mainThread())
                .withProgress(requireContext())
                .withDefaults()
                .subscribe(
                    {
                        // Only the cache changes here, because tracking has no dependent rows to
                        // show or hide.
                        viewModel.deviceInfo?.tracking = newValue
                    },
                    { e ->
                        showError(context, e)
                        // The marker goes on before the flip, because setting isChecked calls the
                        // listener at once and it must find the marker. The cached value is left
                        // as it was.
                        switch.text = " "
                        switch.isChecked = !switch.isChecked
                    })
                .addTo(mDisposables)
        }
    }

    private fun setHumanStatus(switch: SwitchCompat) {
        val newValue = switch.isChecked.toInt()
        if (switch.text == " ") {
            switch.text = ""
        } else {
            device.p2p
                .setHumanDetection(newValue)
                .observeOn(AndroidSchedulers.mainThread())
                .withProgress(requireContext())
                .withDefaults()
                .subscribe(
                    {
                        // The human sensitivity row follows the switch only after the device has
                        // accepted the change.
                        humanShow(switch.isChecked)
                        viewModel.deviceInfo?.human = newValue
                    },
                    { e ->
                        showError(context, e)
                        switch.text = " "
                        switch.isChecked = !switch.isChecked
                    })
                .addTo(mDisposables)
        }
    }

    private fun setMotionStatus(switch: SwitchCompat) {
        val newValue = switch.isChecked.toInt()
        if (switch.text == " ") {
            switch.text = ""
        } else {
            device.p2p
                .setMotionDetection(newValue)
                .observeOn(AndroidSchedulers.mainThread())
                .withProgress(requireContext())
                .withDefaults()
                .subscribe(
                    {
                        // The detection zone and motion sensitivity rows follow the switch only
                        // after the device has accepted the change.
                        motionShow(switch.isChecked)
                        viewModel.deviceInfo?.motion = newValue
                    },
                    { e ->
                        showError(context, e)
                        switch.text = " "
                        switch.isChecked = !switch.isChecked
                    })
                .addTo(mDisposables)
        }
    }

    private fun setPIRSensibility(sensibility: Int) {

        // The highest level asks for confirmation first
        if (sensibility == 5) run {
            DialogHelper.show(
                context = requireContext(),
                message = getString(R.string.settings_motion_set_high_pir_sensitivity_tip),
                positive = getString(R.string.dialog_action_ok),
                negative = getString(R.string.dialog_action_cancel),
                positiveCallback = { _setPIRSensibility(sensibility) }
            )
        } else {
            _setPIRSensibility(sensibility)
        }
    }

    private fun _setPIRSensibility(sensibility: Int) {
        val sensibilities = listOf(0, 1, 2, 3, 4, 5)
        device.p2p
            .setPirSensibility(sensibilities[sensibility])
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .withDefaults()
            .subscribe(
                {
                },
                {
                    showError(context, it)
                })
            .addTo(mDisposables)
    }
}
