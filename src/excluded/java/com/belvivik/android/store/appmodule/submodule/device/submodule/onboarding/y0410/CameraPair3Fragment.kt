/*
 * Third camera-pairing step, where the user must tick a confirmation before moving on to the
 * fourth step. The check button and its label share one toggle that flips the check's selected
 * state and makes next's enabled state match it, so navigation is gated only through the button's
 * enabled flag. The help button shows a bottom sheet with this step's hint, and the action button
 * delegates cancelling to the host activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.FragmentCameraPair3Binding
import res.R
import navigation.FragmentNavigator

class CameraPair3Fragment : BaseFragment() {

    private fun goHelpStep() {
        val ctx = context ?: return

        val bottomDialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_onboard_default)
        val v = bottomDialog.view
        val tv_subtitle: TextView = v.findViewById(R.id.subTitle)
        val tv_continue: MaterialButton = v.findViewById(R.id.noBtn)
        // Same shared sheet layout as the other steps; only the subtitle text differs.
        tv_subtitle.text = getText(R.string.camera_step_2_5)
        tv_continue.setOnClickListener { bottomDialog.dismiss() }
        bottomDialog.show()
    }

    override fun initListeners() {
        setActionListener {
            (activity as CameraPairActivity).actionForCancel()
        }

        // No check here: whether this can fire depends solely on nextBtn.isEnabled, which the
        // toggles below keep in sync.
        binding.nextBtn.setOnClickListener {
            FragmentNavigator.replaceFragment(parentFragmentManager, CameraPair4Fragment.create(), R.id.contentFrame)
        }

        binding.helpBtn.setOnClickListener {
            goHelpStep()
        }

        // The check box and its label both toggle it; the next button follows its state.
        binding.checkBtn.setOnClickListener {
            // Example: with the check unselected, a tap sets it selected and enables next; a
            // second tap clears it and disables next again.
            binding.checkBtn.isSelected = !binding.checkBtn.isSelected
            binding.nextBtn.isEnabled = binding.checkBtn.isSelected
        }

        binding.checkText.setOnClickListener {
            // Repeats the same toggle so tapping the label acts exactly like tapping the box.
            binding.checkBtn.isSelected = !binding.checkBtn.isSelected
            binding.nextBtn.isEnabled = binding.checkBtn.isSelected
        }
    }

    override fun initViews() {
        setTitle(getString(R.string.camera_title_3))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    private var _binding: FragmentCameraPair3Binding? = null
    /**
     * Only usable while the view exists; access after onDestroyView throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCameraPair3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    companion object {
        @JvmField
        val TAG: String = "CameraPair2Fragment"

        fun create(): CameraPair3Fragment {
            return CameraPair3Fragment()
        }
    }
}
