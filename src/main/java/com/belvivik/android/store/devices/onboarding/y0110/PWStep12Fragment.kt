/*
 * Shows the wiring-instruction page that follows PWStep11Fragment and has the same structure.
 * Title and cancel text go to the toolbar, and cancel is delegated to Y0110OnboardingActivity.
 * Continue replaces this page with PWStep13Fragment in the content frame.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentY0110PairWiring7Binding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class PWStep12Fragment : BaseFragment() {

    private var binding: FragmentY0110PairWiring7Binding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentY0110PairWiring7Binding.inflate(inflater, container, false)
        return binding!!.rootView
    }

    override fun onDestroyView() {
        // Dropping the binding when the view is destroyed stops the fragment, which may outlive
        // its view, from holding the old view tree. The next onCreateView creates a new binding.
        binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(StringResources.y0110_new_wiring_title_12))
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
        FragmentNavigator.replaceFragment(parentFragmentManager, PWStep13Fragment.newInstance(), ViewIds.contentFrame)
    }
    companion object {

        fun newInstance(): PWStep12Fragment {
            return PWStep12Fragment()
        }
    }
}
