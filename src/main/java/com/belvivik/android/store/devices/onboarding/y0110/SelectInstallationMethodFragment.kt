/*
 * Lets the user choose how the Y0110 camera is installed and opens the first step of that flow.
 * The wiring item leads to WPStep1Fragment and the power item to PAStep1Fragment, each replacing
 * the content frame through the parent fragment manager.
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
import app.ui.binding.Y0110PairBinding

class SelectInstallationMethodFragment : BaseFragment() {

    companion object {
        fun newInstance(): SelectInstallationMethodFragment {
            return SelectInstallationMethodFragment()
        }
    }

    @Suppress("JoinDeclarationAndAssignment")
    private var binding: Y0110PairBinding?

    init {
        binding = null
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_title_0))
    }

    /**
     * The binding exists only between onCreateView and onDestroyView, and these safe calls do
     * nothing if no view is bound.
     */
    override fun initListeners() {
        binding?.wiringItem?.setOnClickListener { goWiringSteps() }
        binding?.powerItem?.setOnClickListener { goPowerSteps() }
    }

    private fun goWiringSteps() {
        FragmentNavigator.replaceFragment(parentFragmentManager, WPStep1Fragment.create(), ViewIds.contentFrame)
    }

    private fun goPowerSteps() {
        FragmentNavigator.replaceFragment(parentFragmentManager, PAStep1Fragment.create(), ViewIds.contentFrame)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = Y0110PairBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Dropped when the view goes, so a fragment kept on the back stack holds no reference to
        // its old view tree.
        binding = null
        super.onDestroyView()
    }

}
