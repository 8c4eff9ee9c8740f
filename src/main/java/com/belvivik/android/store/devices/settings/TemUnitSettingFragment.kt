/*
 * Shows a two-row list of the Celsius and Fahrenheit strings and keeps exactly one row checked.
 * The choice is stored through SPStaticUtils under "temperature_unit_" plus the device id
 * argument, and the row's display text is what gets saved. When the view is created, the stored
 * text (the Celsius string if nothing is stored) is compared with each row's text to pick the
 * first checked row. A click moves the check with selectItem and writes the new text at once.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SPStaticUtils
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.setNavigationBarTitle
import app.ui.binding.FragmentSensitivitySettingBinding

class TemUnitSettingFragment : BaseFragment() {

    /**
     * Null when the argument is missing; string concatenation then builds the key
     * "temperature_unit_null", which all such screens share.
     */
    private val deviceId by lazy {
        arguments?.getString("device_id")
    }
    private var _binding: FragmentSensitivitySettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any other access throws.
     */
    private val binding get() = _binding!!
    private val adapter by lazy { UnitItemAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSensitivitySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.temperature_unit))
        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val unit = adapter.getItem(position) ?: return@setOnItemClickListener
            selectItem(position)
            SPStaticUtils.put("temperature_unit_" + deviceId, unit.text)
        }

        // The saved value is the localized label, so a label that matches neither string leaves no
        // row checked.
        val unit = SPStaticUtils.getString("temperature_unit_" + deviceId, getString(R.string.celsius_unit))
        arrayOf(
            getString(R.string.celsius_unit),
            getString(R.string.fahrenheit_unit)
        ).mapIndexed { index: Int, text: String ->
            UnitItem(index, text, unit == text)
        }.let {
            adapter.setNewData(it)
        }
    }

    private fun selectItem(position: Int) {
        // Unchecks the old row before checking the new one. For example, with row 0 checked, a
        // click on row 1 clears and refreshes row 0, then sets and refreshes row 1; clicking the
        // checked row clears it and sets it again.
        val oldIndex = adapter.data.indexOfFirst { it.isChecked }
        if (oldIndex != -1) {
            adapter.data[oldIndex].isChecked = false
            adapter.notifyItemChanged(oldIndex)
        }
        if (position != -1) {
            adapter.data[position].isChecked = true
            adapter.notifyItemChanged(position)
        }
    }
}
