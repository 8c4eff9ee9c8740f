/*
 * First step of the Y0910 camera onboarding flow, showing a title, a step image, a help link and a
 * continue button. Continue opens the second step only once the activity-scoped view model holds
 * device token info, and creates the token first if it is missing. If token creation fails, a
 * dialog sends the user to the dashboard and this activity finishes shortly after. A main-looper
 * handler carries that delayed finish and is cleared on destroy. The view binding is valid only
 * between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairBinding

class Y0910Camera1Fragment : BaseFragment() {

  companion object {
    fun newInstance() = Y0910Camera1Fragment()
  }

  private var _binding: PairBinding? = null
  /**
   * Throws if read before onCreateView or after onDestroyView, because _binding is null at those
   * times.
   */
  private val binding get() = _binding!!

  private var mHandler: Handler? = null
  /**
   * Scoped to the activity, so a token created here stays visible to later steps hosted by the
   * same activity.
   */
  private val pairViewModel by activityViewModels<Y0910CameraViewModel>()

  /**
   * Called when token creation fails; nothing is shown if the fragment has no context, and the OK
   * action leads to the dashboard.
   */
  fun actionForNoToken() {
    context?.let { ctx->
      DialogUtils.createDialog(ctx, message = getString(StringResources.something_wrong),
        positiveText = getString(StringResources.dialog_action_ok) , onPositive = { gotoDashboard() },
        cancelable = false, cancelOnTouchOutside = false)
    }
  }

  /**
   * Opens a bottom sheet with the step-1 help text, and its no button only dismisses the sheet.
   */
  private fun goHelpDialog() {
    context?.let { ctx ->
      MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
        customView(LayoutResources.bottom_sheet_onboard_default)
        val subTitle = this.view.findViewById<TextView>(ViewIds.subTitle)
        subTitle.setTextColor(Color.BLACK)
        val noBtn = this.view.findViewById<MaterialButton>(ViewIds.noBtn)
        subTitle.text = getText(StringResources.y0310_step_1_help)
        noBtn.setOnClickListener {
          this.dismiss()
        }
      }
    }

  }

  fun goNext() {
    FragmentNavigator.replaceFragment(
      parentFragmentManager,
      Y0910Camera2Fragment.newInstance(),
      ViewIds.contentFrame
    )
  }

  /**
   * Starts the main activity, then asks finishSelf to close this activity 200 ms later.
   */
  private fun gotoDashboard() {
    MainActivity.start(context)
    finishSelf()
  }

  override fun initListeners() {
    // The cast assumes the host is Y0910CameraActivity; any other host throws ClassCastException.
    setActionListener {
      (activity as Y0910CameraActivity).actionForCancel()
    }
    // Existing token info skips creation. Otherwise old subscriptions are cleared and loading is
    // shown around createToken. Its first callback moves to the next step, its second shows the
    // no-token dialog, and both hide loading.
    binding.continueButton.setOnClickListener {
      pairViewModel.deviceTokenInfo?.let {
        goNext()
      } ?: kotlin.run {
        pairViewModel.clearDisposables()
        showLoading()
        pairViewModel.createToken({
          goNext()
          hideLoading()
        }, {
          actionForNoToken()
          hideLoading()
        }, {

        })
      }
    }
    binding.bottomContent.setOnClickListener {
      goHelpDialog()
    }
  }

  override fun initViews() {
    setTitle(
      getString(StringResources.y0310_title_1)
    )
    setActionText(
      getString(StringResources.dialog_action_cancel)
    )
    binding.image.setImageResource(DrawableIds.ic_on_boarding_camera910_step1)

  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = PairBinding.inflate(inflater, container, false)
    // Bound to the main looper so the delayed finish runs on the UI thread.
    mHandler = Handler(Looper.getMainLooper())
    return binding.root
  }

  override fun onDestroy() {
    // Drops a pending delayed finish if the fragment is destroyed before it fires.
    mHandler?.removeCallbacksAndMessages(null)
    mHandler = null
    super.onDestroy()
  }


  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }


  private fun finishSelf() {
    // Does nothing if onDestroy already cleared the handler; if the activity is gone when the
    // runnable runs, nothing is finished.
    mHandler?.postDelayed(Runnable {
      activity?.finish()
    }, 200)
  }

}
