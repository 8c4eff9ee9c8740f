/*
 * Shows the final onboarding screen. Its button launches MainActivity and, 200 ms later, finishes
 * the hosting activity, so the new screen starts before the wizard closes.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import databinding.B0110CompleteBinding

/**
 * B0110 Chime 配网完成页
 */
class B0110CompleteFragment : BaseFragment() {

    private var _binding: B0110CompleteBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = B0110CompleteBinding.inflate(inflater, container, false)

        // 点击按钮 → 跳转 MainActivity
        binding.btnDone.setOnClickListener {
            MainActivity.launch(context)
            // 延迟关闭当前 Activity
            binding.root.postDelayed({ activity?.finish() }, 200L)
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment no longer holds the destroyed view hierarchy.
        _binding = null
    }

    companion object {
        fun newInstance(): B0110CompleteFragment = B0110CompleteFragment()
    }
}
