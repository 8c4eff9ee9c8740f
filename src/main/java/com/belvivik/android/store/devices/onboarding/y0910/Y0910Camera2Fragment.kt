/*
 * Second step of the Y0910 camera onboarding flow, showing a title, a step instruction and an
 * animation, with help and continue actions. Continue always replaces this fragment with the third
 * step in the same container and checks nothing first. The cancel action is passed to the hosting
 * Y0910CameraActivity. The view binding is valid only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0910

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

class Y0910Camera2Fragment : BaseFragment() {

  companion object {
    fun newInstance() = Y0910Camera2Fragment()
  }

  private var _binding: PairFragmentBinding? = null
  /**
   * Throws if used after onDestroyView has cleared _binding.
   */
  private val binding get() = _binding!!

  /**
   * Bottom sheet with the step-2 help text; does nothing if the fragment has no context.
   */
  private fun goHelpDialog() {
    context?.let { ctx ->
      MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        customView(LayoutResources.bottom_sheet_onboard_default)
        val subTitle = this.view.findViewById<TextView>(ViewIds.subTitle)
        subTitle.setTextColor(Color.BLACK)
        val noBtn = this.view.findViewById<MaterialButton>(ViewIds.noBtn)
        subTitle.text = getText(StringResources.y0310_step_2_help)
        noBtn.setOnClickListener {
          this.dismiss()
        }
      }
    }

  }

  private fun goNext() {
    FragmentNavigator.replaceFragment(
      parentFragmentManager,
      Y0910Camera3Fragment.newInstance(),
      ViewIds.contentFrame
    )
  }

  override fun initListeners() {
    // The cast assumes the host is Y0910CameraActivity; any other host throws ClassCastException.
    setActionListener {
      (activity as Y0910CameraActivity).actionForCancel()
    }
    binding.continueBtn.setOnClickListener {
      goNext()
    }
    binding.bottomContent.setOnClickListener {
      goHelpDialog()
    }
  }

  override fun initViews() {
    setTitle(
      getString(StringResources.y0310_title_2)
    )
    setActionText(
      getString(StringResources.dialog_action_cancel)
    )
    binding.apply {
      tvTitle.text = getString(StringResources.y0910_step_2_1)
      // The animation comes from a raw resource, and tvTitle holds the step instruction separate
      // from the screen title set above.
      animView.setAnimation(RawResources.y0910_hxd)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = PairFragmentBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }


}
