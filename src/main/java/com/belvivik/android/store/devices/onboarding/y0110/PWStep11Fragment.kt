/*
 * Shows one static wiring-instruction page of the Y0110 onboarding flow. Its title and cancel text
 * go to the toolbar, and cancel is handed to the hosting Y0110OnboardingActivity. The continue
 * button replaces this page with PWStep12Fragment in the content frame.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairWiring6Binding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class PWStep11Fragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The listener setup reads it with safe
     * calls, so it must run while the view exists, or the continue button stays unwired.
     */
    private var binding: PairWiring6Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiring6Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_11))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }

        binding?.continueBtn?.setOnClickListener {
            goNext()
        }
    }
    // 下一步
    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, PWStep12Fragment.newInstance(), ViewIds.contentFrame)
    }
    companion object {

        fun newInstance(): PWStep11Fragment {
            return PWStep11Fragment()
        }
    }
}
