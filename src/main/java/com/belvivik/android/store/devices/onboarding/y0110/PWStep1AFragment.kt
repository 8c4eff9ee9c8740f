/*
 * Shows the first wiring step with a title, a cancel action and an animation, and leads either to
 * the second step or to the alternative step 1B. Continue checks the shared view model for token
 * info. When there is none, it requests a token behind a loading indicator. Success moves on to
 * step 2. Failure shows a blocking dialog whose OK opens the main screen and finishes this
 * activity 200 ms later.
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
import com.belvivik.android.store.RawResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairWiringBinding6

class PWStep1AFragment : BaseFragment() {

    private var mHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Scoped to the hosting activity, so tokenInfo set here is seen by the other step fragments in
     * that activity.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()
    /**
     * Holds a value only between onCreateView and onDestroyView; the ?. calls below do nothing
     * once it is null.
     */
    private var binding: PairWiringBinding6? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = PairWiringBinding6.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment keeps no reference to the destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_1))
        setActionText(getString(StringResources.dialog_action_cancel))
        binding?.loadingAnimation?.setAnimation(RawResources.y0110_new_onboard_1)
        binding?.loadingAnimation?.playAnimation()
    }

    private fun finishSelf() {
        // Posted to the main looper with a 200 ms delay; activity?. skips the finish if the
        // fragment has detached by then.
        mHandler?.postDelayed({ activity?.finish() }, 200L)
    }

    override fun initListeners() {
        // The cast assumes the host is Y0110OnboardingActivity and throws ClassCastException
        // otherwise.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        binding?.continueButton?.setOnClickListener {
            // An existing token, for example from an earlier pass through step 1B, is reused
            // without a new request.
            if (pairViewModel.tokenInfo != null) {
                this@PWStep1AFragment.goNext()
            } else {
                // Old subscriptions are cleared and loading is shown before the request; the
                // success and failure callbacks both hide it again.
                pairViewModel.clearSubscriptions()
                showLoading()
                pairViewModel.createToken({
                    this@PWStep1AFragment.goNext()
                    hideLoading()
                }, {
                    this@PWStep1AFragment.actionForNoToken()
                    hideLoading()
                }) {}
            }
        }
        // Switches to step 1B, which offers only its own continue button.
        binding?.bottomButton?.setOnClickListener {
            this@PWStep1AFragment.goStep1B()
        }
    }

    private fun actionForNoToken() {
        // Without a context, for example after detaching, no dialog is shown.
        context?.let {
            // Back and outside touches cannot dismiss it, so OK is the only exit.
            DialogUtils.createDialog(it,
                    message = this@PWStep1AFragment.getString(StringResources.something_wrong),
                    positiveText = this@PWStep1AFragment.getString(StringResources.dialog_action_ok),
                    onPositive = {
                        gotoDashboard()
                    },
                    cancelable = false,
                    cancelOnTouchOutside = false
            )
        }
    }

    private fun gotoDashboard() {
        // Main screen starts first, then this activity finishes after the delay in finishSelf.
        MainActivity.start(context)
        finishSelf()
    }

    private fun goNext() {
        FragmentNavigator
                .replaceFragment(parentFragmentManager, PWStep2Fragment.create(), ViewIds.contentFrame)
    }

    private fun goStep1B() {
        FragmentNavigator
                .replaceFragment(parentFragmentManager, PWStep1BFragment.newInstance(), ViewIds.contentFrame)
    }
    companion object {
        fun newInstance() = PWStep1AFragment()
    }
}
