/*
 * Shows the third power step of the Y0110 onboarding. Continue moves to PAStep4Fragment through
 * toNextFragment, and the action button hands cancelling to the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairPowerBinding2
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment

class PAStep3Fragment : BaseFragment() {
    companion object {
        fun create(): PAStep3Fragment = PAStep3Fragment()
    }

    /**
     * Assigned in onCreateView and cleared in onDestroyView, so listener setup reaches the views
     * through safe calls.
     */
    private var binding: PairPowerBinding2? = null

     private fun goNext() {
        toNextFragment(PAStep4Fragment.create())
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
        setTitle(getString(StringResources.y0110_power_title_3))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PairPowerBinding2.inflate(inflater, container, false)
        // The fragment's view is the binding's rootLayout view, and the !! holds because binding
        // was just assigned.
        return binding!!.rootLayout
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
