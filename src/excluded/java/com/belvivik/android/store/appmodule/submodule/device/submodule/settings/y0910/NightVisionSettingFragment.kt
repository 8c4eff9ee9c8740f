/*
 * Shows three night-vision options for one device, lets the user pick one, and sends the choice to
 * the device on save. The current setting is read from the activity-scoped
 * DeviceSettingViewModel's deviceInfo and mapped to LightY0910. That value, like each tap, sets
 * mode and moves the single check mark through selectItem. On save, the chosen value goes to the
 * device's p2p setLightMode call, with the device looked up from the device_id argument. Success
 * writes the value back to deviceInfo and navigates up, failure shows an error, and a null mode
 * just navigates up.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.adapter.TextOptionAdapter
import com.belvivik.android.store.model.LightY0910
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import res.R
import extensions.FragmentNavigation
import extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import databinding.SettingListBinding
import rx.RxUtils
import repository.DeviceRepository

class NightVisionSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Scoped to the host activity, so the nightVisionMode written back on save is visible to other
     * fragments sharing that activity's view model.
     */
    private val viewModel: DeviceSettingViewModel by activityViewModels()

    /**
     * Stays null until a row is tapped or the stored mode maps to a LightY0910; save treats null
     * as nothing to send.
     */
    private var mode: LightY0910? = null

    private val adapter: TextOptionAdapter by lazy { TextOptionAdapter() }

    private var _binding: SettingListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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

        ToolbarHelper.setTitle(this, getString(R.string.night_vision_setting_title))

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NightVisionSettingFragment.adapter
        }
        binding.saveButton.setOnClickListener {
            save()
        }
        // Every row's value comes from a LightY0910 constant, so fromInt is expected to match; the
        // !! throws if a row ever carries a value with no match.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                LightY0910.fromInt(it.value)!!.let { mode ->
                    this.mode = mode
                    selectItem(mode)
                }
            }
        }
        // Each TextOption pairs its strings with the LightY0910 value that is compared in
        // selectItem and sent to the device.
        adapter.setNewData(
            listOf(
                TextOption(getString(R.string.night_vision_night_vision), 
                    LightY0910.BW.value,
                    getString(R.string.night_vision_bw)),
                TextOption(getString(R.string.night_vision_spotlight_night_vision), 
                    LightY0910.SPOTLIGHT.value,
                    getString(R.string.night_vision_spotlight)),
                TextOption(getString(R.string.night_vision_off_off),
                    LightY0910.OFF.value,
                    getString(R.string.night_vision_off)),
            )
        )
        // Must run after setNewData so selectItem has rows to check.
        getNightVisionMode()
    }

    private fun getNightVisionMode() {
        // A missing deviceInfo or nightVisionMode leaves everything unchanged, but an unknown
        // number still assigns null to mode through also, and no row is checked.
        viewModel.deviceInfo()?.nightVisionMode?.toInt()?.let {
            LightY0910.fromInt(it).also {
                mode = it
            }?.let {
                selectItem(it)
            }
        }
    }

    private fun save() {
        // The local copy lets the mutable property be smart-cast to non-null for the rest of the
        // method.
        val mode = mode
        if (mode == null) {
            FragmentNavigation.navigateUp(this)
            return
        }
        // If the argument is missing, the device is not found, or it has no p2p, the whole chain
        // is null and the screen stays open with no request sent.
        getDevice()?.p2p?.setLightMode(mode.value)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { RxUtils.withLoading(it, requireContext()) }
            ?.subscribe({
                viewModel.deviceInfo()?.nightVisionMode = mode.value
                FragmentNavigation.navigateUp(this)
            }, {
                showError(context, it)
            })
            ?.addTo(mDisposables)
    }

    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let(DeviceRepository::findDevice)
    }

    /**
     * Keeps at most one row checked. For example, with SPOTLIGHT checked and mode OFF, row 1 is
     * unchecked, row 2 is checked, and both rows are redrawn.
     */
    private fun selectItem(mode: LightY0910) {
        // This is -1 when nothing is checked yet, as on first load, so the unchecking step is
        // skipped.
        var oldIndex = adapter.data.indexOfFirst { it.isChecked }
        if (oldIndex != -1) {
            adapter.data[oldIndex].apply {
                isChecked = false
            }
            adapter.notifyItemChanged(oldIndex)
        }
        adapter.data.indexOfFirst {
            it.value == mode.value
        }.let { index ->
            if (index != -1) {
                adapter.data[index].apply {
                    isChecked = true
                }
                adapter.notifyItemChanged(index)
            }
        }
    }

}
