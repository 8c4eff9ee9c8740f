/*
 * Shows motion, human and tracking switches for the device named by the "device_id" argument, plus
 * rows that open the detection-zone and sensitivity screens for it. The switches start from the
 * saved values in the activity-shared view model, and the listeners are attached only after that.
 * Each toggle sends a p2p command and, on success, writes the flag back into the view model's
 * device info. On failure the switch is flipped back, and a single-space marker in its text makes
 * the listener call caused by that flip return without sending anything.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import databinding.NewMotionSettingBinding
import dialog.DialogHelper
import dialog.addTo
import repository.DeviceRepository
import res.IdRes
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.withHud
import rx.withDefaults
import baseres.AnimRes
import ext.toIntFlag
import ext.toBooleanFlag

/**
 * 用来设置 人 移动
 */
class NewMotionSettingFragment : BaseFragment() {

    private var _binding: NewMotionSettingBinding? = null
    /**
     * The non-null assertion throws if this is read before onCreateView or after onDestroyView,
     * including from a request callback that arrives late.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so device info written here is the same object other fragments
     * of that activity read.
     */
    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    /**
     * Resolved on first use, which is a click or a toggle, not creation. A missing argument throws
     * with "Invalid argument", and an unknown serial throws with that serial.
     */
    private val device by lazy {
        val deviceId = arguments?.getString(KEY_ID)
        deviceId?.let { DeviceRepository.getDeviceBySn(it) } ?: throw DeviceNotFoundException(deviceId ?: "Invalid argument")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        _binding = NewMotionSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    private fun _setPIRSensibility(position: Int) {
        // The list maps each position to the same number, so position 3 sends 3. Positions outside
        // 0..5 throw IndexOutOfBoundsException.
        val finalValue = listOf(0, 1, 2, 3, 4, 5)[position]
        // Nothing changes on success, and no saved value is updated. A failure only shows the
        // error.
        device.p2p.setPirSensibility(finalValue)
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext())
            .withDefaults()
            .subscribe({
                // Nothing to do on success
            }) { error ->
                showError(context, error)
            }
            .addTo(mDisposables)
    }

    /**
     * 设置PIR灵敏度
     */
    private fun setPIRSensibility(position: Int) {
        // Position 5 needs confirmation first. In this branch the request is sent only from the
        // dialog callback.
        if (position == 5) {
            DialogHelper.showDialog(
                requireContext(),
                null,
                getString(StringRes.settings_motion_set_high_pir_sensitivity_tip),
                null,
                getString(StringRes.dialog_action_ok),
                getString(StringRes.dialog_action_cancel),
                {
                    _setPIRSensibility(position)
                }
            )
        } else {
            _setPIRSensibility(position)
        }
    }

    private fun motionShow(isShow: Boolean) {
        // Both rows depend on motion detection, so turning it off hides both.
        binding.detectionZoneLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.pirSensitivityLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun setMotionStatus(switcher: SwitchCompat) {
        // The flag is taken from the state the switch has just moved to.
        val changed = switcher.isChecked.toIntFlag()
        // Marker check: the error branch below sets the text to " " and then flips the switch,
        // which calls this listener again. That call clears the marker and stops, so the revert
        // sends no request. For example, turning the switch on and then failing leaves it off,
        // with no "off" command sent.
        if (switcher.text == " ") {
            switcher.text = "" // Make the second click can trigger
            return
        }
        device.p2p.setMotionDetection(changed)
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext())
            .withDefaults()
            .subscribe({
                // This reads the switch when the reply arrives, not the value that was sent.
                motionShow(switcher.isChecked)
                // Skipped when the view model has no device info, in which case reopening the
                // screen shows the older value.
                viewModel.getDeviceInfo()?.motion = changed
            }) { error ->
                showError(context, error)
                switcher.text = " " // Make the second click can trigger
                switcher.isChecked = !switcher.isChecked
            }
            .addTo(mDisposables)
    }


    private fun humanShow(isShow: Boolean) {
        binding.humanSensitivityLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Same marker-and-revert pattern as setMotionStatus, for human detection and its sensitivity
     * row.
     */
    private fun setHumanStatus(switcher: SwitchCompat) {
        val changed = switcher.isChecked.toIntFlag()
        if (switcher.text == " ") {
            switcher.text = "" // Make the second click can trigger
            return
        }
        device.p2p.setHumanDetection(changed)
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext())
            .withDefaults()
            .subscribe({
                humanShow(switcher.isChecked)
                viewModel.getDeviceInfo()?.human = changed
            }) { error ->
                showError(context, error)
                switcher.text = " " // Make the second click can trigger
                switcher.isChecked = !switcher.isChecked
            }
            .addTo(mDisposables)
    }

    /**
     * Same pattern as the other switches, but tracking has no dependent row to show or hide.
     */
    private fun setTrackingStatus(switcher: SwitchCompat) {
        val changed = switcher.isChecked.toIntFlag()
        if (switcher.text == " ") {
            switcher.text = "" // Make the second click can trigger
            return
        }
        device.p2p.setTracking(changed)
            .observeOn(AndroidSchedulers.mainThread())
            .withHud(requireContext())
            .withDefaults()
            .subscribe({
                viewModel.getDeviceInfo()?.tracking = changed
            }) { error ->
                showError(context, error)
                switcher.text = " " // Make the second click can trigger
                switcher.isChecked = !switcher.isChecked
            }
            .addTo(mDisposables)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TitleUtils.setTitle(this, getString(StringRes.settings_motion_title))

        binding.detectionZoneLayout.setOnClickListener {
            // The serial is forwarded under the same key, so the next screen can resolve the
            // device the same way.
            val args = bundleOf(KEY_ID to device.sn)
            // Added to the back stack, so Back returns to this screen.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimRes.slide_right_in,
                    AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in,
                    AnimRes.slide_right_out,
                )
                .replace(
                    IdRes.content_frame,
                    DetectionZoneSetting510Fragment::class.java,
                    args,
                    DetectionZoneSetting510Fragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(DetectionZoneSetting510Fragment::class.java.simpleName)
                .commit()
        }

        //跳 pir
        binding.pirSensitivityLayout.setOnClickListener {
            // No "sensitivity_type" is passed here, unlike the human row below.
            val args = bundleOf(KEY_ID to device.sn)
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimRes.slide_right_in,
                    AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in,
                    AnimRes.slide_right_out,
                )
                .replace(
                    IdRes.content_frame,
                    SensitivitySettingFragment::class.java,
                    args,
                    SensitivitySettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }

        // This value is overridden by humanShow further down, which sets the row from the saved
        // human flag.
        binding.humanSensitivityLayout.visibility = View.VISIBLE
        binding.humanSensitivityLayout.setOnClickListener {
            // The same sensitivity screen opens here, with the human type added to tell it which
            // setting to edit.
            val args = bundleOf(
                KEY_ID to device.sn,
                "sensitivity_type" to Sensitivity.HUMAN_SENSITIVITY.type ,
            )
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimRes.slide_right_in,
                    AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in,
                    AnimRes.slide_right_out,
                )
                .replace(
                    IdRes.content_frame,
                    SensitivitySettingFragment::class.java,
                    args,
                    SensitivitySettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }


        //set status
        // The saved states go on before the listeners, so loading them sends no command
        binding.trackingSwitch.isChecked = (viewModel.getDeviceInfo()?.tracking?.toBooleanFlag()) ?: false
        binding.humanSwitch.isChecked = (viewModel.getDeviceInfo()?.human?.toBooleanFlag()) ?: false
        binding.motionSwitch.isChecked = (viewModel.getDeviceInfo()?.motion?.toBooleanFlag()) ?: false
        // The isChecked parameter is not used, because each method reads the switch itself. The
        // cast holds because these listeners are set only on SwitchCompat views.
        binding.trackingSwitch.setOnCheckedChangeListener { button, isChecked -> setTrackingStatus(button as SwitchCompat) }
        binding.humanSwitch.setOnCheckedChangeListener { button, isChecked -> setHumanStatus(button as SwitchCompat) }
        binding.motionSwitch.setOnCheckedChangeListener { button, isChecked -> setMotionStatus(button as SwitchCompat) }
        // clear
        binding.hiddenOptionRow.visibility = android.view.View.GONE
        binding.hiddenOptionLine.visibility = android.view.View.GONE

        // With no device info both flags default to false, so the dependent rows start hidden.
        motionShow((viewModel.getDeviceInfo()?.motion?.toBooleanFlag()) ?: false)
        humanShow((viewModel.getDeviceInfo()?.human?.toBooleanFlag()) ?: false)


        // Unknown values show the medium label. A null value, as when device info is missing, also
        // shows the medium label.
        binding.pirSensitivityText.text = when (viewModel.getDeviceInfo()?.pirSensibility){
            Sensitivity.MOTION_SENSITIVITY.lowValue -> {Sensitivity.MOTION_SENSITIVITY.lowString(context)}
            Sensitivity.MOTION_SENSITIVITY.mediumValue -> {Sensitivity.MOTION_SENSITIVITY.mediumString(context)}
            Sensitivity.MOTION_SENSITIVITY.highValue -> {Sensitivity.MOTION_SENSITIVITY.highString(context)}
            else -> {Sensitivity.MOTION_SENSITIVITY.mediumString(context)}
        }

        // Same mapping as for PIR, using the human sensitivity's own values and labels.
        binding.humanSensitivityText.text = when (viewModel.getDeviceInfo()?.humanSensibility){
            Sensitivity.HUMAN_SENSITIVITY.lowValue -> {Sensitivity.HUMAN_SENSITIVITY.lowString(context)}
            Sensitivity.HUMAN_SENSITIVITY.mediumValue -> {Sensitivity.HUMAN_SENSITIVITY.mediumString(context)}
            Sensitivity.HUMAN_SENSITIVITY.highValue -> {Sensitivity.HUMAN_SENSITIVITY.highString(context)}
            else -> {Sensitivity.HUMAN_SENSITIVITY.mediumString(context)}
        }


    }

    companion object {
        /**
         * Read when resolving the device and reused as the argument key for the screens opened
         * from here.
         */
        const val KEY_ID = "device_id"
        const val PIR_SENSIBILITY = "pir_sensibility"
    }
}
