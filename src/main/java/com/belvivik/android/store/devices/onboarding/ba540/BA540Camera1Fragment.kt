/*
 * Runs the first BA540 pairing step. It shows an instruction image and makes sure the shared
 * BA540CameraViewModel holds a device token before navigating to BA540Camera2Fragment. It also
 * offers a help bottom sheet. If no token is stored yet, one is requested behind a loading
 * indicator. A failure shows a dialog that cannot be dismissed, whose OK opens MainActivity and
 * finishes the host activity after 200 ms. That delay goes through a main-looper Handler, which is
 * created with the view and emptied in onDestroy.
 */
package com.belvivik.android.store.devices.onboarding.ba540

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
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairBinding

class BA540Camera1Fragment : BaseFragment() {
  private val pairViewModel: BA540CameraViewModel by activityViewModels()
  private var _binding: PairBinding? = null
  private val binding get() = _binding!!
  /**
   * Delays activity.finish in finishSelf; null after onDestroy, which makes a later finishSelf do
   * nothing.
   */
  private var mHandler: Handler? = null

  companion object {
    fun newInstance() = BA540Camera1Fragment()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = PairBinding.inflate(inflater, container, false)
    // A fresh main-looper handler is created each time the view is built.
    mHandler = Handler(Looper.getMainLooper())
    return binding.root
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }

  override fun onDestroy() {
    // Clears every pending post, including a delayed finish, if the fragment dies within the 200
    // ms window.
    mHandler?.removeCallbacksAndMessages(null)
    mHandler = null
    super.onDestroy()
  }

  override fun initViews() {
    setTitle(getString(StringResources.y0310_title_1))
    setActionText(getString(StringResources.dialog_action_cancel))
    binding.image.setImageResource(DrawableIds.ic_on_boarding_ba530_step1)
  }

  override fun initListeners() {
    setActionListener {
      (activity as BA540CameraActivity).actionForCancel()
    }
    binding.continueButton.setOnClickListener {
      // A token already held by the shared view model skips the network request.
      if (pairViewModel.deviceTokenInfo != null) {
        goNext()
      } else {
        // No token yet: request one before moving on
        pairViewModel.clearDisposables()
        showLoading()
        // onPre does nothing because loading is shown just before the call; each callback hides
        // loading after navigating or showing the error dialog.
        pairViewModel.createToken(
            onSuccess = {
              goNext()
              hideLoading()
            },
            onError = {
              actionForNoToken()
              hideLoading()
            },
            onPre = {},
        )
      }
    }
    binding.bottomContent.setOnClickListener {
      goHelpDialog()
    }
  }

  private fun goHelpDialog() {
    // Returns without a dialog when the fragment is detached.
    val context = context ?: return
    val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
        viewRes = LayoutResources.bottom_sheet_onboard_default,
    )
    val customView: View = dialog.view
    val subTitle = customView.findViewById<TextView>(ViewIds.subTitle)
    subTitle.setTextColor(Color.BLACK)
    // The layout's noBtn view acts as the OK button that dismisses the sheet.
    val btnOk = customView.findViewById<MaterialButton>(ViewIds.noBtn)
    subTitle.text = getText(StringResources.y0310_step_1_help)
    btnOk.setOnClickListener {
      dialog.dismiss()
    }
    dialog.show()
  }

  internal fun goNext() {
    FragmentNavigator.replaceFragment(parentFragmentManager,
        BA540Camera2Fragment.create(),
        ViewIds.contentFrame)
  }

  internal fun actionForNoToken() {
    // Guards the context!! below, so a detached fragment shows nothing.
    if (context == null) return
    // Back and outside touches cannot cancel this dialog, so OK is the only exit, and it leads to
    // the dashboard.
    DialogUtils.createDialog(
        context = context!!,
        message = getString(StringResources.something_wrong),
        positiveText = getString(StringResources.dialog_action_ok),
        onPositive = {
          gotoDashboard()
        },
        cancelable = false,
        cancelOnTouchOutside = false
    )
  }

  private fun gotoDashboard() {
    // Starts MainActivity first, then schedules the finish of this activity.
    MainActivity.start(context)
    finishSelf()
  }

  private fun finishSelf() {
    // After 200 ms the host activity finishes, if it still exists.
    mHandler?.postDelayed({
      activity?.finish()
    }, 200L)
  }
}
