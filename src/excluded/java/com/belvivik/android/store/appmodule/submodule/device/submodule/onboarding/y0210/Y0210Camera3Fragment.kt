/*
 * Shows the next screen of the Y0210 camera flow. A check box gates the next button, which
 * replaces this fragment with Y0210Camera4Fragment in R.id.contentFrame without any network step.
 * Cancel is delegated to the host activity, and help opens a two-hint bottom sheet.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.Y0210Camera3Binding
import dialog.FragmentNavigator
import res.R

class Y0210Camera3Fragment : BaseFragment() {
    companion object {
        const val TAG = "CameraPair2Fragment"

        fun newInstance(): Y0210Camera3Fragment {
            return Y0210Camera3Fragment()
        }
    }

    private var _binding: Y0210Camera3Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that span the !! throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Y0210Camera3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initViews() {
        setTitle(getString(R.string.y0210_title_3))
        setActionText(getString(R.string.dialog_action_cancel))

    }

    override fun initListeners() {
        // Throws ClassCastException unless the host is Y0210CameraActivity.
        setActionListener {
            (activity as Y0210CameraActivity).actionForCancel()
        }

        binding.nextBtn.setOnClickListener {
            // Once enabled, next navigates unconditionally, with no token or view model check.
            FragmentNavigator.replaceFragment(
                parentFragmentManager, Y0210Camera4Fragment.newInstance(),
                R.id.contentFrame
            )
        }

        binding.helpBtn.setOnClickListener {
            goHelpStep()
        }

        // The next button is only enabled while the check box is selected
        binding.checkBox.setOnClickListener {
            // Toggles the selection on each tap, and next stays enabled only while the box is
            // selected.
            binding.checkBox.isSelected = (!binding.checkBox.isSelected)
            binding.nextBtn.isEnabled = binding.checkBox.isSelected
        }

        // The label mirrors the check box toggle, so tapping either keeps them in sync.
        binding.checkLabel.setOnClickListener {
            binding.checkBox.isSelected = (!binding.checkBox.isSelected)
            binding.nextBtn.isEnabled = binding.checkBox.isSelected
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun goHelpStep() {
        // A detached fragment has no context, so no sheet is shown.
        val context = context ?: return
        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            customView(R.layout.bottom_sheet_common_hint)
            val recyclerView: HintRecyclerView = view.findViewById(R.id.hintRv)
            val finishBtn: MaterialButton = view.findViewById(R.id.finishBtn)
            val hint2 = resources.getString(R.string.y0210_step_3_5)
            val hint3 = resources.getString(R.string.y0210_step_3_6)
            val hintArray = arrayOf(hint2, hint3)
            // The hints are listed in order: step 3_5, then step 3_6.
            recyclerView.setDate(listOf(*hintArray))
            finishBtn.setOnClickListener {
                dismiss()
            }
        }
    }
}
