/*
 * Success screen shown at the end of the B0110 binding flow. Its continue button, wired directly
 * in onCreateView, starts MainActivity and finishes the host activity 200 ms later.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.ChimeCompleteBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.base.BaseFragment

class B0110BindBasestationCompleteFragment : BaseFragment() {
    private var _binding: ChimeCompleteBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; access outside that window throws.
     */
    private val binding get() = _binding!!

    companion object {
        fun create() = B0110BindBasestationCompleteFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = ChimeCompleteBinding.inflate(inflater, container, false)
        binding.continueButton.setOnClickListener {
            MainActivity.start(context)
            // The binding getter is read at click time, when the view exists; after that, the
            // posted finish no longer depends on the view.
            binding.root.postDelayed({ activity?.finish() }, 200)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
