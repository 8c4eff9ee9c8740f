/*
 * Drives the motion-detection settings screen for one device, looked up by serial from the
 * fragment arguments. onViewCreated wires the click handlers and fills a three-row detection-mode
 * list, then getPIRInfo either redraws from the cached PIRInfo or fetches it over device.p2p. Each
 * change (the switch, the six sensitivity icons or the mode list) sends a request. Only when that
 * request succeeds is the cached info patched and the view redrawn through updateSensibility or
 * updateDetectionMode. Subscriptions go into mDisposables, and callbacks reach views through
 * _binding because a reply can arrive after the view is destroyed.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.HumanDetectionMode
import com.belvivik.android.store.model.PIRInfo
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.showToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.MotionSettingBinding2
import app.util.toInt
import io.reactivex.android.schedulers.AndroidSchedulers

class MotionSettingFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, so async callbacks read _binding instead.
     */
    private var _binding: MotionSettingBinding2? = null
    private val binding get() = _binding!!

    /**
     * Resolved on first use. Throws if the KEY_ID argument is missing or DeviceManager finds no
     * device with that serial.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private val adapter by lazy { TextOptionAdapter() }

    /**
     * Holds the last loaded settings on the fragment instance, not the view. After returning from
     * the detection-zone screen, getPIRInfo redraws from it without fetching again.
     */
    private var info: PIRInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = MotionSettingBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Later callbacks then see null and skip their view updates.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.settings_motion_title))

        // The switch has already flipped when the click fires, so toggle sends the new checked
        // state and reverts it on failure.
        binding.motionSwitch.setOnClickListener { v -> toggle(v as SwitchCompat) }
        binding.detectionZoneItem.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(
                    R.anim.slide_right_in, R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in, R.anim.slide_right_out
                )
                // Passes the same serial under KEY_ID and adds the transaction to the back stack,
                // so Back returns to this screen.
                replace(
                    R.id.content_frame,
                    DetectionZoneSettingFragment::class.java,
                    bundleOf(KEY_ID to device.sn),
                    DetectionZoneSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(DetectionZoneSettingFragment::class.java.simpleName)
            }
        }
        // Icons map to zero-based levels 0 to 5. Level 5 asks for confirmation first.
        binding.level1Icon.setOnClickListener { setPIRSensibility(0) }
        binding.level2Icon.setOnClickListener { setPIRSensibility(1) }
        binding.level3Icon.setOnClickListener { setPIRSensibility(2) }
        binding.level4Icon.setOnClickListener { setPIRSensibility(3) }
        binding.level5Icon.setOnClickListener { setPIRSensibility(4) }
        binding.level6Icon.setOnClickListener { setPIRSensibility(5) }
        binding.detectionModeList.layoutManager = LinearLayoutManager(context)
        binding.detectionModeList.adapter = adapter
        // The row's checked state is not changed here; it moves only after setHumanDetectionMode
        // succeeds, inside updateDetectionMode.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener

            // No need to update if user taps the same item.
            if (adapter.data.indexOfFirst { it.isChecked } == position) return@setOnItemClickListener

            setHumanDetectionMode(item.value)
        }

        // Rows are listed as value 2, 1, 0. The value goes to HumanDetectionMode.fromInt and is
        // compared with PIRInfo.detectionMode.
        adapter.setNewData(
            listOf(
                TextOption(
                    name = getString(R.string.settings_motion_human_only),
                    value = 2,
                    description = getString(R.string.settings_motion_detection_mode_human_only)
                ),
                TextOption(
                    name = getString(R.string.settings_motion_smart_alert),
                    value = 1,
                    description = getString(R.string.settings_motion_detection_mode_smart_alert)
                ),
                TextOption(
                    name = getString(R.string.settings_motion_all_motions),
                    value = 0,
                    description = getString(R.string.settings_motion_detection_mode_normal)
                )
            )
        )

        // Called after the adapter has its rows, so updateDetectionMode can find the row to check.
        getPIRInfo()
    }

    private fun toggle(view: SwitchCompat) {
        device.p2p.setPirEnabled(view.isChecked)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // Runs only after the device call succeeds. The zone row shows only when the
                // device supports zones and motion is on.
                _binding?.offView?.isVisible = !view.isChecked
                _binding?.onView?.isVisible = view.isChecked
                _binding?.detectionZoneItem?.isVisible =
                    device.isDetectionZoneSupported() && view.isChecked

                // Update motion status.
                info?.status = view.isChecked.toInt()
            }, {
                showErrorToast(context, it)
                // Puts the switch back to the state it had before the tap.
                view.isChecked = !view.isChecked
            })
            .addToComposite(mDisposables)
    }

    private fun getPIRInfo() {
        // binding is non-null here because this path runs from onViewCreated.
        if (info != null) {
            // Info already loaded, refresh UI now.
            binding.motionSwitch.isChecked = info!!.isEnabled()
            binding.offView.isVisible = !info!!.isEnabled()
            binding.onView.isVisible = info!!.isEnabled()
            binding.detectionZoneItem.visibility =
                if (device.isDetectionZoneSupported() && info!!.isEnabled()) View.VISIBLE else View.GONE

            // Turns the stored sensitivity into the icon index, using the device type.
            updateSensibility(info!!.convertSensibilityToLevel(device.type))
            updateDetectionMode(info!!.detectionMode)
            return
        }

        // Fetch P2P info.
        device.p2p.fetchPirInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({ pirInfo ->
                info = pirInfo
                _binding?.motionSwitch?.isChecked = pirInfo.isEnabled()
                _binding?.offView?.isVisible = !pirInfo.isEnabled()
                _binding?.onView?.isVisible = pirInfo.isEnabled()
                _binding?.detectionZoneItem?.isVisible =
                    device.isDetectionZoneSupported() && info!!.isEnabled()

                updateSensibility(pirInfo.convertSensibilityToLevel(device.type))
                updateDetectionMode(pirInfo.detectionMode)
            }, {
                // Without the info the screen has nothing to show, so the error's callback leaves
                // this fragment.
                context?.showP2PErrorWithHelp(device.type) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)
    }

    private fun setPIRSensibility(level: Int) {
        // Show a confirmation alert before setting the highest sensitivity level.
        if (level != 5) {
            // Levels 0 to 4 are sent without a prompt.
            _setPIRSensibility(level)
        } else {
            DialogUtils.createDialog(
                requireContext(),
                message = getString(R.string.settings_motion_set_high_pir_sensitivity_tip),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    _setPIRSensibility(level)
                }
            )
        }
    }

    private fun _setPIRSensibility(level: Int) {
        // Raw sensitivity values by device type, indexed by level. For example, level 2 sends 75
        // on Y0410 but 85 on Y0210. For other types the values fall as the level rises, from 55
        // down to 15.
        val sensitivities = when (device.type) {
            DeviceType.Y0410 -> listOf(60, 65, 75, 80, 85, 90)
            DeviceType.Y0420 -> listOf(60, 65, 75, 80, 85, 90)
            DeviceType.Y0210 -> listOf(75, 84, 85, 89, 90, 95)
            else -> listOf(55, 50, 45, 40, 25, 15)
        }

        // Shared by every device type; level 2 sends 40. The level must be 0 to 5, or the lookups
        // below throw.
        val dustThresholds = listOf(60, 50, 40, 40, 30, 30)

        device.p2p.setPirSensitivity(sensitivities[level], dustThresholds[level])
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // Caches the raw value that was sent, not the level, so the cached redraw in
                // getPIRInfo converts it back with convertSensibilityToLevel.
                info?.sensitivity = sensitivities[level]
                // run only guards against a destroyed view; updateSensibility itself reads
                // binding.
                _binding?.run { updateSensibility(level) }
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    /**
     * Selects the one icon whose index equals the level; a level outside 0 to 5 selects none. The
     * tip text appears only at levels 0 and 5.
     */
    private fun updateSensibility(level: Int) {
        listOf(
            binding.level1Icon,
            binding.level2Icon,
            binding.level3Icon,
            binding.level4Icon,
            binding.level5Icon,
            binding.level6Icon
        ).forEachIndexed { index, i ->
            i.isSelected = index == level
        }

        // A tip text
        binding.apply {
            when (level) {
                0 -> {
                    detailText.isVisible = true
                    detailText.setText(R.string.settings_motion_low_pir_sensitivity_tip)
                }
                5 -> {
                    detailText.isVisible = true
                    detailText.setText(R.string.settings_motion_high_pir_sensitivity_tip)
                }
                else -> {
                    detailText.isVisible = false
                }
            }
        }
    }

    private fun setHumanDetectionMode(value: Int) {
        // Unsupported devices get a toast and no request, and the checked row stays where it was.
        if (!device.isHumanDetectionSupported()) {
            showToast(context, getString(R.string.settings_motion_tips1))
            return
        }

        // A value that fromInt does not accept ends here silently.
        val mode = HumanDetectionMode.fromInt(value) ?: return
        device.p2p.setHumanDetectionMode(mode)
            .flatMap {
                DeviceApi.updateSettings(
                    device.sn,
                    mapOf("human_detection_only" to (mode != HumanDetectionMode.NORMAL).toString())
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                // Cache and list change only after both requests succeed.
                info?.detectionMode = value
                _binding?.run { updateDetectionMode(value) }
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    private fun updateDetectionMode(value: Int) {
        // Clearing the old check first keeps at most one row checked. If the new value matches no
        // row, no row stays checked.
        val lastChecked = adapter.data.indexOfFirst { it.isChecked }
        if (lastChecked != -1) {
            adapter.data[lastChecked].isChecked = false
            adapter.notifyItemChanged(lastChecked)
        }

        val currentChecked = adapter.data.indexOfFirst { it.value == value }
        if (currentChecked != -1) {
            adapter.data[currentChecked].isChecked = true
            adapter.notifyItemChanged(currentChecked)
        }
    }

    companion object {
        const val TAG = "MotionSettingFragment"

        /**
         * Argument key holding the device serial; the same key is passed on to the detection-zone
         * screen.
         */
        const val KEY_ID = "device_id"
    }
}
