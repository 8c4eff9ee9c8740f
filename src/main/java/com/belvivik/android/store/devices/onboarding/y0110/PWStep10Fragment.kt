/*
 * Shows a wiring instruction screen of Y0110 onboarding. Its continue button replaces it with step
 * 11 in the same content frame, and the action-bar cancel is handed to the hosting
 * Y0110OnboardingActivity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.PairWiring5Binding

class PWStep10Fragment : BaseFragment() {

    /**
     * Nullable because the binding exists only between onCreateView and onDestroyView.
     */
    private var binding: PairWiring5Binding? = null

    companion object {

        fun newInstance(): PWStep10Fragment {
            return PWStep10Fragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiring5Binding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_10))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        // The host is cast to Y0110OnboardingActivity, so this fragment must be shown inside that
        // activity.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        binding?.continueBtn?.setOnClickListener {
            goNext()
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Uses replace rather than add, so this step leaves the content frame when step 11 appears.
     */
    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            PWStep11Fragment.newInstance(),
            ViewIds.contentFrame
        )
    }
}
