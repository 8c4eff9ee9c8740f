/*
 * Shows the fourth power step of the Y0110 onboarding. Continue moves to PAStep5AFragment through
 * toNextFragment, and the action button hands cancelling to the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.Y0110PairPowerBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment

class PAStep4Fragment : BaseFragment() {
    companion object {
        fun create(): PAStep4Fragment = PAStep4Fragment()
    }

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so listener setup reaches the views
     * through safe calls.
     */
    private var binding: Y0110PairPowerBinding? = null

    private fun goNext() {
        toNextFragment(PAStep5AFragment.create())
    }

    override fun initListeners() {
        // Assumes the host is Y0110OnboardingActivity; if it isn't, the cast throws
        // ClassCastException.
        setActionListener { (activity as Y0110OnboardingActivity).actionForCancel() }
        binding?.continueBtn?.setOnClickListener {
            goNext()
        }
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_power_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Y0110PairPowerBinding.inflate(inflater, container, false)
        // The !! can't fail here, because binding was assigned on the line before.
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
