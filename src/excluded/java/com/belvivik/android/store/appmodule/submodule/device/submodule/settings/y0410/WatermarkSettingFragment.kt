/*
 * Lets the user choose one of three watermark modes for the device named by the "device_id"
 * argument and writes that choice to the device. onViewCreated wires up the list and the save
 * button, then reads the current mode over the device's p2p link and ticks the matching row. Row
 * taps and that read both write the shared `mode` field, which save sends before returning to the
 * previous screen. Both device calls deliver results on the main thread, show a loading indicator
 * and are added to `disposables`.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import adapters.WatermarkModeAdapter
import adapters.WatermarkModeItem
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.p2p
import com.belvivik.android.store.other.util.showErrorDialog
import com.belvivik.p2p.model.WatermarkMode
import databinding.WatermarkSettingBinding
import ext.addTo
import ext.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.withLoading
import util.DeviceManager
import util.handleError
import util.trackPage

class WatermarkSettingFragment : BaseFragmentNew() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: WatermarkSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window `!!` throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Stays null until the device reports a mode or the user taps a row; save treats null as
     * nothing to send.
     */
    private var mode: WatermarkMode? = null

    private val adapter: WatermarkModeAdapter by lazy {
        WatermarkModeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    mode = it.mode
                    // Keeps exactly one row ticked. For example, tapping NONE (position 2) while
                    // ALL is ticked finds index 0, clears it and redraws both rows.
                    val oldPosition = data.indexOfFirst { item -> item.isSelected }
                    getItem(oldPosition)?.isSelected = false
                    notifyItemChanged(oldPosition)
                    it.isSelected = true
                    notifyItemChanged(position)
                }
            }
            // Rows start unticked in the fixed order ALL, TIME_ONLY, NONE (positions 0 to 2); the
            // tick is applied once the device answers.
            setNewData(
                mutableListOf(
                    WatermarkModeItem(WatermarkMode.ALL, false),
                    WatermarkModeItem(WatermarkMode.TIME_ONLY, false),
                    WatermarkModeItem(WatermarkMode.NONE, false),
                )
            )
        }
    }

    /**
     * Returns null when the argument is missing or DeviceManager does not know the id, and callers
     * then skip their request.
     */
    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let {
            DeviceManager.getDevice(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = WatermarkSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view is not kept alive by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackPage(this, "Night Vision")

        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@WatermarkSettingFragment.context)
            adapter = this@WatermarkSettingFragment.adapter
        }

        binding.btnSave.setOnClickListener {
            save()
        }

        // Runs after the adapter is attached, so the notifyItemChanged call that follows the read
        // redraws a visible list.
        getWatermarkMode()
    }

    private fun getWatermarkMode() {
        // If there is no device or no p2p link, the whole chain is skipped and the list stays
        // unticked.
        getDevice()?.p2p?.getWatermarkMode()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.subscribe({
                mode = it
                // A mode that matches none of the three rows is still stored, but no row is
                // ticked.
                adapter.data.indexOfFirst { item -> item.mode == it }
                    .takeUnless { p -> p == -1 }
                    ?.let { position ->
                        adapter.data[position].isSelected = true
                        adapter.notifyItemChanged(position)
                    }
            }, {
                // A failed read shows an error dialog; closing it leaves the screen. Nothing is
                // shown if the fragment is already detached.
                context?.showErrorDialog {
                    navigateBack(this)
                }
            })
            ?.addTo(disposables)
    }

    private fun save() {
        // Nothing was read or picked, so the screen closes without writing anything.
        if (mode == null) {
            navigateBack(this)
            return
        }
        getDevice()?.p2p?.setWatermarkMode(mode!!)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.subscribe({
                // The screen only closes on success; on failure it stays open so the user can try
                // again.
                navigateBack(this)
            }, {
                handleError(context, it)
            })
            ?.addTo(disposables)
    }

}
