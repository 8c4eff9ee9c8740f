/*
 * Shows one step of the camera onboarding flow: a title, a cancel action, an animation and a
 * continue button that swaps in BA540Camera3Fragment. Tapping the bottom content opens a help
 * bottom sheet, and cancel is handed to the host BA540CameraActivity. The view binding lives only
 * between onCreateView and onDestroyView, so initViews and initListeners, which read it, must run
 * only while the view exists.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import android.graphics.Color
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
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.RawResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairFragmentBinding

class BA540Camera2Fragment : BaseFragment() {
  /**
   * Non-null only between onCreateView and onDestroyView; clearing it stops the fragment holding
   * the destroyed views.
   */
  private var _binding: PairFragmentBinding? = null
  /**
   * Throws if read outside that window, for example from a callback that fires after
   * onDestroyView.
   */
  private val binding get() = _binding!!

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    _binding = PairFragmentBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }

  override fun initViews() {
    setTitle(getString(StringResources.y0310_title_2))
    setActionText(getString(StringResources.dialog_action_cancel))
    binding.animView.setAnimation(RawResources.ba530_hxd)
  }

  override fun initListeners() {
    // This cast throws if the fragment is hosted by any activity other than BA540CameraActivity.
    setActionListener { (activity as BA540CameraActivity).actionForCancel() }

    binding.continueBtn.setOnClickListener { goNext() }
    binding.bottomContent.setOnClickListener { goHelpDialog() }
  }

  private fun goHelpDialog() {
    // Shows nothing when the fragment is detached and has no context.
    val context = context ?: return
    val bottomSheetHelp = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
      .customView(LayoutResources.bottom_sheet_onboard_default)
    val bottomSheetView = bottomSheetHelp.view
    val subTitle = bottomSheetView.findViewById<TextView>(ViewIds.subTitle)
    val noBtn = bottomSheetView.findViewById<MaterialButton>(ViewIds.noBtn)
    subTitle.setTextColor(Color.BLACK)
    subTitle.text = getText(StringResources.y0310_step_2_help)
    // The no button only closes the sheet.
    noBtn.setOnClickListener { bottomSheetHelp.dismiss() }
    bottomSheetHelp.show()
  }

  private fun goNext() {
    // Uses parentFragmentManager, so the next step takes this fragment's place in the same
    // container.
    FragmentNavigator.replaceFragment(parentFragmentManager,  BA540Camera3Fragment.create(), ViewIds.contentFrame)
  }

  companion object {
    fun create() : BA540Camera2Fragment = BA540Camera2Fragment()
  }
}
