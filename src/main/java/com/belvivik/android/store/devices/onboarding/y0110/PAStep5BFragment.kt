/*
 * Shows one onboarding step with a title and a cancel action, where cancel goes to the hosting
 * onboarding activity and continue moves on to PAStep6Fragment.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import app.ui.binding.Y0110PairPowerBinding2

class PAStep5BFragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: Y0110PairPowerBinding2? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0110_power_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        // Any host other than Y0110OnboardingActivity throws ClassCastException here.
        setActionListener { (activity as Y0110OnboardingActivity).actionForCancel() }
        // No listener is attached if this runs before onCreateView sets binding.
        binding?.continueBtn?.setOnClickListener { goNext() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = Y0110PairPowerBinding2.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Drops the view references once the view is gone.
        binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        toNextFragment(PAStep6Fragment.newInstance())
    }

    companion object
}
