/*
 * Shows a single switch that mirrors the boolean preference "p2p_report" stored through
 * SPStaticUtils. The stored value is read once when the view is created and written back on every
 * click. The binding is held only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.blankj.utilcode.util.SPStaticUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.setNavigationBarTitle
import app.ui.binding.EnableLoggingBinding

class EnableLoggingFragment : BaseFragment() {
    private var _binding: EnableLoggingBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = EnableLoggingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.device_settings_network_diagnosis_title))
        // A key that was never written reads as false, so the switch starts off.
        binding.loggingSw.isChecked = SPStaticUtils.getBoolean("p2p_report")
        binding.loggingSw.setOnClickListener {
            // The click listener runs after the switch has toggled, so isChecked is already the
            // new state being stored.
            SPStaticUtils.put("p2p_report", (it as SwitchCompat).isChecked)
        }
    }
}
