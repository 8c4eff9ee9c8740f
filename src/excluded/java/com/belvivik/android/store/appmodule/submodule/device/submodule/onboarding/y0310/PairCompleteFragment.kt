/*
 * Shows the final screen of a successful pairing, where the done button opens the main activity
 * and then closes the hosting activity 200 ms later. The view binding is only valid between
 * onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.PairCompleteBinding

class PairCompleteFragment : BaseFragment() {

    private var _binding: PairCompleteBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared the binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairCompleteBinding.inflate(inflater, container, false)

        binding.doneButton.setOnClickListener {
            MainActivity.start(context)
            // The finish runs 200 ms after the start request, through the root view's message
            // queue.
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

    companion object {
        fun create() = PairCompleteFragment()
    }
}
