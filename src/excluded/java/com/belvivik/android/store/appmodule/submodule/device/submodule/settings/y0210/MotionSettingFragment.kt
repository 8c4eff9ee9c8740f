/*
 * Motion (PIR) settings for one device: an enable switch, a detection zone link, six sensitivity
 * level buttons and a three-row detection mode list. Current settings are fetched once over p2p
 * into the info field, which outlives the view. A view recreated after returning from the
 * detection zone screen is therefore filled from info without another request. Each change sends a
 * p2p command and, on success, updates both info and the visible state; the detection mode is also
 * stored on the server after the device accepts it. The switch uses a single-space text marker to
 * tell loaded or reverted flips from user flips.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.DetectionZoneSettingFragment
import com.belvivik.android.store.appmodule.ui.adapter.TextOptionAdapter
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.HumanDetectionMode
import com.belvivik.android.store.model.PIRInfo
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import common.R as CommonR
import databinding.FragmentMotionSettingBinding
import dialog.DialogHelper
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import mapper.BooleanMapper
import repository.DeviceRepository
import rxutil.applyTimeout
import rxutil.checkResponse
import rxutil.withLoading

class MotionSettingFragment : BaseFragment() {

    companion object {
        const val TAG = "MotionSettingFragment"

        const val KEY_ID = "device_id"
    }

    /**
     * Lazy and shared by every handler. Its first access in onViewCreated throws
     * DeviceNotFoundException when the argument is missing or unknown.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    private val adapter: TextOptionAdapter by lazy {
        TextOptionAdapter()
    }


    /**
     * Null until the first successful fetch. Kept across view recreation, because onDestroyView
     * clears only the binding.
     */
    private var info: PIRInfo? = null


    private var _binding: FragmentMotionSettingBinding? = null
    private val binding: FragmentMotionSettingBinding get() = _binding!!


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentMotionSettingBinding.inflate(inflater, container, false)

        return binding.root


    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(R.string.settings_motion_title))

        binding.motionSwitch.setOnCheckedChangeListener { button, _ ->
            toggle(button as SwitchCompat)
        }

        // Devices without detection zone support never show this row.
        binding.detectionZone.visibility = if (device.isDetectionZoneSupported) View.VISIBLE else View.GONE

        binding.detectionZone.setOnClickListener {

            val fm = parentFragmentManager

            val ft = fm.beginTransaction()

            ft.setCustomAnimations(CommonR.anim.slide_right_in, CommonR.anim.slide_fragment_left_out, CommonR.anim.slide_fragment_left_in, CommonR.anim.slide_right_out)

            // The new screen gets the serial under the same key this screen reads its own device
            // from.
            ft.replace(R.id.content_frame, DetectionZoneSettingFragment::class.java, bundleOf(KEY_ID to device.sn), DetectionZoneSettingFragment::class.java.simpleName)

            ft.setReorderingAllowed(true)

            ft.addToBackStack(DetectionZoneSettingFragment::class.java.simpleName)

            ft.commit()
        }

        // Each button passes its own index. Positions 0 to 5 are the only values the sensitivity
        // tables below accept.
        binding.sensitivityLevel0.setOnClickListener {
            setPIRSensibility(0)
        }

        binding.sensitivityLevel1.setOnClickListener {
            setPIRSensibility(1)
        }

        binding.sensitivityLevel2.setOnClickListener {
            setPIRSensibility(2)
        }

        binding.sensitivityLevel3.setOnClickListener {
            setPIRSensibility(3)
        }

        binding.sensitivityLevel4.setOnClickListener {
            setPIRSensibility(4)
        }


        binding.sensitivityLevel5.setOnClickListener {
            setPIRSensibility(5)
        }

        binding.detectionModeList.layoutManager = LinearLayoutManager(context)

        binding.detectionModeList.adapter = adapter

        // A null item or value ends the click without a request.
        adapter.setOnItemClickListener { _, _, position ->

            setHumanDetectionMode(adapter.getItem(position)?.value ?: return@setOnItemClickListener)

        }

        // Row values 2, 1 and 0 are what setHumanDetectionMode() sends and updateDetectionMode()
        // matches against.
        adapter.setNewData(listOf(TextOption(getString(R.string.settings_motion_human_only), 2, getString(R.string.settings_motion_detection_mode_human_only)),
                TextOption(getString(R.string.settings_motion_smart_alert), 1, getString(R.string.settings_motion_detection_mode_smart_alert)),
                TextOption(getString(R.string.settings_motion_all_motions), 0, getString(R.string.settings_motion_detection_mode_normal))))

        // Called last, so the adapter already holds its rows when updateDetectionMode() looks for
        // a match.
        getPIRInfo()

    }

    /**
     * Fills the screen from info when it is present; otherwise it fetches info first. A fetch
     * failure shows a dialog whose callback goes back.
     */
    private fun getPIRInfo() {
        // A flip made by this load is marked with " " so toggle() does not send it back
        if (info != null) {
            binding.motionSwitch.run { if (isChecked != info!!.isEnabled) text = " "; isChecked = info!!.isEnabled }

            binding.disabledMask.visibility = if (info!!.isEnabled) View.GONE else View.VISIBLE

            binding.enabledContent.visibility = if (info!!.isEnabled) View.VISIBLE else View.GONE

            // A device without a type is converted as W0001.
            updateSensibility(info!!.convertSensibilityToLevel(device.type ?: DeviceType.W0001))

            updateDetectionMode(info!!.detectionMode)

            return
        }

        // Reached only while info is null, so later changes depend on the handlers keeping info in
        // step.
        device.p2p.getPirInfo().observeOn(AndroidSchedulers.mainThread()).withLoading(requireContext()).applyTimeout().subscribe({

            info = it

            _binding?.motionSwitch?.run { if (isChecked != it.isEnabled) text = " "; isChecked = it.isEnabled }

            _binding?.disabledMask?.visibility = if (it.isEnabled) View.GONE else View.VISIBLE

            _binding?.enabledContent?.visibility = if (it.isEnabled) View.VISIBLE else View.GONE

            updateSensibility(it.convertSensibilityToLevel(device.type ?: DeviceType.W0001))

            updateDetectionMode(it.detectionMode)

        }, {

            context?.showP2PErrorDialog {
                FragmentNavigator2.goBack(this@MotionSettingFragment)
            }
        }).addTo(mDisposables)

    }

    /**
     * Selects only the button whose index equals position; a position outside 0 to 5 selects none
     * and hides the tip. Only the lowest and highest levels show a warning tip.
     */
    private fun updateSensibility(position: Int) {

        listOf(binding.sensitivityLevel0, binding.sensitivityLevel1, binding.sensitivityLevel2, binding.sensitivityLevel3, binding.sensitivityLevel4, binding.sensitivityLevel5).forEachIndexed { index, it ->
            it.isSelected = index == position
        }

        when (position) {
            0 -> {
                _binding?.sensitivityTip?.visibility = View.VISIBLE

                _binding?.sensitivityTip?.setText(R.string.settings_motion_low_pir_sensitivity_tip)
            }

            5 -> {
                _binding?.sensitivityTip?.visibility = View.VISIBLE

                _binding?.sensitivityTip?.setText(R.string.settings_motion_high_pir_sensitivity_tip)
            }

            else -> {
                _binding?.sensitivityTip?.visibility = View.GONE
            }
        }

    }

    /**
     * Turns a level position into device values. The raw sensitivity depends on the type: position
     * 2 sends 85 on Y0210, 75 on Y0410 and 45 on other types, with luminance 40 for all. On other
     * types a larger position gives a smaller number, and any position outside 0 to 5 throws
     * IndexOutOfBoundsException.
     */
    private fun _setPIRSensibility(position: Int) {
        val sensibility: Int
        val sensibilityLuminance: Int

        when (device.type) {
            DeviceType.Y0410 -> {
                sensibility = listOf(60, 65, 75, 80, 85, 90)[position]
            }

            DeviceType.Y0210 -> {
                sensibility = listOf(75, 84, 85, 89, 90, 95)[position]
            }

            else -> {
                sensibility = listOf(55, 50, 45, 40, 25, 15)[position]
            }

        }

        sensibilityLuminance = listOf(60, 50, 40, 40, 30, 30)[position]

        device.p2p.setPirSensitivity(sensibility, sensibilityLuminance)

                .observeOn(AndroidSchedulers.mainThread())

                .withLoading(requireContext())

                .applyTimeout()

                .subscribe({

                    // info keeps the raw value that was sent, which getPIRInfo() turns back into a
                    // level with convertSensibilityToLevel() when the view is recreated.
                    info?.setSensitivity(sensibility)

                    // Skipped when the view is gone; info still records the change.
                    if (_binding != null) {
                        updateSensibility(position)
                    }

                }, {
                    context.showError(it)
                })
                .addTo(mDisposables)

    }

    /**
     * Level 5 is sent only after the user confirms the dialog; the other levels are sent at once.
     */
    private fun setPIRSensibility(position: Int) {
        if (position == 5) {
            DialogHelper.show(requireContext(), message = getString(R.string.settings_motion_set_high_pir_sensitivity_tip), positiveText = getString(R.string.dialog_action_ok), negativeText = getString(R.string.dialog_action_cancel), onPositive = {
                _setPIRSensibility(position)
            })
        } else {
            _setPIRSensibility(position)
        }
    }

    /**
     * A value the mode enum does not know is dropped without a request.
     */
    private fun setHumanDetectionMode(value: Int) {
        val mode = HumanDetectionMode.fromInt(value) ?: return

        // The server is updated only after the device accepts the mode. human_detection_only is
        // "true" for every mode except NORMAL.
        device.p2p.setHumanDetectionMode(mode)
                .flatMap {
                    DeviceService.updateSettings(device.sn, mapOf("human_detection_only" to (mode != HumanDetectionMode.NORMAL).toString()))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .withLoading(requireContext())
                .checkResponse()
                .applyTimeout()
                .subscribe({
                    // info and the checked row change only after both the device and the server
                    // steps succeed.
                    info?.setDetectionMode(value)
                    if (_binding != null) {
                        updateDetectionMode(value)
                    }
                }, {
                    context.showError(it)
                })
                .addTo(mDisposables)
    }

    /**
     * Clears the current check before setting the new one, so at most one row is checked. A value
     * with no matching row leaves none checked.
     */
    private fun updateDetectionMode(value: Int) {
        val oldMode = adapter.data.indexOfFirst { it.isChecked }
        if (oldMode != -1) {
            adapter.data[oldMode].isChecked = false
            adapter.notifyItemChanged(oldMode)
        }

        val newMode = adapter.data.indexOfFirst { it.value == value }
        if (newMode != -1) {
            adapter.data[newMode].isChecked = true
            adapter.notifyItemChanged(newMode)
        }
    }

    private fun toggle(view: SwitchCompat) {

        // A single space marks a switch that was flipped back after a failed request
        if (view.text == " ") {
            view.text = ""

            return
        }

        // On success the mask and the content follow the switch, and info records the new status.
        device.p2p.setPirEnabled(view.isChecked, 6)

                .observeOn(AndroidSchedulers.mainThread())

                .withLoading(requireContext())

                .applyTimeout()

                .subscribe({
                    _binding?.disabledMask?.visibility = if (view.isChecked) View.GONE else View.VISIBLE

                    _binding?.enabledContent?.visibility = if (view.isChecked) View.VISIBLE else View.GONE

                    info?.setStatus(BooleanMapper.toStatus(view.isChecked))

                }, {
                    context.showError(it)

                    // The marker is set before the flip back, so toggle() swallows the listener
                    // call that the flip causes.
                    view.text = " "
                    view.isChecked = !view.isChecked
                })
                .addTo(mDisposables)

    }

}
