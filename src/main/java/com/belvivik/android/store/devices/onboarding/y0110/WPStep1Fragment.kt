/*
 * First wiring step of the onboarding flow. Its continue button makes sure the activity-wide view
 * model holds a token before it replaces this screen with step two, and it creates the token if
 * one is missing. If creating the token fails, a dialog that cannot be cancelled starts the main
 * activity. After a short delay on a main-looper handler, the host activity is then finished. The
 * handler is created with the view and is cleared in onDestroy, so a pending finish cannot run
 * after the fragment is gone.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairWiringBinding2
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator

class WPStep1Fragment : BaseFragment() {

    companion object {
        fun create(): WPStep1Fragment = WPStep1Fragment()
    }

    /**
     * The view model is scoped to the activity, so tokenInfo set here stays available to the later
     * step fragments in the same activity.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()
    private var binding: PairWiringBinding2? = null

    /**
     * Created in onCreateView and set to null in onDestroy; finishSelf posts nothing once it is
     * null.
     */
    private var mHandler: Handler? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        binding?.continueBtn?.setOnClickListener {
            // When a token already exists, the screen moves on at once and shows no loading state.
            if (pairViewModel.tokenInfo != null) {
                goNext()
            } else {
                pairViewModel.clearSubscriptions()
                showLoading()
                // On success this navigates first and then hides loading. On error it shows the
                // failure dialog and then hides loading. The onPre callback is left empty.
                pairViewModel.createToken(
                    onSuccess = {
                        goNext()
                        hideLoading()
                    },
                    onError = {
                        actionForNoToken()
                        hideLoading()
                    },
                    onPre = { }
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiringBinding2.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding!!.root
    }

    private fun actionForNoToken() {
        // If the fragment is already detached, no dialog is shown and the user stays on this
        // screen.
        val ctx = context ?: return
        // The dialog cannot be cancelled or dismissed by touching outside it, so the OK button is
        // the only way out, and it leads to the dashboard.
        DialogUtils.createDialog(
            context = ctx,
            message = getString(StringResources.something_wrong),
            positiveText = getString(StringResources.dialog_action_ok),
            onPositive = {
                gotoDashboard()
            },
            cancelable = false,
            cancelOnTouchOutside = false,
        )
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the binding reference is dropped here and the old
        // view hierarchy is not kept.
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes the delayed finish if it is still pending, so it does not run after the fragment
        // is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = WPStep2Fragment.create(),
            containerId = ViewIds.contentFrame,
        )
    }

    // Finishes the hosting activity shortly after the dashboard has been started.
    private fun finishSelf() {
        // The activity is finished 200 ms after posting. activity?.finish() does nothing if the
        // fragment is no longer attached when the callback runs.
        mHandler?.postDelayed({
            activity?.finish()
        }, 200)
    }
}
