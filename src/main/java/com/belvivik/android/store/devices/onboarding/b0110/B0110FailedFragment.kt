/*
 * Shows a pairing-failure screen whose continue button sends the user back to the first chime
 * step. Pressing it clears the token info held in the activity-scoped B0110ChimeViewModel, then
 * pops the back stack to the entry named B0110Chime1Fragment. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import app.ui.binding.ChimeFailBinding

class B0110FailedFragment : BaseFragment() {

    private var _binding: ChimeFailBinding? = null
    /**
     * Throws if read outside the view's lifetime, when _binding is null.
     */
    private val binding get() = _binding!!

    private val mViewModel: B0110ChimeViewModel by activityViewModels()

    private fun gotoStep1() {
        mViewModel.clearDeviceTokenInfo()
        FragmentNavigator.popBackStack(parentFragmentManager, "B0110Chime1Fragment")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ChimeFailBinding.inflate(inflater, container, false)

        binding.continueButton.setOnClickListener {
            gotoStep1()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    companion object {
        fun create(): B0110FailedFragment {
            return B0110FailedFragment()
        }
    }
}
