/*
 * Shows a device's motion settings: tracking, human and motion switches, plus rows that open the
 * detection zone and sensitivity screens. When the view is created, switch states, row visibility
 * and sensitivity labels are read from the activity-scoped DeviceSettingViewModel cache, and only
 * then are the switch listeners attached. Each switch change sends one p2p command. On success the
 * new status is written back into the cache. On failure the switch is reverted, with its text used
 * as a one-shot marker so the revert sends nothing. The device is resolved lazily from the
 * device_id argument.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import anim.AnimRes
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import converter.asP2PStatus
import converter.toBoolean
import databinding.NewMotionSettingBinding
import dialog.DialogHelper
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.IdRes
import res.StringRes
import rxutil.defaultHandling
import rxutil.withContext

class NewMotionSettingFragment : BaseFragment() {

    private var _binding: NewMotionSettingBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the cached device info outlives this fragment's view and is
     * shared with other fragments of the same activity that use this ViewModel.
     */
    private val viewModel: DeviceSettingViewModel by activityViewModels()
    /**
     * Resolved on first use, not at creation. If the argument is absent or no device matches, that
     * first use throws DeviceNotFoundException carrying the id, or "Invalid argument" when there
     * is no id; only the click and switch handlers below touch it.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    companion object {
        const val KEY_ID = "device_id"
        const val PIR_SENSIBILITY = "pir_sensibility"

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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

        ToolbarHelper.setTitle(this, getString(StringRes.settings_motion_title))
        // Opens the detection zone screen with only the serial number under KEY_ID, on the back
        // stack so back returns here.
        binding.layoutDetectionZone.setOnClickListener {
            val args = bundleOf(KEY_ID to device.sn)
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimRes.slide_right_in, AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in, AnimRes.slide_right_out
                )
                replace<DetectionZoneSetting510Fragment>(
                    IdRes.content_frame, DetectionZoneSetting510Fragment::class.java.simpleName, args
                )
                setReorderingAllowed(true)
                addToBackStack(DetectionZoneSetting510Fragment::class.java.simpleName)
            }
        }
        // Passes no sensitivity_type, so the only thing that tells this request apart from the
        // human row below is that missing extra.
        binding.layoutMotionSensitivity.setOnClickListener {
            val args = bundleOf(KEY_ID to device.sn)
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimRes.slide_right_in, AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in, AnimRes.slide_right_out
                )
                replace<SensitivitySettingFragment>(
                    IdRes.content_frame, SensitivitySettingFragment::class.java.simpleName, args
                )
                setReorderingAllowed(true)
                addToBackStack(SensitivitySettingFragment::class.java.simpleName)
            }
        }
        // Made visible here, but humanShow further down sets the final visibility from the cached
        // human status.
        binding.layoutHumanSensitivity.setVisibility(View.VISIBLE)
        binding.layoutHumanSensitivity.setOnClickListener {
            // Same target fragment as the motion sensitivity row, told apart only by the
            // sensitivity_type extra carrying HUMAN_SENSITIVITY.type.
            val args = bundleOf(KEY_ID to device.sn, "sensitivity_type" to Sensitivity.HUMAN_SENSITIVITY.type)
            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimRes.slide_right_in, AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in, AnimRes.slide_right_out
                )
                replace<SensitivitySettingFragment>(
                    IdRes.content_frame, SensitivitySettingFragment::class.java.simpleName, args
                )
                setReorderingAllowed(true)
                addToBackStack(SensitivitySettingFragment::class.java.simpleName)
            }
        }

        // 隐藏两项设置
        binding.firstHiddenLayout.visibility = View.GONE
        binding.secondHiddenLayout.visibility = View.GONE

        //更新状态 Tracking Human Motion
        binding.switchTracking?.let { switch ->
            val savedState = viewModel.getDeviceInfo()?.tracking?.toBoolean() ?: false
            // With no cached info or no value, the switch starts off.
            switch.isChecked = savedState
        }
        binding.switchHuman?.let { switch ->
            val savedState = viewModel.getDeviceInfo()?.human?.toBoolean() ?: false
            switch.isChecked = savedState
        }
        binding.switchMotion?.let { switch ->
            val savedState = viewModel.getDeviceInfo()?.motion?.toBoolean() ?: false
            switch.isChecked = savedState
        }
        // Listeners go on after the saved states, so loading them sends no command
        binding.switchTracking.setOnCheckedChangeListener { buttonView, _ -> setTrackingStatus(buttonView as SwitchCompat) }
        binding.switchHuman.setOnCheckedChangeListener { buttonView, _ -> setHumanStatus(buttonView as SwitchCompat) }
        binding.switchMotion.setOnCheckedChangeListener { buttonView, _ -> setMotionStatus(buttonView as SwitchCompat) }
        //如果开关打开显示隐藏组件
        motionShow(viewModel.getDeviceInfo()?.motion?.toBoolean() ?: false)
        // The human sensitivity row follows the cached human status; the line above makes the
        // motion rows follow the motion status.
        humanShow(viewModel.getDeviceInfo()?.human?.toBoolean() ?: false)

        //更新主页状态 value
        when(viewModel.getDeviceInfo()?.pirSensibility) {
            // A null info or a value matching none of the three falls to the else branch and shows
            // medium, e.g. a value equal to lowValue shows the low string.
            Sensitivity.MOTION_SENSITIVITY.lowValue -> binding.tvMotionSensitivity.text = Sensitivity.MOTION_SENSITIVITY.lowString(context)
            Sensitivity.MOTION_SENSITIVITY.mediumValue -> binding.tvMotionSensitivity.text = Sensitivity.MOTION_SENSITIVITY.mediumString(context)
            Sensitivity.MOTION_SENSITIVITY.highValue -> binding.tvMotionSensitivity.text = Sensitivity.MOTION_SENSITIVITY.highString(context)
            else -> binding.tvMotionSensitivity.text =  Sensitivity.MOTION_SENSITIVITY.mediumString(context)
        }
        // Same mapping for the human value, with the same medium fallback for null or unmatched
        // values.
        when(viewModel.getDeviceInfo()?.humanSensibility) {
            Sensitivity.HUMAN_SENSITIVITY.lowValue -> binding.tvHumanSensitivity.text = Sensitivity.HUMAN_SENSITIVITY.lowString(context)
            Sensitivity.HUMAN_SENSITIVITY.mediumValue -> binding.tvHumanSensitivity.text = Sensitivity.HUMAN_SENSITIVITY.mediumString(context)
            Sensitivity.HUMAN_SENSITIVITY.highValue -> binding.tvHumanSensitivity.text = Sensitivity.HUMAN_SENSITIVITY.highString(context)
            else -> binding.tvHumanSensitivity.text =  Sensitivity.HUMAN_SENSITIVITY.mediumString(context)
        }
    }

    /**
     * Runs on every checked change, including the programmatic revert. The error handler sets the
     * text to " " before flipping the switch back; that flip re-enters here, clears the marker and
     * returns without sending.
     */
    private fun setTrackingStatus(switchView: SwitchCompat) {
        // Taken from the position the switch has just moved to.
        val statusToSet = switchView.isChecked.asP2PStatus()
        if (switchView.text == " ") {
            switchView.text = ""
            return
        }
        device.p2p.setTracking(statusToSet)
            .observeOn(AndroidSchedulers.mainThread())
            .withContext(requireContext())
            .defaultHandling()
            .subscribe({
                // The cache is updated only after the device accepts, so a later visit to this
                // screen shows the accepted state.
                viewModel.getDeviceInfo()?.tracking = statusToSet
            }) { t ->
                showError(context, t)
                // The marker must be set before the flip, because setting isChecked calls the
                // listener synchronously.
                switchView.text = " "
                switchView.isChecked = !switchView.isChecked
            }
            .addTo(mDisposables)
    }
    /**
     * Same marker scheme as setTrackingStatus; on success it also shows or hides the detection
     * zone and motion sensitivity rows.
     */
    private fun setMotionStatus(switchView: SwitchCompat) {
        val statusToSet = switchView.isChecked.asP2PStatus()
        if (switchView.text == " ") {
            switchView.text = ""
            return
        }
        device.p2p.setMotion(statusToSet)
            .observeOn(AndroidSchedulers.mainThread())
            .withContext(requireContext())
            .defaultHandling()
            .subscribe({
                motionShow(switchView.isChecked)
                viewModel.getDeviceInfo()?.motion = statusToSet
            }) { t ->
                showError(context, t)
                switchView.text = " "
                switchView.isChecked = !switchView.isChecked
            }
            .addTo(mDisposables)
    }
    /**
     * Same marker scheme; on success it also shows or hides the human sensitivity row.
     */
    private fun setHumanStatus(switchView: SwitchCompat) {
        val statusToSet = switchView.isChecked.asP2PStatus()
        if (switchView.text == " ") {
            switchView.text = ""
            return
        }
        device.p2p.setHuman(statusToSet)
            .observeOn(AndroidSchedulers.mainThread())
            .withContext(requireContext())
            .defaultHandling()
            .subscribe({
                humanShow(switchView.isChecked)
                viewModel.getDeviceInfo()?.human = statusToSet
            }) { t ->
                showError(context, t)
                switchView.text = " "
                switchView.isChecked = !switchView.isChecked
            }
            .addTo(mDisposables)
    }

    /**
     * Level 5 waits for the user to confirm in a dialog, and cancel sends nothing; other levels go
     * straight through.
     */
    private fun setPIRSensibility(progress: Int) {
        if (progress == 5) {
            DialogHelper.show(
                context = requireContext(),
                message = getString(StringRes.settings_motion_set_high_pir_sensitivity_tip),
                positiveBtnStr = getString(StringRes.dialog_action_ok),
                negativeBtnStr = getString(StringRes.dialog_action_cancel),
                positiveFunc = { _setPIRSensibility(progress) }
            )
        } else {
            _setPIRSensibility(progress)
        }
    }

    private fun _setPIRSensibility(progress: Int) {
        // Each level 0..5 maps to the same number, so progress 3 sends 3. Any other progress
        // throws IndexOutOfBoundsException before a request is made. Success changes neither the
        // view nor the cached info.
        listOf(0, 1, 2, 3, 4, 5)[progress].let { value ->
            device.p2p.setPirSensibility(value)
                .observeOn(AndroidSchedulers.mainThread())
                .withContext(requireContext())
                .defaultHandling()
                .subscribe({
                }) { t ->
                    showError(context, t)
                }
                .addTo(mDisposables)
        }
    }

    private fun humanShow(status: Boolean) {
        binding.layoutHumanSensitivity.visibility = if (status) View.VISIBLE else View.GONE
    }

    /**
     * Both rows share the motion status: visible together when it is on, gone together when it is
     * off.
     */
    private fun motionShow(status: Boolean) {
        binding.layoutDetectionZone.visibility = if (status) View.VISIBLE else View.GONE
        binding.layoutMotionSensitivity.visibility = if (status) View.VISIBLE else View.GONE
    }

}
