/*
 * Last screen of the base station onboarding flow: its done button opens MainActivity and then
 * finishes the host activity 200 ms later, the same exit the naming step's cancel action uses.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.BasestationCompleteBinding

class B0110BindBasestationCompleteFragment : BaseFragment() {

    companion object {
        fun newInstance(): B0110BindBasestationCompleteFragment =
            B0110BindBasestationCompleteFragment()
    }

    private var _binding: BasestationCompleteBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BasestationCompleteBinding.inflate(inflater, container, false)
        binding.doneButton.setOnClickListener {
            MainActivity.launch(context)
            // The delayed finish is posted on this fragment's root view, so it runs on the main
            // thread after the launch call returns.
            binding.root.postDelayed({
                activity?.finish()
            }, 200)
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
