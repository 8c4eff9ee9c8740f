/*
 * Shows and edits a device's motion-detection settings: an on/off switch, a six-step sensitivity
 * scale, a list of detection modes and, where supported, a link to the detection-zone screen.
 * onViewCreated wires the controls and then calls getPIRInfo, which loads a PIRInfo over the
 * device's p2p channel and keeps it in info, so later views reuse that copy. Each control sends
 * its change over p2p, and on success writes the new value into info and redraws only the part it
 * affects. Switch changes made by code are marked with the text " " so that toggle ignores them
 * and does not send them back to the device.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import androidx.recyclerview.widget.LinearLayoutManager
import anim.AnimRes
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.adapter.TextOptionAdapter
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.HumanDetectionMode
import com.belvivik.android.store.model.PIRInfo
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showToast
import databinding.FragmentMotionSettingBinding
import dialog.DialogHelper
import dialog.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import mapper.toTriStatus
import repository.DeviceRepository
import res.IdRes
import res.StringRes
import rx.enqueueSafe
import rx.withErrorDialog
import rx.withLoading

class MotionSettingFragment : BaseFragment() {

    companion object {

        const val TAG = "MotionSettingFragment"

        /**
         * Argument key holding the device serial. The same key passes the serial on to
         * DetectionZoneSettingFragment.
         */
        const val KEY_ID = "device_id"
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Async callbacks read it through
     * _binding? because the view may be gone by the time they finish.
     */
    private var _binding: FragmentMotionSettingBinding? = null

    private val binding get() = _binding!!

    /**
     * Resolved on first access. It throws DeviceNotFoundException if the argument is absent or the
     * repository finds no device for it, so every later use can assume a value.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.get(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Cached settings, held by the fragment rather than the view. The success callbacks of toggle,
     * setHumanDetectionMode and _setPIRSensibility update it, so a rebuilt view, for example after
     * returning from the zone screen, shows the latest values without a new load.
     */
    private var info: PIRInfo? = null

    private val adapter by lazy { TextOptionAdapter() }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, group, bundle)
        _binding = FragmentMotionSettingBinding.inflate(inflater, group, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // set title
        TitleUtils.setTitle(this, getString(StringRes.settings_motion_title))

        // switch
        binding.motionSwitch.setOnCheckedChangeListener { btn, isChecked ->
            toggle(btn as SwitchCompat)
        }

        // detection zone
        // IF DeviceType support DetectionZone
        binding.zoneEntry.apply {
            // Hidden rather than disabled when the device does not support zones, so users of such
            // devices cannot reach the click listener below.
            visibility = if (device.isDetectionZoneSupported()) View.VISIBLE else View.GONE
            setOnClickListener {
                // Replaces the content frame with the zone screen and adds it to the back stack,
                // so Back returns here and this fragment's view is rebuilt.
                parentFragmentManager.commit {
                    setCustomAnimations(
                        AnimRes.slide_right_in,
                        AnimRes.slide_fragment_left_out,
                        AnimRes.slide_fragment_left_in,
                        AnimRes.slide_right_out
                    )
                    replace<DetectionZoneSettingFragment>(
                        IdRes.content_frame,
                        tag = DetectionZoneSettingFragment::class.java.simpleName,
                        args = bundleOf(Pair(KEY_ID, device.sn))
                    )
                    setReorderingAllowed(true)
                    addToBackStack(DetectionZoneSettingFragment::class.java.simpleName)
                }
            }
        }

        // level scale
        binding.apply {
            // Icons 0 to 5 map directly to the level index used by _setPIRSensibility and
            // updateSensibility.
            levelIcon0.setOnClickListener {
                setPIRSensibility(0)
            }
            levelIcon1.setOnClickListener {
                setPIRSensibility(1)
            }
            levelIcon2.setOnClickListener {
                setPIRSensibility(2)
            }
            levelIcon3.setOnClickListener {
                setPIRSensibility(3)
            }
            levelIcon4.setOnClickListener {
                setPIRSensibility(4)
            }
            levelIcon5.setOnClickListener {
                setPIRSensibility(5)
            }
        }

        // Detection mode
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MotionSettingFragment.context)
            adapter = this@MotionSettingFragment.adapter
        }
        adapter.apply {
            // Sends the item's value, not its position, so reordering the list below does not
            // change which mode is chosen.
            setOnItemClickListener { _, _, position ->
                adapter.getItem(position)?.let {
                    setHumanDetectionMode(it.value)
                }
            }

            // Values 2, 1 and 0 are the mode codes that updateDetectionMode compares against
            // PIRInfo.detectionMode.
            setNewData(
                listOf(
                    TextOption(getString(StringRes.settings_motion_human_only),
                        2,
                        getString(StringRes.settings_motion_detection_mode_human_only)),
                    TextOption(getString(StringRes.settings_motion_smart_alert),
                        1,
                        getString(StringRes.settings_motion_detection_mode_smart_alert)),
                    TextOption(getString(StringRes.settings_motion_all_motions),
                        0,
                        getString(StringRes.settings_motion_detection_mode_normal))
                )
            )
        }

        // refresh info
        getPIRInfo()
    }

    private fun toggle(switch: SwitchCompat) {
        // A " " text means a load or a revert made this change in code. Clearing the marker and
        // returning keeps that change from being sent to the device.
        if (switch.text == " ") {
            switch.text = ""
            return
        }
        device.p2p.setPirEnabled(switch.isChecked)
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .enqueueSafe()
            .subscribe({
                // The two layouts are mutually exclusive: off shows offLayout and on shows
                // onLayout.
                _binding?.offLayout?.visibility = if (switch.isChecked) View.GONE else View.VISIBLE
                _binding?.onLayout?.visibility = if (switch.isChecked) View.VISIBLE else View.GONE
                info?.status = switch.isChecked.toTriStatus()
            }, {
                showError(context, it)
                // Reverting the switch fires the listener again, so the marker is set first to
                // make toggle skip that callback.
                switch.text = " "
                switch.isChecked = !switch.isChecked
            }).addToComposite(mDisposables)
    }

    private fun getPIRInfo() {
        // A flip made by this load is marked with " " so toggle() does not send it back
        info?.let {
            // The marker is set only when the state really changes. Setting isChecked to its
            // current value fires no listener, and a leftover marker would swallow the user's next
            // tap.
            binding.motionSwitch.run { if (isChecked != it.isEnabled) text = " "; isChecked = it.isEnabled }
            binding.offLayout.visibility =
                if (info?.isEnabled == true) View.GONE else View.VISIBLE
            binding.onLayout.visibility = if (info?.isEnabled == true) View.VISIBLE else View.GONE
            // A device with no type is treated as W0001 when the stored sensitivity is converted
            // to a level from 0 to 5.
            val level = it.convertSensibilityToLevel(device.type ?: DeviceType.W0001)
            updateSensibility(level)
            updateDetectionMode(it.detectionMode)
        } ?: run {
            // Runs only when nothing is cached yet, that is, the first time this fragment instance
            // builds its view.
            device.p2p.pirInfo
                .observeOn(AndroidSchedulers.mainThread())
                .withLoading(requireContext())
                .enqueueSafe()
                .subscribe({
                    info = it
                    _binding?.motionSwitch?.run { if (isChecked != it.isEnabled) text = " "; isChecked = it.isEnabled }
                    _binding?.offLayout?.visibility =
                        if (it.isEnabled) View.GONE else View.VISIBLE
                    _binding?.onLayout?.visibility = if (it.isEnabled) View.VISIBLE else View.GONE
                    val level = it.convertSensibilityToLevel(device.type ?: DeviceType.W0001)
                    updateSensibility(level)
                    updateDetectionMode(it.detectionMode)
                }, {
                    // a failed load is not reported
                    context
                }).addToComposite(mDisposables)
        }
    }

    private fun updateDetectionMode(mode: Int) {
        // First clears whichever row is checked, then checks the row whose value equals mode. If
        // no row matches, for example mode 3, the list ends with no row checked.
        var removed = adapter.data.indexOfFirst { it.isChecked }
        if (removed != -1) {
            adapter.data[removed].isChecked = false
            adapter.notifyItemChanged(removed)
        }

        removed = adapter.data.indexOfFirst { it.value == mode }
        if (removed != -1) {
            adapter.data[removed].isChecked = true
            adapter.notifyItemChanged(removed)
        }
    }

    private fun updateSensibility(level: Int) {
        // Selects only the icon whose index equals level. A level outside 0 to 5 selects none.
        listOf(
            binding.levelIcon0,
            binding.levelIcon1,
            binding.levelIcon2,
            binding.levelIcon3,
            binding.levelIcon4,
            binding.levelIcon5
        ).forEachIndexed { index, view ->
            view.isSelected = index == level
        }

        // Only the two ends of the scale show a warning tip. Levels 1 to 4 hide it.
        when (level) {
            0 -> {
                binding.tipText.apply {
                    visibility = View.VISIBLE
                    setText(StringRes.settings_motion_low_pir_sensitivity_tip)
                }
            }

            5 -> {
                binding.tipText.apply {
                    visibility = View.VISIBLE
                    setText(StringRes.settings_motion_high_pir_sensitivity_tip)
                }
            }

            else -> {
                binding.tipText.visibility = View.GONE
            }
        }
    }

    private fun setHumanDetectionMode(mode: Int) {
        // An unsupported device gets a toast and no request, and the checked row stays as it was.
        if (!device.isHumanDetectionSupported()) {
            showToast(context, getString(StringRes.settings_motion_tips1))
            return
        }
        HumanDetectionMode.fromInt(mode)?.let {
            // Sets the mode over p2p first and records it on the server only after that succeeds.
            // The server flag is "true" for every mode except NORMAL, so smart alert (1) and human
            // only (2) both send "true".
            device.p2p.setHumanDetection(it)
                .flatMap { _ ->
                    DeviceService.updateSettings(
                        device.sn,
                        mapOf(
                            Pair(
                                "human_detection_only",
                                (it != HumanDetectionMode.NORMAL ).toString()
                            )
                        )
                    )
                }.observeOn(AndroidSchedulers.mainThread())
                .withLoading(requireContext()).withErrorDialog().enqueueSafe()
                .subscribe({
                    info?.detectionMode = mode
                    // Redraws only if the view still exists. info is updated either way.
                    _binding?.let { updateDetectionMode(mode) }
                }, {
                    showError(context, it)
                }).addToComposite(mDisposables)
        }

    }

    private fun setPIRSensibility(level: Int) {
        // The highest level needs confirmation, and cancelling the dialog sends nothing.
        if (level == 5) {
            DialogHelper.showConfirmDialog(
                requireContext(),
                message = getString(StringRes.settings_motion_set_high_pir_sensitivity_tip),
                positiveLabel = getString(StringRes.dialog_action_ok),
                negativeLabel = getString(StringRes.dialog_action_cancel),
                onPositive = {
                    _setPIRSensibility(level)
                }
            )
        } else {
            _setPIRSensibility(level)
        }
    }

    private fun _setPIRSensibility(level: Int) {
        // Maps a level from 0 to 5 to a model-specific sensitivity value. For example, level 2
        // gives 85 on Y0210, 75 on Y0410 and 45 on other models. On other models the value falls
        // as the level rises.
        val sensitivity = when (device.type) {
            DeviceType.Y0210 -> listOf(60, 70, 85, 90, 95, 100)[level]
            DeviceType.Y0410 -> listOf(60, 65, 75, 80, 85, 90)[level]
            else -> listOf(55, 50, 45, 40, 25, 15)[level]
        }
        device.p2p.setPirSensitivity(sensitivity)
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .enqueueSafe()
            .subscribe({
                // Caches the raw sensitivity, which getPIRInfo converts back to a level if the
                // view is rebuilt.
                info?.sensitivity = sensitivity
                _binding?.let { updateSensibility(level) }
            }, {
                showError(context, it)
            }).addToComposite(mDisposables)
    }
}
