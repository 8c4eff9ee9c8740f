/*
 * Shows the alternative first wiring step, reached from step 1A's bottom button, with the same
 * title and cancel action but no animation. Its continue button uses the token flow from 1A. Token
 * info already held by the activity-scoped view model leads straight to step 2. Otherwise a token
 * is requested behind a loading indicator. A failed request ends in a non-cancelable dialog that
 * returns to the main screen.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairWiringBinding5

class PWStep1BFragment : BaseFragment() {

    private var mHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Shared with step 1A through the activity, so a token created there skips the request here.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()
    /**
     * Set in onCreateView and nulled in onDestroyView; listeners attached through ?. are skipped
     * while it is null.
     */
    private var binding: PairWiringBinding5? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = PairWiringBinding5.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    private fun finishSelf() {
        // Delay of 200 ms on the main thread; activity?. avoids finishing once the fragment has
        // left its activity.
        mHandler?.postDelayed({ activity?.finish() }, 200L)
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        binding?.continueBtn?.setOnClickListener {
            if (pairViewModel.tokenInfo != null) {
                this@PWStep1BFragment.goNext()
            } else {
                // Loading stays visible until one of the two callbacks below runs.
                pairViewModel.clearSubscriptions()
                showLoading()
                pairViewModel.createToken({
                    this@PWStep1BFragment.goNext()
                    hideLoading()
                }, {
                    this@PWStep1BFragment.actionForNoToken()
                    hideLoading()
                }) {}
            }
        }
    }

    private fun actionForNoToken() {
        context?.let {
            // Non-cancelable and not closed by outside touches; OK leads to gotoDashboard.
            DialogUtils.createDialog(it,
                    message = this@PWStep1BFragment.getString(StringResources.something_wrong),
                    positiveText = this@PWStep1BFragment.getString(StringResources.dialog_action_ok),
                    onPositive = {
                        gotoDashboard()
                    },
                    cancelable = false,
                    cancelOnTouchOutside = false
            )
        }
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    private fun goNext() {
        // Replaces whatever occupies contentFrame in the parent fragment manager with step 2.
        FragmentNavigator
                .replaceFragment(parentFragmentManager, PWStep2Fragment.create(), ViewIds.contentFrame)
    }
    companion object {
        fun newInstance() = PWStep1BFragment()
    }
}
