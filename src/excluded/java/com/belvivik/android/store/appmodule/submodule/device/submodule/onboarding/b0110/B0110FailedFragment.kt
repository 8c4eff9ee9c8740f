/*
 * Shows the onboarding failure screen. Its retry button clears the token in the activity-scoped
 * B0110ChimeViewModel that the other wizard steps share. It then returns the back stack to the
 * entry tagged "B0110Chime1Fragment".
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.B0110FailedBinding
import dialog.FragmentNavigator

/**
 * B0110 Chime 配网向导 失败 Fragment
 *
 * 点击按钮 → 清除 Token 并返回第一步
 */
class B0110FailedFragment : BaseFragment() {

    private var _binding: B0110FailedBinding? = null
    /**
     * activityViewModels returns the instance the other wizard steps use, so clearing the token
     * here is visible to them.
     */
    private val mViewModel: B0110ChimeViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = B0110FailedBinding.inflate(inflater, container, false)

        binding.btnRetry.setOnClickListener {
            gotoStep1()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun gotoStep1() {
        // The token is cleared before navigating, so step one reappears with no stored token, and
        // confirmBinding does nothing until createToken succeeds again.
        mViewModel.clearDeviceToken()
        FragmentNavigator.backTo(
            parentFragmentManager,
            "B0110Chime1Fragment"
        )
    }

    /**
     * Valid only while the view exists; it throws once onDestroyView has set _binding to null.
     */
    private val binding get() = _binding!!

    companion object {
        fun newInstance(): B0110FailedFragment {
            return B0110FailedFragment()
        }
    }
}
