/*
 * Fourth wiring step. It follows the same pattern as the earlier steps: a title, a cancel action
 * handed to the host onboarding activity, and a continue button. That button replaces this
 * fragment with step five in the shared content frame.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairWiring4Binding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class WPStep4Fragment : BaseFragment() {
    companion object {
        fun create(): WPStep4Fragment = WPStep4Fragment()
    }

    /**
     * Nullable binding, set in onCreateView and cleared in onDestroyView.
     */
    private var binding: PairWiring4Binding? = null

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // No listener is attached if the binding is still null when this runs.
        binding?.continueBtn?.setOnClickListener { goNext() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiring4Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Releases the view references while the fragment may stay alive.
        binding = null
        super.onDestroyView()
    }

    private fun goNext() {
        // A new step five fragment replaces this one in contentFrame, using the parent fragment
        // manager.
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = WPStep5Fragment.create(),
            containerId = ViewIds.contentFrame,
        )
    }
}
