/*
 * Shows the fifth power step of the Y0110 onboarding, where the flow branches. Continue advances
 * to PAStep6Fragment, while tapping the bottom content opens the alternate PAStep5BFragment. Both
 * paths go through toNextFragment, and cancelling is handed to the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairPowerBinding3
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment

class PAStep5AFragment : BaseFragment() {
    companion object {
        fun create(): PAStep5AFragment = PAStep5AFragment()
    }

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so listener setup reaches the views
     * through safe calls.
     */
    private var binding: PairPowerBinding3? = null

    private fun goNext() {
        // Step 6 is built with its newInstance factory rather than a create method.
        toNextFragment(PAStep6Fragment.newInstance())
    }

    private fun goStep5B() {
        // Step 5B is constructed directly rather than through a factory.
        toNextFragment(PAStep5BFragment())
    }

    override fun initListeners() {
        // Assumes the host is Y0110OnboardingActivity; if it isn't, the cast throws
        // ClassCastException.
        setActionListener { (activity as Y0110OnboardingActivity).actionForCancel() }
        binding?.continueBtn?.setOnClickListener {
            goNext()
        }
        // The whole bottomContent view acts as the link to step 5B.
        binding?.bottomContent?.setOnClickListener {
            goStep5B()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_power_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PairPowerBinding3.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
