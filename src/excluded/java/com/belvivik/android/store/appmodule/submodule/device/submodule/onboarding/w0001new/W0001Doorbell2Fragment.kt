/*
 * Second onboarding step, which W0001Doorbell1Fragment opens through newInstance. onCreateView
 * inflates Doorbell2Binding, runs setupView, and then wires the next button to goNext.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001new

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import databinding.Doorbell2Binding

class W0001Doorbell2Fragment : BaseFragment() {
    private var _binding: Doorbell2Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any use outside that window throws.
     */
    private val binding get() = _binding!!

    private fun goNext() {
    }

    private fun setupView() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = Doorbell2Binding.inflate(inflater, container, false)
        setupView()
        setupListener()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view after it has been destroyed.
        _binding = null
    }

    private fun setupListener() {
        binding.btnNext.setOnClickListener {
            goNext()
        }
    }

    companion object {
        fun newInstance() = W0001Doorbell2Fragment()
        const val TAG = "CameraPair1Fragment"
    }
}
