/*
 * Drives the first of the Y0910 camera screens: Next moves on to Y0910Camera2Fragment only once
 * the activity-scoped view model holds token info, fetching it first when absent. A failed fetch
 * shows a non-cancelable dialog whose OK opens MainActivity and then finishes the host activity
 * after a short delay. The binding exists only between onCreateView and onDestroyView, while the
 * main-thread handler is kept until onDestroy so the delayed finish can be cancelled.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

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
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.Y0910Camera1Binding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class Y0910Camera1Fragment : BaseFragment() {
    companion object {
        fun newInstance(): Y0910Camera1Fragment {
            val fragment = Y0910Camera1Fragment()
            return fragment
        }
    }

    /**
     * Scoped to the host activity, so token info fetched here stays in the same view model after
     * this fragment is replaced.
     */
    private val pairViewModel: Y0910CameraViewModel by activityViewModels()

    private var _binding: Y0910Camera1Binding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so listeners must not touch it
     * once the view is gone.
     */
    private val binding get() = _binding!!

    private var handler: Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = Y0910Camera1Binding.inflate(inflater, container, false).let {
        _binding = it
        handler = Handler(Looper.getMainLooper())
        it.root
    }

    override fun onDestroy() {
        // Drops a still-pending delayed finish, so a fragment destroyed within the 200 ms never
        // finishes the activity afterwards.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0310_title_1))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    /**
     * The cancel action casts the host to Y0910CameraActivity, so any other host throws
     * ClassCastException on tap.
     */
    override fun initListeners() {
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }

        binding.nextButton.setOnClickListener {
            // Token info that is already present skips the network fetch, so repeated visits go
            // straight to the next screen.
            if(null != pairViewModel.getTokenInfo()) {
                goNext()
            } else {
                doFetchDeviceToken()
            }
        }

        binding.helpButton.setOnClickListener {
            goHelpDialog()
        }
    }

    private fun goNext() {
        FragmentNavigator.replace(parentFragmentManager,
            Y0910Camera2Fragment.newInstance(),
            IdRes.contentFrame)
    }

    // No token yet: fetch it first, then continue or report the failure
    private fun doFetchDeviceToken() {
        pairViewModel.clearDisposables()

        showLoading()
        // The first callback is the success path and the second the failure path; both hide the
        // loading indicator after acting, and the third does nothing.
        pairViewModel.fetchDeviceToken({
            goNext()

            hideLoading()
        }, {
            actionForNoToken()

            hideLoading()
        }, {})
    }

    /**
     * The dialog is neither cancelable nor dismissable by outside touch, so OK is the only way
     * out; with no context nothing is shown.
     */
    internal fun actionForNoToken() {
        context?.let { ctx ->
            DialogHelper.showDialog(ctx, message = getString(StringRes.something_wrong),
                positiveAction = getString(StringRes.dialog_action_ok),
                positiveCallback = {
                    gotoDashboard()
                },
                cancelable = false,
                cancelOnTouchOutside = false)
        } ?: return
    }

    /**
     * Starts MainActivity first and finishes this activity afterwards, so the new screen is
     * already launched when the old one closes.
     */
    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun finishSelf() {
        // Without a handler, which is the case after onDestroy, nothing is posted and the activity
        // is not finished here.
        handler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    /**
     * Opens a bottom sheet with the step 1 help text in black; its noBtn only dismisses the sheet,
     * and with no context nothing opens.
     */
    private fun goHelpDialog() {
        context?.let { ctx ->
            MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(LayoutRes.bottom_sheet_onboard_default).apply {
                view.apply {
                    findViewById<TextView>(IdRes.subTitle).apply {
                        setTextColor(Color.BLACK)
                        text = getText(StringRes.y0310_step_1_help)
                    }
                    findViewById<MaterialButton>(IdRes.noBtn).setOnClickListener {
                        dismiss()
                    }
                }
            }.show()
        } ?: return
    }
}
