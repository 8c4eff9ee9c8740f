/*
 * Motion settings screen for one device. Three switches send human detection, motion detection and
 * tracking commands over the device's p2p link, and three rows open the detection zone and
 * sensitivity sub-screens. Switch states and sensitivity labels are read from deviceInfo in the
 * activity-scoped DeviceSettingsViewModel, and each successful command writes its new value back
 * there so other screens in the activity see it. A failed command flips its switch back and marks
 * it with single-space text, so the listener that the flip triggers sends nothing. The motion and
 * human switches also decide which of their dependent rows are visible.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import common.R as CommonR
import databinding.NewMotionSettingBinding
import disposables.addTo
import ext.toBoolean
import ext.toInt
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import rx.applyDefaults
import rx.attachContext

class NewMotionSettingFragment : BaseFragment() {

    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    /**
     * Resolved on first access, which happens in a click listener or a switch handler rather than
     * when the view is created. An unknown or missing id throws DeviceNotFoundException at that
     * point, carrying the id, or "Invalid argument" when there is no id.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    private var _binding: NewMotionSettingBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    companion object {
        /**
         * Sub-screens opened from here receive the device sn under this key.
         */
        const val KEY_ID = "device_id"
        const val PIR_SENSIBILITY = "pir_sensibility"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = NewMotionSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(R.string.settings_motion_title))

        // Each row replaces content_frame in the parent fragment manager and goes on the back
        // stack under the target's simple class name, so Back returns to this screen.
        binding.detectionZoneLayout.setOnClickListener {
            val args = Bundle().apply {
                putString(KEY_ID, device.sn)
            }

            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(R.id.content_frame,
                    DetectionZoneSetting510Fragment::class.java, args, DetectionZoneSetting510Fragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(DetectionZoneSetting510Fragment::class.java.simpleName)
                .commit()
        }

        // Passes no sensitivity_type, while the human row below passes HUMAN_SENSITIVITY.type to
        // the same SensitivitySettingFragment.
        binding.motionSensitivityLayout.setOnClickListener {
            val args = Bundle().apply {
                putString(KEY_ID, device.sn)
            }

            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(R.id.content_frame,
                    SensitivitySettingFragment::class.java, args, SensitivitySettingFragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }

        // humanShow further down sets the final visibility of this row from the saved human state.
        binding.humanSensitivityLayout.visibility = View.VISIBLE
        binding.humanSensitivityLayout.setOnClickListener {
            val args = bundleOf(
                KEY_ID to device.sn,
                "sensitivity_type" to Sensitivity.HUMAN_SENSITIVITY.type
            )

            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                .replace(R.id.content_frame,
                    SensitivitySettingFragment::class.java, args, SensitivitySettingFragment::class.java.simpleName)
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }

        // The saved states go on before the listeners, so loading them sends no command
        binding.trackingSwitch.isChecked = viewModel.deviceInfo?.tracking?.toBoolean() ?: false
        binding.humanSwitch.isChecked = viewModel.deviceInfo?.human?.toBoolean() ?: false
        binding.motionSwitch.isChecked = viewModel.deviceInfo?.motion?.toBoolean() ?: false

        // listeners
        binding.trackingSwitch.setOnCheckedChangeListener { button, _ ->
            val switchCompat = button as SwitchCompat
            // The listener fires on every change, including the programmatic rollback in the
            // failure handler, and the set methods rely on this.
            setTrackingStatus(switchCompat)
        }

        binding.humanSwitch.setOnCheckedChangeListener { button, _ ->
            val switchCompat = button as SwitchCompat
            setHumanStatus(switchCompat)
        }

        binding.motionSwitch.setOnCheckedChangeListener { button, _ ->
            val switchCompat = button as SwitchCompat
            setMotionStatus(switchCompat)
        }

        // With no deviceInfo both states count as false, so the dependent rows start hidden.
        motionShow(viewModel.deviceInfo?.motion?.toBoolean() ?: false)
        humanShow(viewModel.deviceInfo?.human?.toBoolean() ?: false)

        // Any value other than the three known ones, including null, is shown as the medium label.
        when (viewModel.deviceInfo?.pirSensibility) {
            Sensitivity.MOTION_SENSITIVITY.lowValue -> binding.motionSensitivityValue.text = Sensitivity.MOTION_SENSITIVITY.lowString(context)
            Sensitivity.MOTION_SENSITIVITY.mediumValue -> binding.motionSensitivityValue.text = Sensitivity.MOTION_SENSITIVITY.mediumString(context)
            Sensitivity.MOTION_SENSITIVITY.highValue -> binding.motionSensitivityValue.text = Sensitivity.MOTION_SENSITIVITY.highString(context)
            else -> binding.motionSensitivityValue.text = Sensitivity.MOTION_SENSITIVITY.mediumString(context)
        }

        // Uses the same fallback as the motion label: an unknown or null value reads as medium.
        when (viewModel.deviceInfo?.humanSensibility) {
            Sensitivity.HUMAN_SENSITIVITY.lowValue -> binding.humanSensitivityValue.text = Sensitivity.HUMAN_SENSITIVITY.lowString(context)
            Sensitivity.HUMAN_SENSITIVITY.mediumValue -> binding.humanSensitivityValue.text = Sensitivity.HUMAN_SENSITIVITY.mediumString(context)
            Sensitivity.HUMAN_SENSITIVITY.highValue -> binding.humanSensitivityValue.text = Sensitivity.HUMAN_SENSITIVITY.highString(context)
            else -> binding.humanSensitivityValue.text = Sensitivity.HUMAN_SENSITIVITY.mediumString(context)
        }
    }

    /**
     * The tracking row, its description and the human sensitivity row appear and disappear
     * together.
     */
    private fun humanShow(b: Boolean) {
        binding.trackingLayout.visibility = if (b) View.VISIBLE else View.GONE
        binding.trackingDescription.visibility = if (b) View.VISIBLE else View.GONE
        binding.humanSensitivityLayout.visibility = if (b) View.VISIBLE else View.GONE
    }

    private fun motionShow(b: Boolean) {
        binding.detectionZoneLayout.visibility = if (b) View.VISIBLE else View.GONE
        binding.motionSensitivityLayout.visibility = if (b) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Example: the user turns the switch on and the command fails. The error handler sets the text
     * to " " and unchecks the switch. That uncheck calls this method again, which finds the
     * marker, clears it and returns without sending a command. The value computed on the first
     * line is unused in that pass.
     */
    private fun setHumanStatus(switchCompat: SwitchCompat) {
        val value = switchCompat.isChecked.toInt()
        if (switchCompat.text == " ") {
            switchCompat.text = ""
            return
        }
        device.p2p.setHumanDetection(value)
            .observeOn(AndroidSchedulers.mainThread())
            .attachContext(requireContext())
            .applyDefaults()
            .subscribe({
                // Visibility follows the switch's state when the result arrives, and the view
                // model keeps the value that was sent.
                humanShow(switchCompat.isChecked)
                viewModel.deviceInfo?.human = value
            }, { t ->
                showError(context, t)
                // The marker has to be set before the flip, because setting isChecked calls the
                // listener straight away and the listener checks the text.
                switchCompat.text = " "
                switchCompat.isChecked = !switchCompat.isChecked
            })
            .addTo(mDisposables)
    }

    /**
     * Same rollback protocol as setHumanStatus, applied to motion detection and its dependent
     * rows.
     */
    private fun setMotionStatus(switchCompat: SwitchCompat) {
        val value = switchCompat.isChecked.toInt()
        if (switchCompat.text == " ") {
            switchCompat.text = ""
            return
        }
        device.p2p.setMotionDetection(value)
            .observeOn(AndroidSchedulers.mainThread())
            .attachContext(requireContext())
            .applyDefaults()
            .subscribe({
                motionShow(switchCompat.isChecked)
                viewModel.deviceInfo?.motion = value
            }, { t ->
                showError(context, t)
                switchCompat.text = " "
                switchCompat.isChecked = !switchCompat.isChecked
            })
            .addTo(mDisposables)
    }

    /**
     * Tracking has no dependent rows, so a success only updates the view model. A failure rolls
     * back the same way as the other two switches.
     */
    private fun setTrackingStatus(switchCompat: SwitchCompat) {
        val value = switchCompat.isChecked.toInt()
        if (switchCompat.text == " ") {
            switchCompat.text = ""
            return
        }
        device.p2p.setTracking(value)
            .observeOn(AndroidSchedulers.mainThread())
            .attachContext(requireContext())
            .applyDefaults()
            .subscribe({
                viewModel.deviceInfo?.tracking = value
            }, { t ->
                showError(context, t)
                switchCompat.text = " "
                switchCompat.isChecked = !switchCompat.isChecked
            })
            .addTo(mDisposables)
    }
}
