/*
 * Shows the third camera pairing step, where the user must tick a confirmation before Continue
 * moves on to step four. A tap on either the checkbox or its text label flips the checkbox's
 * selected flag and sets Continue's enabled state to match, so the two handlers must stay
 * identical. The help button opens the shared onboarding bottom sheet with this step's text, and
 * the toolbar action cancels through CameraPairActivity.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.binding.CameraPairBinding3
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class CameraPair3Fragment : BaseFragment() {

  override fun initViews() {
    setTitle(getString(StringResources.camera_title_3))
    setActionText(getString(StringResources.dialog_action_cancel))
  }

  override fun initListeners() {
    setActionListener {
      (activity as CameraPairActivity).actionForCancel()
    }

    // Puts step four in place of this step in the activity's content frame; no view model state is
    // touched here.
    binding.continueBtn.setOnClickListener {
      FragmentNavigator.replaceFragment(
        parentFragmentManager,
        CameraPair4Fragment.create(),
        ViewIds.contentFrame
      )
    }

    binding.moreBtn.setOnClickListener {
      goHelpStep()
    }

    binding.checkbox.setOnClickListener {
      // The selected flag serves as the checked state and is toggled by hand. For example, a first
      // tap turns selected from false to true and enables Continue, and a second tap disables it
      // again.
      binding.checkbox.isSelected = !binding.checkbox.isSelected
      binding.continueBtn.isEnabled = binding.checkbox.isSelected
    }

    binding.text.setOnClickListener {
      binding.checkbox.isSelected = !binding.checkbox.isSelected
      binding.continueBtn.isEnabled = binding.checkbox.isSelected
    }
  }

  private var _binding: CameraPairBinding3? = null
  /**
   * Throws when read outside the span from onCreateView to onDestroyView.
   */
  private val binding get() = _binding!!

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = CameraPairBinding3.inflate(inflater,container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  private fun goHelpStep(){
    // Skips the dialog when the fragment has no context.
    val dialog = context?.let {
      MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT))
          .customView(viewRes = LayoutResources.bottom_sheet_onboard_default)
    } ?: return
    val view = dialog.view
    val subTitle = view.findViewById<TextView>(ViewIds.subTitle)
    val noBtn = view.findViewById<MaterialButton>(ViewIds.noBtn)
    subTitle.text = getText(StringResources.camera_step_2_5)
    noBtn.setOnClickListener {
      dialog.dismiss()
    }
    dialog.show()
  }

  companion object {

    const val TAG = "CameraPair2Fragment"

    fun newInstance() = CameraPair3Fragment()
  }
}
