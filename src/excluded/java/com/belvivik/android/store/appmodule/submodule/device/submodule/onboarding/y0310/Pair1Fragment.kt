/*
 * Shows the first of six pairing steps in PairActivity's content frame and decides whether the
 * flow can move on to Pair2Fragment. Its next button reuses a device token already held by the
 * activity-scoped PairViewModel, or asks that model for one and then either advances or shows an
 * error dialog that leads to the main screen. View binding is valid only between onCreateView and
 * onDestroyView, while a main-thread Handler carries the delayed finish of the host activity and
 * is cleared in onDestroy.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import ad.DialogHelper
import ad.FragmentNavigator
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
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import mc.Pair1Binding

class Pair1Fragment : BaseFragment() {
    /**
     * Scoped to the host activity, so this PairViewModel instance and its deviceTokenInfo are
     * shared with any other fragment of that activity that asks for it.
     */
    private val pairViewModel by activityViewModels<PairViewModel>()

    private var _binding: Pair1Binding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every use must stay inside the
     * view's lifetime.
     */
    private val binding get() = _binding!!
    private var mHandler: Handler? = null

    companion object {
        fun newInstance() : Pair1Fragment = Pair1Fragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Pair1Binding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())

        setupView()
        setupListener()

        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        mHandler?.removeCallbacksAndMessages(null) // clear all pending Handler messages
        mHandler = null
        super.onDestroy()
    }

    private fun setupView() {
        val rootView = binding.root
        // The cancel action casts the host to PairActivity, so this fragment must be hosted there
        // or the cast throws.
        setupHeadBarWhite(rootView, "Step 1 of 6", cancel = getString(R.string.dialog_action_cancel), onCancel = { _, _ ->
            (activity as PairActivity).actionForCancel()
        })
    }

    private fun setupListener() {
        binding.nextButton.setOnClickListener {
            // A token already held is reused; only a missing one triggers a request, after the
            // model's earlier disposables are cleared.
            if (pairViewModel.deviceTokenInfo == null) {
                pairViewModel.clearDisposables()

                // Of the three callbacks, the first advances to step two, the second shows the
                // no-token error, and the third does nothing.
                pairViewModel.requestToken({
                    goNext()
                }, {
                    actionForNoToken()
                }, {
                })
            }
            else {
                goNext()
            }
        }
        binding.helpButton.setOnClickListener {
            goHelpDialog()
        }
    }

    private fun goHelpDialog() {
        val theme = context ?: return
        val dialog = MaterialDialog(theme, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)
        val contentView = dialog.view
        val subTitle = contentView.findViewById<TextView>(R.id.subTitle)
        subTitle.setTextColor(Color.BLACK)

        val noBtn = contentView.findViewById<MaterialButton>(R.id.noBtn)

        subTitle.text = this.getText(R.string.y0310_step_1_help)

        noBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    internal fun actionForNoToken() {
        val theme = (context ?: return)
        // The only callback supplied calls gotoDashboard, leaving the pairing flow for the main
        // screen.
        DialogHelper.show(theme, null, getString(R.string.history_something_wrong), null,
            getString(R.string.dialog_action_ok), null, {
                gotoDashboard()
            }, null, null, false, false, false)
    }

    internal fun goNext() {
        val frag = Pair2Fragment.newInstance()
        FragmentNavigator.replace(parentFragmentManager, frag, R.id.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    private fun finishSelf() {
        // The finish runs 200 ms later on the main thread; if onDestroy clears the handler first,
        // the pending finish is dropped and the activity stays open.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }
}
