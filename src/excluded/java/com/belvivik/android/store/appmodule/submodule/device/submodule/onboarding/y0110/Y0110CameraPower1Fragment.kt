/*
 * Shows the first step of the power instructions and makes sure a device token exists before
 * moving on. The token lives in a view model scoped to the hosting activity, so other fragments of
 * the same activity share it. Next either advances straight to the second step or first requests a
 * token. On failure, a blocking dialog sends the user to the dashboard, and the activity is
 * finished shortly after through a main-thread handler.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.Y0110Power1Binding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.StringRes

class Y0110CameraPower1Fragment : BaseFragment() {

    companion object {

        fun newInstance(): Y0110CameraPower1Fragment {
            return Y0110CameraPower1Fragment()
        }

    }

    /**
     * Obtained through activityViewModels, so every fragment of the same activity gets this same
     * instance and its token.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()
    private var binding: Y0110Power1Binding? = null
    /**
     * Created in onCreateView and cleared in onDestroy; only used to delay finishing the activity.
     */
    private var mHandler: Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = Y0110Power1Binding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding!!.root
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so a delayed finish cannot run after this
        // fragment is destroyed.
        if (mHandler != null) mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        title = getString(StringRes.y0110_power_title_1)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    override fun initListeners() {
        // The cast assumes Y0110CameraActivity is the host; any other activity makes the cancel
        // action throw ClassCastException.
        actionListener = { (activity as Y0110CameraActivity).actionForCancel() }

        binding?.btnNext?.setOnClickListener {
            // A token already held by the shared view model skips the request entirely.
            if (pairViewModel.getTokenInfo() == null)
                requestTokenAndGo()
            else goNext()
        }
    }

    // Fetches a device token first; without one the user is sent back to the dashboard.
    private fun requestTokenAndGo() {
        pairViewModel.clearDisposables()
        showLoading()
        // The first lambda runs on success and the second on failure; both hide the loading
        // indicator, and the third lambda does nothing.
        pairViewModel.requestDeviceToken({
            goNext()
            hideLoading()
        }, {
            actionForNoToken()
            hideLoading()
        }, {})
    }

    fun actionForNoToken() {
        context?.let {
            // The dialog cannot be cancelled or dismissed by touching outside it, so its OK
            // button, which leads to the dashboard, is the only way out.
            DialogHelper.showDialog(
                it,
                message = getString(StringRes.something_wrong),
                actionLeftText = getString(StringRes.dialog_action_ok),
                clickLeft = {
                    gotoDashboard()
                },
                isCancelable = false,
                isCanceledOnTouchOutside = false
            )
        }
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun finishSelf() {
        // Finishes the activity after 200 ms on the main looper; if onDestroy has already nulled
        // the handler, nothing is posted.
        mHandler?.postDelayed({ activity?.finish() }, 200)
    }

    fun goNext() {
        // Puts step two into contentFrame through parentFragmentManager, whereas later steps move
        // on through the base class's toNextFragment.
        FragmentNavigator.showFragment(
            parentFragmentManager,
            Y0110CameraPower2Fragment.newInstance(),
            IdRes.contentFrame
        )
    }
}
