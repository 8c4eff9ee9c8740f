/*
 * Failure screen of the base station onboarding flow. Its retry button clears the device token
 * held in the activity-scoped B0110ChimeViewModel, which the other steps share. It then pops the
 * fragment back stack to the entry named B0110BindBasestation1Fragment, so the flow starts again
 * at that step.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import dialog.FragmentNavigator
import databinding.BasestationFailedBinding

class B0110BindBasestationFailedFragment : BaseFragment() {

    companion object {
        fun newInstance(): B0110BindBasestationFailedFragment =
            B0110BindBasestationFailedFragment()
    }

    private var _binding: BasestationFailedBinding? = null
    private val binding get() = _binding!!

    private val mViewModel: B0110ChimeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BasestationFailedBinding.inflate(inflater, container, false)
        binding.retryButton.setOnClickListener {
            gotoStep1()
        }

        return binding.root
    }

    private fun gotoStep1() {
        mViewModel.clearDeviceToken()
        // The pop comes after the token is cleared, so the step returned to sees the cleared view
        // model state.
        FragmentNavigator.popBackTo(parentFragmentManager, "B0110BindBasestation1Fragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
