/*
 * Runs the first screen of the Y0510 camera flow inside the host activity's contentFrame. The Next
 * button moves on to Y0510Camera2Fragment only once the activity-scoped view model holds a device
 * token, fetching one behind a loading indicator if needed. If the fetch fails, a modal dialog
 * sends the user to MainActivity and then finishes the host activity through a main-looper
 * handler. The handler lives from onCreateView to onDestroy, and the binding only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.other.widget.HintRecyclerView
import databinding.Y0510Camera1Binding
import helper.DialogHelper
import helper.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class Y0510Camera1Fragment : BaseFragment() {

    companion object {
        fun create() = Y0510Camera1Fragment()
    }

    /**
     * Scoped to the host activity, so the token it holds is shared with other fragments of that
     * activity and outlives replacing this fragment.
     */
    private val pairViewModel by activityViewModels<Y0510CameraViewModel>()

    private var _binding: Y0510Camera1Binding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding: Y0510Camera1Binding get() = _binding!!

    /**
     * Null outside the onCreateView to onDestroy window, so finishSelf quietly does nothing then.
     */
    private var mHandler: Handler? = null

    private fun finishSelf() {
        // The finish runs 200 ms after MainActivity.launch, not at once, and onDestroy drops it if
        // this fragment goes first.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, so the delayed finish cannot
        // fire on a destroyed fragment.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null

        super.onDestroy()
    }

    override fun initViews() {

        title = getString(StringRes.y0510_title_1)

        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        setActionListener {
            // Assumes the host is Y0510CameraActivity; any other host makes this cast throw.
            val activity = activity as Y0510CameraActivity
            activity.actionForCancel()
        }

        binding.nextBtn.setOnClickListener {
            if (pairViewModel.deviceTokenInfo != null) {
                // 配网凭证直接进入下一步
                goNext()
            } else {
                // 重新获取配网凭证
                pairViewModel.clearDisposables()
                showLoading()
                // Three callbacks follow: success, failure and an empty one; both real paths hide
                // the loading indicator after acting.
                pairViewModel.fetchDeviceToken({
                    goNext()
                    hideLoading()
                }, {
                    actionForNoToken()
                    hideLoading()
                }, {
                })
            }
        }

        binding.helpBtn.setOnClickListener {
            goHelpDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = Y0510Camera1Binding.inflate(inflater, container, false)

        // Built again on each view creation but cleared only in onDestroy.
        mHandler = Handler(Looper.getMainLooper())

        return binding.root
    }

    override fun onDestroyView() {

        _binding = null

        super.onDestroyView()
    }

    private fun goHelpDialog() {
        val context = context ?: return
        // Uses the same common hint bottom sheet as the next screen, filled with two step texts.
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(LayoutRes.bottom_sheet_common_hint)
        val view = dialog.view
        val hintRv = view.findViewById<HintRecyclerView>(IdRes.hintRv)
        val finishBtn = view.findViewById<MaterialButton>(IdRes.finishBtn)

        hintRv.setDate(listOf(
            resources.getString(StringRes.y0510_step_1_2),
            resources.getString(StringRes.y0510_step_1_3)
        ))

        finishBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun goNext() {
        // Swaps this fragment for the next one inside contentFrame of the parent fragment manager.
        with(parentFragmentManager) {
            FragmentNavigator.replaceFragment(this, Y0510Camera2Fragment.create(), IdRes.contentFrame)
        }
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)

        finishSelf()
    }

    /**
     * Does nothing once detached, since context is then null; the dialog cannot be dismissed, so
     * OK is the only way out, leading to gotoDashboard.
     */
    fun actionForNoToken() {
        context?.let { ctx ->
            DialogHelper.showDialog(ctx,
                message = getString(StringRes.something_wrong),
                positiveAction = getString(StringRes.dialog_action_ok),
                positiveClick = {
                    gotoDashboard()
                },
                cancelable = false,
                cancelOnTouchOutside = false)
        }
    }
}
