/*
 * Drives the second camera pairing step, where Continue makes sure a device token exists and the
 * camera is bound before moving to step three. The token and bind calls run in sequence through
 * the view model shared with the activity, so a token already held there lets Continue go straight
 * to navigation. A help button opens a bottom sheet, and the toolbar action cancels through the
 * hosting CameraPairActivity.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ui.binding.CameraPairBinding2
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.showErrorToast

class CameraPair2Fragment: BaseFragment() {

  override fun initViews() {
    setTitle(getString(StringResources.camera_title_2))
    setActionText(getString(StringResources.dialog_action_cancel))
  }

  override fun initListeners() {
    // Casts the host activity, so this fragment must be hosted by CameraPairActivity or the cast
    // throws.
    setActionListener {
      (activity as CameraPairActivity).actionForCancel()
    }

    binding.continueButton.setOnClickListener {
      // A token already held by the shared view model skips both network calls; otherwise the
      // token request chains into binding, then navigation.
      if (viewModel.deviceTokenInfo == null) {
        createToken(viewModel.device)
      } else {
        goNext()
      }
    }

    binding.moreButton.setOnClickListener {
      goHelpStep()
    }
  }

  private var _binding: CameraPairBinding2? = null
  /**
   * Throws if read before onCreateView or after onDestroyView.
   */
  private val binding get() = _binding!!

  /**
   * Scoped to the activity, so the other pairing steps see the same device and token state.
   */
  private val viewModel: CameraPairViewModel by activityViewModels()

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = CameraPairBinding2.inflate(inflater,container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  private fun goHelpStep(){
    // Returns without showing anything when the fragment has no context.
    val dialog = context?.let {
      MaterialDialog(it, BottomSheet(LayoutMode.WRAP_CONTENT))
          .customView(viewRes = LayoutResources.bottom_sheet_onboard_default)
    } ?: return
    val view = dialog.view
    val subTitle = view.findViewById<TextView>(ViewIds.subTitle)
    val noBtn = view.findViewById<MaterialButton>(ViewIds.noBtn)
    subTitle.text = getText(StringResources.camera_step_1_4)
    noBtn.setOnClickListener {
      dialog.dismiss()
    }
    dialog.show()
  }

  private fun goNext() {
    // Puts step three in place of this step in the activity's content frame.
    FragmentNavigator.replaceFragment(
        parentFragmentManager,
        CameraPair3Fragment.newInstance(),
        ViewIds.contentFrame
    )
  }

  private fun createToken(device: Device?) {
    // The loading indicator stays up across both network calls. The token error callback or the
    // bind callbacks below hide it.
    showLoading()
    viewModel.createToken(
        device!!.sn,
        {
          // Binding only starts after the token call succeeds.
          bindCamera(device)
        },
        {
          hideLoading()
          showErrorToast(context, it)
        }
    )
  }

  private fun bindCamera(device: Device) {
    viewModel.bindCamera(device,
        {
          hideLoading()

          goNext()
        },
        {
          hideLoading()

          showErrorToast(context, it)
        }
    )
  }

  companion object {

    const val TAG = "CameraPair1Fragment"

    fun newInstance() = CameraPair2Fragment()
  }
}
