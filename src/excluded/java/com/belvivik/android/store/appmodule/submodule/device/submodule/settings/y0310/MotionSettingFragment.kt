/*
 * Shows and edits a device's motion (PIR) settings: an on/off switch and a six-step sensitivity
 * selector. The device is looked up from the id in the fragment arguments, and every read or write
 * goes to it over its p2p link. getPIRInfo fills the view from the cached `info` or fetches it
 * from the device. toggle and _setPIRSensibility write a new value and, on success, update both
 * `info` and the view. Results arrive on the main thread and are added to `disposables`, and
 * callbacks use `_binding?` because the view may already be gone when they run.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import bundle.BundleBuilder
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.DetectionZoneSettingFragment
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.p2p
import com.belvivik.android.store.model.bean.type
import com.belvivik.android.store.other.util.showDialog
import com.belvivik.p2p.model.DeviceType
import com.belvivik.p2p.model.PIRInfo
import core.DeviceManager
import core.ErrorHandler
import core.PageTracker
import databinding.MotionSettingBinding
import helper.DialogHelper
import helper.NavigationHelper
import helper.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.applyDefaults
import rx.withProgress

class MotionSettingFragment : BaseFragmentNew() {
    private var _binding: MotionSettingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so asynchronous callbacks go
     * through `_binding` instead.
     */
    private val binding get() = _binding!!

    /**
     * Stays null until the first fetch succeeds; both setters patch it so a later redraw from the
     * cache matches the device.
     */
    private var info: PIRInfo? = null

    private fun getDevice(): Device? {
        // Yields null when there are no arguments, the id is missing or the lookup fails, and each
        // device call chain below then does nothing.
        return arguments?.getString(KEY_ID)?.let { DeviceManager.findDevice(it) }
    }

    private fun updateSensibility(level: Int) {
        val listOfViews = listOf<ImageView>(
            binding.motionSensitivityItem1,
            binding.motionSensitivityItem2,
            binding.motionSensitivityItem3,
            binding.motionSensitivityItem4,
            binding.motionSensitivityItem5,
            binding.motionSensitivityItem6
        )

        // Exactly one item is selected, the one whose index equals level; for example, level 3
        // selects item 4. A level outside 0..5 selects none.
        listOfViews.forEachIndexed { index, value ->
            value.isSelected = (index == level)
        }

        // A tip is shown only for the two extremes, level 0 and level 5; every middle level hides
        // it.
        when (level) {
            0 -> {
                _binding?.motionSettingPirSensitivityTips?.visibility = View.VISIBLE
                _binding?.motionSettingPirSensitivityTips?.setText(R.string.settings_motion_low_pir_sensitivity_tip)
            }
            5 -> {
                _binding?.motionSettingPirSensitivityTips?.visibility = View.VISIBLE
                _binding?.motionSettingPirSensitivityTips?.setText(R.string.settings_motion_high_pir_sensitivity_tip)
            }
            else -> {
                _binding?.motionSettingPirSensitivityTips?.visibility = View.GONE
            }
        }
    }

    private fun toggle(v: SwitchCompat) {
        // The switch has already flipped when its click listener fires, so isChecked is the state
        // being requested.
        getDevice()?.p2p?.setPirEnabled(v.isChecked)?.observeOn(AndroidSchedulers.mainThread())
            ?.withProgress(requireContext())?.applyDefaults()
            ?.subscribe({
                // Keeps the cache in step with the device, so a later redraw from the cache shows
                // the new state.
                info?.status = if (v.isChecked) 1 else 0
                _binding?.pirSensibilityGroup?.visibility = if (v.isChecked) View.GONE else View.VISIBLE
                _binding?.motionSensitivityArrow?.visibility = if (v.isChecked) View.VISIBLE else View.GONE
            }) { err ->
                ErrorHandler.handle(context, err)
                // On failure the switch is flipped back, so it shows the state from before the
                // request.
                v.isChecked = !v.isChecked
            }?.addTo(disposables)
    }

    private fun getPIRInfo() {
        // `info` belongs to the fragment rather than the view, so when the view is recreated, for
        // instance on return from the back stack, the cache is used without a new request.
        info.let {
            if (it != null) {
                binding.enablePirBtn.isChecked = it.isEnabled

                binding.pirSensibilityGroup.visibility = if (it.isEnabled) View.GONE else View.VISIBLE
                binding.motionSensitivityArrow.visibility = if (it.isEnabled) View.VISIBLE else View.GONE

                updateSensibility(it.convertSensibilityToLevel(getDevice()!!.type!!))
            } else {
                getDevice()?.p2p?.pirInfo?.observeOn(AndroidSchedulers.mainThread())
                    ?.withProgress(requireContext())?.applyDefaults()
                    ?.subscribe({ pirInfo ->
                        this.info = pirInfo

                        _binding?.enablePirBtn?.isChecked = pirInfo.isEnabled

                        _binding?.pirSensibilityGroup?.visibility = if (pirInfo.isEnabled) View.GONE else View.VISIBLE
                        _binding?.motionSensitivityArrow?.visibility = if (pirInfo.isEnabled) View.VISIBLE else View.GONE

                        // If the device can no longer be found, W0001 is used as the type for the
                        // level conversion.
                        updateSensibility(pirInfo.convertSensibilityToLevel(getDevice()?.type ?: DeviceType.W0001))
                    }, { _ ->
                        if (context != null) {
                            showDialog(context!!) {
                                NavigationHelper.goBack(this@MotionSettingFragment)
                            }
                        }
                    })?.addTo(disposables)
            }
        }
    }

    private fun setPIRSensibility(level: Int) {
        // Level 5 first goes through a confirmation dialog, and every other level is sent at once.
        if (level == 5) {
            DialogHelper.show(requireContext(), null,
                getString(R.string.settings_motion_set_high_pir_sensitivity_tip),
                null,
                getString(R.string.dialog_action_ok), getString(R.string.dialog_action_cancel),
                { _setPIRSensibility(level) })
        } else _setPIRSensibility(level)
    }

    private fun _setPIRSensibility(level: Int) {
        // Device sensitivity values for UI levels 0..5
        val value = listOf(55, 50, 45, 40, 25, 15)[level]
        getDevice()?.p2p?.setPirSensitivity(value)?.observeOn(AndroidSchedulers.mainThread())
            ?.withProgress(requireContext())?.applyDefaults()
            ?.subscribe({
                info?.sensitivity = value
                // The cache is updated even when the view is gone; only the redraw depends on the
                // view.
                if (_binding != null) updateSensibility(level)
            }) { e -> ErrorHandler.handle(context, e) }
            ?.addTo(disposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = MotionSettingBinding.inflate(inflater, container, false)
        // The view returned is the one held by the binding.
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding after the view is destroyed keeps the fragment from holding on to
        // it.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PageTracker.trackPage(this, "Motion")

        binding.enablePirBtn.setOnClickListener { v -> toggle(v as SwitchCompat) }
        binding.motionSensitivityItem.setOnClickListener {
            // The next fragment receives the device's serial number under this fragment's argument
            // key.
            val args = BundleBuilder.build(
                KEY_ID to getDevice()?.sn
            )

            val transaction = parentFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_fragment_left_out,
                R.anim.slide_fragment_left_in,
                R.anim.slide_right_out
            )
            transaction.replace(
                R.id.content_frame,
                DetectionZoneSettingFragment::class.java,
                args,
                DetectionZoneSettingFragment::class.java.simpleName
            )
            transaction.setReorderingAllowed(true)
            // With the back-stack entry, pressing back returns here, and onViewCreated then runs
            // again.
            transaction.addToBackStack(DetectionZoneSettingFragment::class.java.simpleName)
            transaction.commit()
        }
        // Item n maps to level n − 1, matching the index order in updateSensibility.
        binding.motionSensitivityItem1.setOnClickListener { setPIRSensibility(0) }
        binding.motionSensitivityItem2.setOnClickListener { setPIRSensibility(1) }
        binding.motionSensitivityItem3.setOnClickListener { setPIRSensibility(2) }
        binding.motionSensitivityItem4.setOnClickListener { setPIRSensibility(3) }
        binding.motionSensitivityItem5.setOnClickListener { setPIRSensibility(4) }
        binding.motionSensitivityItem6.setOnClickListener { setPIRSensibility(5) }
        // The detection-zone row is always hidden on this screen.
        binding.motionSetDetectionZone.visibility = View.GONE

        // This runs after the listeners are attached, so the view can be filled from the cache at
        // once or when the fetch returns.
        getPIRInfo()
    }

    companion object {
        /**
         * The argument key used to look up the device in getDevice.
         */
        const val KEY_ID = "device_id"
    }
}
