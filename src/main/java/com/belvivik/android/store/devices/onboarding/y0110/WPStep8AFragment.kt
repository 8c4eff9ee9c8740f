/*
 * Shows step 8A, where the wiring flow branches. The continue button goes straight to step 9,
 * while the bottom button detours to step 8B, which shows the same step-8 title and also leads on
 * to step 9. Each move replaces this fragment in the content frame, and the action button cancels
 * the onboarding through the host activity.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PairWiringBinding6
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class WPStep8AFragment : BaseFragment() {

    companion object {
        fun create(): WPStep8AFragment {
            return WPStep8AFragment()
        }
    }

    /**
     * Only non-null between onCreateView and onDestroyView.
     */
    private var binding: PairWiringBinding6? = null

    /**
     * Both button listeners are skipped silently if the binding is not yet inflated. The cancel
     * action assumes a Y0110OnboardingActivity host.
     */
    override fun initListeners() {
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        binding?.continueButton?.setOnClickListener {
            goNext()
        }
        // Detour branch: step 8B offers the other step-8 layout and then continues to step 9.
        binding?.bottomButton?.setOnClickListener {
            goStep8B()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PairWiringBinding6.inflate(inflater, container, false)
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

    private fun goStep8B() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            WPStep8BFragment.create(),
            ViewIds.contentFrame
        )
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
