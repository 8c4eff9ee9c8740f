/*
 * Failure screen for the B0110 binding flow. Its continue button clears the device token info held
 * in the activity-shared view model. It then pops the back stack to the entry named
 * "B0110BindBasestation1Fragment", restarting the flow from that step.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.ChimeFailBinding
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator

class B0110BindBasestationFailedFragment : BaseFragment() {

    private var _binding: ChimeFailBinding? = null
    private val binding get() = _binding!!
    /**
     * Shared with the other fragments of the host activity, so clearing here affects what the
     * earlier steps see.
     */
    private val mViewModel: B0110ChimeViewModel by activityViewModels()

    companion object {
        fun create() = B0110BindBasestationFailedFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimeFailBinding.inflate(inflater, container, false)
        binding.continueButton.setOnClickListener {
            gotoStep1()
        }
        return binding.root
    }

    private fun gotoStep1() {
        // Runs before the pop, so the step returned to finds the token info already cleared.
        mViewModel.clearDeviceTokenInfo()
        FragmentNavigator.popBackStack(
            parentFragmentManager,
            "B0110BindBasestation1Fragment"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
