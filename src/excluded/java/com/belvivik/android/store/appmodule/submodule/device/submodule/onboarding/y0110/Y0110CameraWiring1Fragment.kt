/*
 * Runs the first wiring step of the Y0110 camera setup. Pressing next makes sure the
 * activity-scoped view model holds a device token, then opens the second step. If no token is
 * held, it requests one and shows a loading indicator until the request ends. If the request
 * fails, a dialog appears, and its OK button launches MainActivity and finishes the host activity
 * after a short delay. That delay runs on a main-looper handler, which is created in onCreateView
 * and emptied in onDestroy.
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
import databinding.Y0110CameraWiring1Binding
import res.IdRes
import res.StringRes
import util.DialogHelper
import util.FragmentNavigator

class Y0110CameraWiring1Fragment : BaseFragment() {
    companion object {
        fun create() = Y0110CameraWiring1Fragment()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; listeners reach it through safe calls, so
     * they do nothing once the view is gone.
     */
    private var binding: Y0110CameraWiring1Binding? = null
    /**
     * Used only to delay finishing the activity; it is emptied and nulled in onDestroy, so a
     * queued finish does not run after destruction.
     */
    private var mHandler: Handler? = null

    /**
     * activityViewModels scopes this to the hosting activity, so a fetched token outlives this
     * fragment and is shared with any fragment of that activity that asks for the same type.
     */
    private val pairViewModel by activityViewModels<Y0110CameraViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = Y0110CameraWiring1Binding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding!!.root
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, including a finish queued by
        // finishSelf.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0110_wiring_title_1))
        setActionText(getString(StringRes.dialog_action_cancel))
    }

    override fun initListeners() {
        // Cancel is handed to the host; the cast throws if the fragment is hosted by any other
        // activity.
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }

        binding?.nextButton?.setOnClickListener {
            val tokenInfo = pairViewModel.getTokenInfo()
            // A token already held skips the request, so returning to this step and pressing next
            // again goes straight on.
            if (tokenInfo != null) {
                goNext()
            } else {
                pairViewModel.clearDisposables()
                showLoading()
                // Success and error each hide the loading indicator shown just before, after
                // either navigating forward or showing the failure dialog.
                pairViewModel.requestDeviceToken({
                    goNext()
                    hideLoading()
                }, {
                    actionForNoToken()
                    hideLoading()
                }, {
                    // not to do
                })
            }
        }
    }

    internal fun actionForNoToken() {
        val context: Context? = context
        // The dialog needs a context, so a detached fragment shows nothing.
        if (context == null) return
        DialogHelper.show(
            context,
            null,
            getString(StringRes.something_wrong),
            null,
            getString(StringRes.dialog_action_ok),
            null,
            { gotoDashboard() }, null,
            null,
            false,
            false,
            false
        )
    }

    internal fun goNext() {
        FragmentNavigator.navigate(parentFragmentManager, Y0110CameraWiring2Fragment.create(), IdRes.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.launch(context)
        finishSelf()
    }

    private fun finishSelf() {
        // Finishing waits 200 ms after MainActivity is launched; if onDestroy has already nulled
        // the handler, this call does nothing.
        mHandler?.postDelayed({ activity?.finish() }, 200)
    }
}
