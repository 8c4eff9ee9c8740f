/*
 * Shows step 8B, the alternative eighth wiring screen reached from step 8A's bottom button. It
 * reuses step 8's title, and its continue button rejoins the main path by replacing this fragment
 * with step 9 in the content frame. The action button cancels the flow through the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairWiringBinding5
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class WPStep8BFragment : BaseFragment() {

    companion object {
        fun create(): WPStep8BFragment {
            return WPStep8BFragment()
        }
    }

    /**
     * Valid only while the view exists, and cleared in onDestroyView.
     */
    private var binding: PairWiringBinding5? = null

    /**
     * The continue listener is attached only if the binding was already inflated, and the host
     * activity must be a Y0110OnboardingActivity.
     */
    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        binding?.continueBtn?.setOnClickListener {
            goNext()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiringBinding5.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_wiring_title_8))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            WPStep9Fragment.create(),
            ViewIds.contentFrame
        )
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
