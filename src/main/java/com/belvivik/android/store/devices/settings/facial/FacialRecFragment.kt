/*
 * Shows and edits a device's facial recognition settings. On open it loads the current facial data
 * through the activity-scoped view model and fills in the on/off switch and the sensitivity
 * subtitle. Rows open the face profiles, sentry mode and sensitivity screens in the same content
 * frame, each added to the back stack. Switch changes and the confirmed "clear all data" action go
 * through the view model, with a loading indicator shown until its success or error callback runs.
 */
package com.belvivik.android.store.devices.settings.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.settings.SensitivitySettingFragment
import com.belvivik.android.store.model.Sensitivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.FacialRecBinding

class FacialRecFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every later use goes through safe
     * calls.
     */
    private var binding: FacialRecBinding? = null

    /**
     * By the time this runs the click has already flipped the switch, so isChecked is the
     * requested new state. Flipping it back on error keeps the switch in step with the device.
     */
    private fun toggle(switch: SwitchCompat) {
        showLoading()
        viewModel.openFace(switch.isChecked,
            onSuccess = {
                hideLoading()
            },
            onError = {
                hideLoading()
                showErrorToast(context, it)
                // Revert the switch when the request fails
                switch.isChecked = !switch.isChecked
            })
    }

    /**
     * Scoped to the hosting activity, so its data outlives this fragment's view.
     */
    private val viewModel: FacialRecViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FacialRecBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding was assigned on the previous line.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not hold a destroyed view while it sits on
        // the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.facial_recognition_title))

        binding?.faceProfilesItem?.setOnClickListener {
            // Uses the class simple name as both the fragment tag and the back stack name, so Back
            // returns to this screen.
            parentFragmentManager.beginTransaction().setCustomAnimations(
                AnimationResIds.slide_right_in,
                AnimationResIds.slide_fragment_left_out,
                AnimationResIds.slide_fragment_left_in,
                AnimationResIds.slide_right_out,
            ).replace(
                ViewIds.contentFrame,
                FaceProfilesFragment::class.java,
                null,
                FaceProfilesFragment::class.java.simpleName
            ).setReorderingAllowed(true).addToBackStack(FaceProfilesFragment::class.java.simpleName)
                .commit()
        }
        binding?.clearAllDataItem?.setOnClickListener {
            context?.let {
                // Only the positive action clears data; the negative action just closes the
                // dialog.
                DialogUtils.createDialog(
                    it,
                    message = getString(StringResources.facial_recognition_tips8),
                    title = getString(StringResources.facial_recognition_tips9),
                    positiveActionText = getString(StringResources.dialog_action_ok),
                    negativeActionText = getString(StringResources.dialog_action_cancel),
                    onPositive = { clearAllData() },
                    onNegative = {})
            }
        }
        binding?.facialRecognitionSw?.setOnClickListener {
            // A click listener fires only on user taps, so setting isChecked in code (in loadData
            // or on revert) sends no request.
            toggle(it as SwitchCompat)
        }

        binding?.sentryModeItem?.setOnClickListener {
            // Passes the device serial under KEY_ID; it is null if the device is not set.
            parentFragmentManager.beginTransaction().setCustomAnimations(
                AnimationResIds.slide_right_in,
                AnimationResIds.slide_fragment_left_out,
                AnimationResIds.slide_fragment_left_in,
                AnimationResIds.slide_right_out,
            ).replace(
                ViewIds.contentFrame,
                FacialSentryModeFragment::class.java,
                bundleOf(FacialSentryModeFragment.KEY_ID to viewModel.device?.sn),
                FacialSentryModeFragment::class.java.simpleName
            ).setReorderingAllowed(true)
                .addToBackStack(FacialSentryModeFragment::class.java.simpleName)
                .commit()
        }
        // Arguments use plain string keys; "value" is the loaded sensitivity, or null if the data
        // has not loaded yet.
        binding?.faceSensitivityItem?.setOnClickListener {
            parentFragmentManager.beginTransaction().setCustomAnimations(
                AnimationResIds.slide_right_in,
                AnimationResIds.slide_fragment_left_out,
                AnimationResIds.slide_fragment_left_in,
                AnimationResIds.slide_right_out,
            ).replace(
                ViewIds.contentFrame,
                SensitivitySettingFragment::class.java,
                bundleOf(
                    "device_id" to viewModel.device?.sn,
                    "type" to "FACE",
                    "value" to viewModel.allFacialData?.sensitivity
                ),
                SensitivitySettingFragment::class.java.simpleName
            ).setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }
        // Called after every listener is attached, so the views are ready when the callbacks fill
        // them in.
        loadData()
    }

    /**
     * On success the screen closes because its data is gone; on failure it stays open after the
     * error toast.
     */
    fun clearAllData() {
        showLoading()
        viewModel.clearAllData(
            {
                hideLoading()
                navBack()
            },
            {
                hideLoading()
                showErrorToast(context, it)
            }
        )
    }

    private fun loadData() {
        showLoading()
        viewModel.getAllFacialData(
            {
                hideLoading()
                // The switch is set in code here, so the click listener in onViewCreated does not
                // fire.
                binding?.facialRecognitionSw?.isChecked = it.isEnabled()
                // A null sensitivity leaves the subtitle set to null rather than to a default
                // level.
                binding?.faceSubtitleTv?.text =
                    it.sensitivity?.let { it1 -> Sensitivity.fromValue(it1, Sensitivity.Kind.FACE).toString() }
            },
            {
                hideLoading()
                context?.let { it1 ->
                    showP2PErrorWithHelp(it1, viewModel.device!!.type){
                        activity?.finish()
                    }
                }
            })
    }
}
