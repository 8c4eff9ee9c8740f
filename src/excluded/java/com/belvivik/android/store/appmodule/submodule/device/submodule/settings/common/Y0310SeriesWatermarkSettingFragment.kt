/*
 * Lets the user pick a watermark mode and a time format for one device, found by the id passed in
 * the arguments under KEY_ID. onViewCreated attaches two lazily built single-choice lists.
 * getWatermarkMode then reads the device info, stores the current values in mode and timeMode and
 * ticks the matching rows. A click moves the tick and overwrites the same field. save sends both
 * values to the device and closes the screen.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.Watermark
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.SettingListBinding
import dialog.FragmentNavigator2
import dialog.add
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.StringRes
import rxutil.applyDefaults
import rxutil.withLoading

/**
 * 水印设置
 */
class Y0310SeriesWatermarkSettingFragment : BaseFragment() {

    private var _binding: SettingListBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView, which clears _binding; access outside
     * that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Looked up again on every access, so if DeviceRepository cannot find the device, both the
     * read and save return silently.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }

    /**
     * Both stay null until the device read or a click sets them; save treats a null in either as
     * nothing to send.
     */
    private var mode: Watermark.Mode? = null
    private var timeMode: Watermark.TimeFormat? = null

    private val modeAdapter: ModeEntityAdapter by lazy {
        val ra = ModeEntityAdapter(emptyList())
        ra.setOnItemClickListener { _, _, position ->
            val item = ra.getItem(position)
            if (item != null && !item.isHeader) {
                mode = item.t
                // del origin check tick
                val originTickIndex = ra.data.indexOfFirst { !it.isHeader && it.isChecked }
                ra.getItem(originTickIndex)?.isChecked = false
                ra.notifyItemChanged(originTickIndex)
                // add new check tick
                item.isChecked = true
                ra.notifyItemChanged(position)
            }
        }

        val items = mutableListOf<WatermarkModeEntity>()
        items.add(WatermarkModeEntity(Watermark.Mode.ALL))
        items.add(WatermarkModeEntity(Watermark.Mode.TIME_ONLY))
        items.add(WatermarkModeEntity(Watermark.Mode.NONE))
        ra.setNewData(items)
        ra
    }

    private val timeAdapter: TimeEntityAdapter by lazy {
        val ra = TimeEntityAdapter(emptyList())
        ra.setOnItemClickListener { _, _, position ->
            val item = ra.getItem(position)
            if (item != null && !item.isHeader) {
                timeMode = item.t
                // del origin check tick
                val originTickIndex = ra.data.indexOfFirst { !it.isHeader && it.isChecked }
                ra.getItem(originTickIndex)?.isChecked = false
                ra.notifyItemChanged(originTickIndex)
                // add new check tick
                item.isChecked = true
                ra.notifyItemChanged(position)
            }
        }

        val items = mutableListOf<WatermarkTimeEntity>()
        // Index 0 is a title row, so F12 sits at index 1 and F24 at index 2; the click listener
        // ignores the title row because it is a header.
        items.add(WatermarkTimeEntity(getString(StringRes.watermark_setting_time_format_title)))
        items.add(WatermarkTimeEntity(Watermark.TimeFormat.F12))
        items.add(WatermarkTimeEntity(Watermark.TimeFormat.F24))
        ra.setNewData(items)
        ra
    }

    private fun getWatermarkMode() {
        val device = this.device ?: return
        device.p2p?.getDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())
                ?.withLoading(requireContext())
                ?.applyDefaults()
                ?.subscribe({ info ->
                    val mode = info?.watermarkMode
                    if (mode != null) {
                        // The raw device value is converted to Int before mapping to the enum; if
                        // no row holds that mode, idx is -1 and no tick is shown, though mode is
                        // still set.
                        this.mode = Watermark.Mode.fromInt(mode.toInt())
                        val idx = modeAdapter.data.indexOfFirst { it.t == this.mode }
                        if (idx != -1) {
                            modeAdapter.data[idx].isChecked = true
                            modeAdapter.notifyItemChanged(idx)
                        }
                    }
                    // A device that reports no time format is treated as 24-hour, so the F24 row
                    // gets ticked.
                    val timeFormat = (info?.timeFormat ?: Watermark.TimeFormat.F24.value)
                    this.timeMode = Watermark.TimeFormat.fromInt(timeFormat)
                    val timeIdx = timeAdapter.data.indexOfFirst { it.t == this.timeMode }
                    if (timeIdx != -1) {
                        timeAdapter.data[timeIdx].isChecked = true
                        timeAdapter.notifyItemChanged(timeIdx)
                    }
                }, {
                    // Failure is only logged, so mode and timeMode stay null and a later save
                    // closes without writing.
                    p_2.s("获取设备详情失败,error:$it")
                })?.add(mDisposables)
    }

    private fun save() {
        val currentMode = this.mode
        val currentTimeMode = this.timeMode
        // A null here means the read failed or returned no mode and the user picked nothing, so
        // the screen closes without a request.
        if (currentMode == null || currentTimeMode == null) {
            FragmentNavigator2.close(this)
            return
        }
        // Without a device the screen stays open and pressing save does nothing.
        val device = this.device ?: return
        device.p2p?.setWatermark(currentMode, currentTimeMode)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.withLoading(requireContext())
                ?.subscribe({
                    // Closes only on success; on failure the error is shown and the screen stays
                    // open so the user can retry.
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
        // Only the view binding is dropped; the lazy adapters live as long as the fragment and
        // keep their ticks.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(StringRes.watermark_setting_title))

        binding.modeList.adapter = modeAdapter
        binding.timeList.adapter = timeAdapter

        binding.saveButton.setOnClickListener {
            save()
        }

        // Runs after both adapters are attached, so the notifyItemChanged calls in the result
        // reach the visible lists.
        getWatermarkMode()
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
