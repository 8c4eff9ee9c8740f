/*
 * Final pairing screen whose only action returns to the dashboard. Its continue button starts
 * MainActivity and finishes the hosting activity 200 ms later, the same exit the naming step uses.
 * The binding is held only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ChimeCompleteBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.base.BaseFragment

class B0110CompleteFragment : BaseFragment() {
    companion object {
        fun create(): B0110CompleteFragment {
            return B0110CompleteFragment()
        }
    }

    private var _binding: ChimeCompleteBinding? = null
    /**
     * Throws if read after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ChimeCompleteBinding.inflate(inflater, container, false)
        binding.continueButton.setOnClickListener {
            MainActivity.start(context)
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
