/*
 * Shows and edits one device's facial recognition settings through a view model shared with the
 * host activity. In onViewCreated it wires click handlers, then loads the current settings to fill
 * the switch and the sensitivity label. The profiles, sentry mode and sensitivity rows each
 * replace the content frame with another screen. Every view model call shows loading first and
 * hides it in both the success and the failure callbacks. The binding exists only between
 * onCreateView and onDestroyView, so callbacks reach views through safe calls.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110.SensitivitySettingFragment
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.FragmentFacialRecBinding
import dialog.DialogHelper
import sharedresources.AnimRes
import resources.IdRes
import resources.StringRes

class FacialRecFragment: BaseFragment() {

    /**
     * Scoped to the activity, so the same instance outlives this fragment being replaced and is
     * the one other fragments of that activity receive.
     */
    private val viewModel: FacialViewModel by activityViewModels()

    /**
     * Set to null in onDestroyView, so a callback that arrives after the view is gone leaves the
     * views untouched.
     */
    private var binding: FragmentFacialRecBinding? = null

    /**
     * Runs from the positive button of the tips dialog; on success it leaves this screen through
     * navBack, and on failure it shows the error and stays.
     */
    fun clearAllData(){
        showLoading()
        viewModel.clearAll({
            hideLoading()
            navBack()
        },{
            hideLoading()
            context.showError(it)
        })
    }

    private fun loadData() {
        showLoading()
        viewModel.load({
            hideLoading()
            binding?.toggleSwitch?.isChecked = it.isEnabled
            // Maps the stored numeric sensitivity onto a label; a value that matches none of the
            // low, medium or high values falls back to the medium label.
            binding?.sensitivityValue?.text = when(it.sensitivity){
                Sensitivity.FACE_SENSITIVITY.lowValue -> Sensitivity.FACE_SENSITIVITY.lowString(context)
                Sensitivity.FACE_SENSITIVITY.mediumValue -> Sensitivity.FACE_SENSITIVITY.mediumString(context)
                Sensitivity.FACE_SENSITIVITY.highValue -> Sensitivity.FACE_SENSITIVITY.highString(context)
                else -> Sensitivity.FACE_SENSITIVITY.mediumString(context)
            }
        },{
            hideLoading()
            // A load failure finishes the whole activity once the dialog is dismissed, not just
            // this fragment.
            context?.showP2PErrorDialog { activity?.finish() }
        })
    }

    /**
     * Called from the click listener, after the switch has already flipped, so isChecked holds the
     * state the user asked for.
     */
    private fun toggle(toggleSwitch: SwitchCompat) {
        showLoading()
        viewModel.setEnabled(toggleSwitch.isChecked, {
            hideLoading()
        }, {
            hideLoading()
            context.showError(it)
            // Flips the switch back so it again shows the setting that failed to change.
            toggleSwitch.isChecked = !toggleSwitch.isChecked
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentFacialRecBinding.inflate(inflater, container, false)
        // Safe to assert non-null because the binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringRes.facial_recognition_title))

        binding?.profilesItem?.setOnClickListener {
            // Every row uses the same animations and a back stack entry named after the target
            // class, so pressing back returns to this screen.
            parentFragmentManager.commit {
                setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_fragment_left_out, AnimRes.slide_fragment_left_in, AnimRes.slide_right_out)
                replace<FaceProfilesFragment>(IdRes.contentFrame, FaceProfilesFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(FaceProfilesFragment::class.java.simpleName)
            }
        }

        binding?.tipsButton?.setOnClickListener {
            context?.let {
                DialogHelper.showDialog(it, getString(StringRes.facial_recognition_tips8), getString(StringRes.facial_recognition_tips9),
                    positiveText = getString(StringRes.dialog_action_ok),
                    negativeText = getString(StringRes.dialog_action_cancel),
                    onPositive = {
                        clearAllData()
                    },
                    onNegative = { }
                )
            }
        }

        binding?.toggleSwitch?.setOnClickListener { toggle(it as SwitchCompat) }

        binding?.sentryModeItem?.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_fragment_left_out, AnimRes.slide_fragment_left_in, AnimRes.slide_right_out)
                // Passes the device serial number, which is null while the view model has no
                // device.
                replace<FacialSentryModeFragment>(IdRes.contentFrame, FacialSentryModeFragment::class.java.simpleName, bundleOf(FacialSentryModeFragment.KEY_ID to viewModel.device?.sn))
                setReorderingAllowed(true)
                addToBackStack(FacialSentryModeFragment::class.java.simpleName)
            }
        }

        binding?.sensitivityItem?.setOnClickListener {
            // The sensitivity screen reads the device and the sensitivity type from these two
            // literal keys.
            val args = bundleOf("device_id" to viewModel.device?.sn, "sensitivity_type" to Sensitivity.FACE_SENSITIVITY.type)
            parentFragmentManager.commit {
                setCustomAnimations(AnimRes.slide_right_in, AnimRes.slide_fragment_left_out, AnimRes.slide_fragment_left_in, AnimRes.slide_right_out)
                replace<SensitivitySettingFragment>(IdRes.contentFrame, SensitivitySettingFragment::class.java.simpleName, args)
                setReorderingAllowed(true)
                addToBackStack(SensitivitySettingFragment::class.java.simpleName)
            }
        }

        // To get the current settings
        loadData()
    }
}
