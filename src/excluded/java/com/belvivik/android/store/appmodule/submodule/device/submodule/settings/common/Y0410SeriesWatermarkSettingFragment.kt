/*
 * Lets the user pick only a watermark mode, with no time format, for a device found by the KEY_ID
 * argument. onViewCreated sets up the list. getWatermarkMode then asks the device for its mode,
 * stores it in mode and ticks the matching row. A click moves the tick and overwrites mode. save
 * writes it to the device and closes on success.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.Watermark
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.SettingListBinding
import dialog.FragmentNavigator2
import dialog.add
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.StringRes
import rxutil.withLoading

class Y0410SeriesWatermarkSettingFragment : BaseFragment() {

    private var _binding: SettingListBinding? = null
    private val binding get() = _binding!!
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }

    /**
     * Null until the read or a click sets it; save treats null as nothing to send.
     */
    private var mode: Watermark.Mode? = null

    private val adapter: ModeAdapter by lazy {
        val ra = ModeAdapter()
        ra.setOnItemClickListener { _, _, position ->
            val item = ra.getItem(position)
            if (item != null) {
                mode = item.mode
                // del origin check tick
                val originTickIndex = ra.data.indexOfFirst { it.isChecked }
                ra.getItem(originTickIndex)?.isChecked = false
                ra.notifyItemChanged(originTickIndex)
                // add new check tick
                item.isChecked = true
                ra.notifyItemChanged(position)
            }
        }

        // All three rows start unchecked; the device read ticks one of them.
        ra.setNewData(listOf(
                ModeItem(Watermark.Mode.ALL, false),
                ModeItem(Watermark.Mode.TIME_ONLY, false),
                ModeItem(Watermark.Mode.NONE, false)
        ))
        ra
    }

    private fun getWatermarkMode() {
        val device = this.device ?: return
        device.p2p?.getWatermarkMode()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.withLoading(requireContext())
                ?.subscribe({
                    mode = it
                    // Rows are matched by enum equality; a mode not in the list leaves every row
                    // unticked while mode still holds it.
                    val idx = adapter.data.indexOfFirst { item -> item.mode == it }
                    if (idx != -1) {
                        adapter.data[idx].isChecked = true
                        adapter.notifyItemChanged(idx)
                    }
                }, {
                    // On read failure the dialog's callback closes the screen, so the user never
                    // saves without a known starting mode.
                    context?.showP2PErrorDialog {
                        FragmentNavigator2.close(this)
                    }
                })?.add(mDisposables)
    }

    private fun save() {
        val currentMode = this.mode
        // Nothing was read or chosen, so the screen closes without a request.
        if (currentMode == null) {
            FragmentNavigator2.close(this)
            return
        }
        val device = this.device ?: return
        device.p2p?.setWatermarkMode(currentMode)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.withLoading(requireContext())
                ?.subscribe({
                    // Closes only on success; on failure the error is shown and the screen stays
                    // open for another try.
                    FragmentNavigator2.close(this)
                }, {
                    showError(context, it)
                })?.add(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(StringRes.watermark_setting_title))

        // The layout manager is set before the adapter so the list can lay out its rows.
        binding.modeList.layoutManager = LinearLayoutManager(context)
        binding.modeList.adapter = adapter

        binding.saveButton.setOnClickListener {
            save()
        }

        getWatermarkMode()
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
