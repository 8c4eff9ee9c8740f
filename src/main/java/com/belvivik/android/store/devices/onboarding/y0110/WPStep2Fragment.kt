/*
 * Second wiring step. It shows a title and a cancel action that hands off to the host onboarding
 * activity. Its continue button replaces this fragment with step three in the shared content
 * frame.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairWiringBinding3
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class WPStep2Fragment : BaseFragment() {
    companion object {
        fun create(): WPStep2Fragment = WPStep2Fragment()
    }

    private var _binding: PairWiringBinding3? = null
    /**
     * Non-null accessor. It throws if used while _binding is null, that is, before onCreateView or
     * after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_2))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Goes straight to step three, with no check or loading state in between.
        binding.continueBtn.setOnClickListener { goNext() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairWiringBinding3.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before the super call, so no reference to the destroyed view remains.
        _binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = WPStep3Fragment.create(),
            containerId = ViewIds.contentFrame,
        )
    }
}
