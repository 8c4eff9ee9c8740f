/*
 * Shows the next onboarding step in the same layout as step 2, filled with step-3 text and
 * artwork, and opens Y0210Camera4Fragment with no network calls. Continue is gated by the same
 * toggle, driven by either the checkbox or its label text. A bottom sheet lists two help hints for
 * this step. The cancel action goes to the hosting Y0210CameraActivity, so the fragment must live
 * in that activity or the cast fails.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.widget.HintRecyclerView
import app.ui.binding.CameraPairBinding2

class Y0210Camera3Fragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the getter throws if the view is gone,
     * so initViews and initListeners depend on the view existing.
     */
    private var _binding: CameraPairBinding2? = null
    private val binding: CameraPairBinding2
        get() = _binding!!

    private fun goHelpStep() {
        // Does nothing while detached, because context is null then.
        context?.apply {
            val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
                viewRes = LayoutResources.bottom_sheet_common_hint,
            )
            val customView = dialog.view
            val hintRv: HintRecyclerView = customView.findViewById(ViewIds.hintRv)
            val finishBtn: MaterialButton = customView.findViewById(ViewIds.finishBtn)
            val hints = arrayOf(
                resources.getString(StringResources.y0210_step_3_5),
                resources.getString(StringResources.y0210_step_3_6),
            )
            // The two strings appear in the list in the order they are built above.
            hintRv.setDate(hints.toList())
            finishBtn.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }

    override fun initListeners() {
        setActionListener { (activity as Y0210CameraActivity).actionForCancel() }
        // Moves on with no token or bind request, since this step only asks the user to confirm a
        // physical action.
        binding.continueButton.setOnClickListener {
            FragmentNavigator.replaceFragment(
                parentFragmentManager, Y0210Camera4Fragment.create(), ViewIds.contentFrame,
            )
        }
        binding.moreButton.setOnClickListener { goHelpStep() }
        binding.checkbox.setOnClickListener {
            // The checkbox flips and Continue mirrors it: unselected to selected enables the
            // button, and selected to unselected disables it.
            binding.checkbox.isSelected = !binding.checkbox.isSelected
            binding.continueButton.isEnabled = binding.checkbox.isSelected
        }
        binding.text.setOnClickListener {
            binding.checkbox.isSelected = !binding.checkbox.isSelected
            binding.continueButton.isEnabled = binding.checkbox.isSelected
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0210_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))

        // Unlike step 2, this step also sets titleStep2, so the shared layout's heading text is
        // replaced here.
        binding.titleStep2.text = getString(StringResources.y0210_step_3_1)
        binding.subTitleStep2.text = getString(StringResources.y0210_step_3_2)
        binding.ivStep2.setImageResource(DrawableIds.ic_on_boarding_y0210_step3_1)

        binding.text.text = getString(StringResources.y0210_step_3_3)
        binding.continueButton.text = getString(StringResources.y0210_step_3_3)
        binding.moreButton.text = getString(StringResources.y0210_step_3_4)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = CameraPairBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the layout references so none are held after the view is destroyed.
        _binding = null
    }

    companion object {
        fun newInstance(): Y0210Camera3Fragment {
            return Y0210Camera3Fragment()
        }

        const val TAG = "CameraPair2Fragment"
    }
}
