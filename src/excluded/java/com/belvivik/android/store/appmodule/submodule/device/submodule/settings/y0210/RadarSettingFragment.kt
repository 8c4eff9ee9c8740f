/*
 * Shows and edits a device's radar settings over its p2p connection. When the view is created it
 * fetches the radar info, mirrors the enabled flag into a switch and two containers, and
 * highlights one of six sensitivity buttons. Switch changes and button taps send set requests.
 * Each request's results arrive on the main thread, and its subscription is added to mDisposables.
 * A switch text of " " marks that the next checked-change was made by code, so toggle skips
 * sending it to the device.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.RadarInfo
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.ToolbarHelper
import pd.FragmentRadarSettingBinding
import fd.StringRes
import fe.DialogHelper
import fe.addTo
import fe.FragmentNavigator2
import io.reactivex.android.schedulers.AndroidSchedulers
import qd.attachContext
import qd.withDefaults
import wd.DeviceRepository

class RadarSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val TAG = "MotionSettingFragment"
    }

    private var _binding: FragmentRadarSettingBinding? = null
    private val binding get() = _binding!!

    /**
     * Resolved on first use, which is in getRadarInfo. If the argument is missing or the lookup
     * returns null, it throws DeviceNotFoundException carrying the id or "Invalid argument".
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) } ?: throw DeviceNotFoundException(
            arguments?.getString(
                KEY_ID
            ) ?: "Invalid argument"
        )
    }

    /**
     * Stays null until getRadarInfo succeeds, so a sensitivity change made before then updates
     * nothing here.
     */
    private var info: RadarInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedViewState: Bundle?): View {
        super.onCreateView(inflater, container, savedViewState)

        _binding = FragmentRadarSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Requests may complete after this point, which is why their callbacks check _binding
        // before touching views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        ToolbarHelper.setToolbarTitle(this, getString(StringRes.radar_setting_title))

        // Fires for user taps and for programmatic isChecked changes alike; toggle tells them
        // apart by the " " text marker.
        binding.radarSwitch.setOnCheckedChangeListener { view, _ ->
            toggle(view as SwitchCompat)
        }

        binding.sensitivityLevel0.setOnClickListener { setPIRSensibility(0) }
        binding.sensitivityLevel1.setOnClickListener { setPIRSensibility(1) }
        binding.sensitivityLevel2.setOnClickListener { setPIRSensibility(2) }
        binding.sensitivityLevel3.setOnClickListener { setPIRSensibility(3) }
        binding.sensitivityLevel4.setOnClickListener { setPIRSensibility(4) }
        binding.sensitivityLevel5.setOnClickListener { setPIRSensibility(5) }

        getRadarInfo()
    }

    private fun setPIRSensibility(level: Int) {
        // The top level is applied only after the user confirms; cancelling leaves the current
        // selection unchanged.
        if (level == 5) {
            DialogHelper.showDialog(
                requireContext(),
                message = getString(StringRes.settings_motion_set_high_pir_sensitivity_tip),
                positive = getString(StringRes.dialog_action_ok),
                negative = getString(StringRes.dialog_action_cancel),
                onPositiveTap = {
                    applyPirSensibility(level)
                },
            )
        } else {
            applyPirSensibility(level)
        }
    }

    private fun applyPirSensibility(level: Int) {
        // Maps a button index to the value sent to the device, for example level 3 becomes 80 and
        // level 5 becomes 90.
        val value = when (device.type) {
            DeviceType.Y0210 -> listOf(20, 40, 60, 80, 85, 90)[level]
            else -> listOf(20, 40, 60, 80, 85, 90)[level]
        }

        val disposable = device.p2p.setRadarSensitivity(value)
            .observeOn(AndroidSchedulers.mainThread())
            .attachContext(requireContext())
            .withDefaults()
            .subscribe(
                {
                    info?.sense = value
                    // updateSensibility reads binding, which throws once the view is destroyed, so
                    // the highlight is skipped in that case.
                    if (_binding != null) {
                        updateSensibility(level)
                    }
                },
                {
                    context.showError(it)
                }
            )
        disposable.addTo(mDisposables)
    }

    private fun getRadarInfo() {
        val disposable = device.p2p.getRadarInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .attachContext(requireContext())
            .withDefaults()
            .subscribe(
                {
                    info = it
                    // The marker is set only when isChecked will actually change. Only then does
                    // the listener fire and consume the marker, so no setRadarEnabled request is
                    // echoed back. If the marker were set without a change, it would linger and
                    // swallow the user's next toggle.
                    _binding?.radarSwitch?.run { if (isChecked != it.isEnabled) text = " "; isChecked = it.isEnabled }
                    _binding?.disabledContainer?.visibility = if (it.isEnabled) View.GONE else View.VISIBLE
                    _binding?.enabledContainer?.visibility = if (it.isEnabled) View.VISIBLE else View.GONE
                    val index = it.convertSensibilityToLevel()
                    updateSensibility(index)
                },
                {
                    // If the info cannot be read, the screen shows an error dialog whose callback
                    // navigates back.
                    context?.showP2PErrorDialog() {
                        FragmentNavigator2.navigateBack(this)
                    }
                }
            )
        disposable.addTo(mDisposables)
    }

    private fun toggle(view: SwitchCompat) {
        // Consumes the marker and resets it, so a programmatic change sends no request.
        if (view.text == " ") {
            view.text = ""
            return
        }

        val disposable = device.p2p.setRadarEnabled(view.isChecked)
            .observeOn(AndroidSchedulers.mainThread())
            .attachContext(requireContext())
            .withDefaults()
            .subscribe(
                {
                    // The containers follow the switch state at the moment the request succeeds.
                    _binding?.disabledContainer?.visibility = if (view.isChecked) View.GONE else View.VISIBLE
                    _binding?.enabledContainer?.visibility = if (view.isChecked) View.VISIBLE else View.GONE
                },
                {
                    context.showError(it)
                    // Reverts the switch after a failure. For example, the user turns it on and
                    // the request fails: the text becomes " ", isChecked becomes false, and toggle
                    // then clears the marker without sending a second request.
                    view.text = " "
                    view.isChecked = !view.isChecked
                }
            )
        disposable.addTo(mDisposables)
    }

    private fun updateSensibility(level: Int) {
        val levels = listOf(
            binding.sensitivityLevel0,
            binding.sensitivityLevel1,
            binding.sensitivityLevel2,
            binding.sensitivityLevel3,
            binding.sensitivityLevel4,
            binding.sensitivityLevel5
        )

        // Exactly one button is selected for a level from 0 to 5.
        levels.forEachIndexed { index, view ->
            view.isSelected = index == level
        }

        // The tip is shown only at the two extremes, with low or high wording; levels 1 to 4 hide
        // it.
        when (level) {
            5 -> {
                _binding?.sensitivityTip?.visibility = View.VISIBLE
                _binding?.sensitivityTip?.setText(StringRes.settings_motion_high_pir_sensitivity_tip)
            }

            0 -> {
                _binding?.sensitivityTip?.visibility = View.VISIBLE
                _binding?.sensitivityTip?.setText(StringRes.settings_motion_low_pir_sensitivity_tip)
            }

            else -> {
                _binding?.sensitivityTip?.visibility = View.GONE
            }
        }
    }

}
