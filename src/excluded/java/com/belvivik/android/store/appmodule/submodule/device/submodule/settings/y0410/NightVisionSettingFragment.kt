/*
 * Lets the user pick a night-vision light mode for one device, found by the id passed in the
 * arguments. Once the view exists it fills a three-option list, asks the device for its current
 * mode and checks the matching row. Taps change the local choice and the checked row. Save sends
 * the choice to the device and pops back on success, or pops back at once if no mode is known yet.
 * Rx subscriptions go into mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.adapter.TextOptionAdapter
import com.belvivik.android.store.model.Light
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.DialogKt
import com.belvivik.android.store.other.util.HUDKt
import com.belvivik.android.store.other.util.ToolbarHelper
import databinding.SettingListBinding
import dialog.DisposableUtils
import dialog.FragmentNavigator2
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.StringRes
import rx.RxUtils

class NightVisionSettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so binding throws outside that span.
     */
    private var _binding: SettingListBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Resolved on first use. If no device matches, it throws DeviceNotFoundException carrying the
     * id, or a fixed message when the argument is missing.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { id -> DeviceRepository.findDevice(id) }
                ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    private val adapter by lazy { TextOptionAdapter() }

    /**
     * Null until the device reports its mode or the user taps a row, and save() treats null as
     * nothing to send.
     */
    private var light: Light? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.night_vision_setting_title))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.saveButton.setOnClickListener { save() }

        // Each option's value comes from a Light, so the non-null assertion throws only if fromInt
        // cannot map it back.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { option ->
                light = Light.fromInt(option.value)!!
                selectItem(light!!)
            }
        }

        adapter.setNewData(
                listOf(
                        TextOption(getString(StringRes.night_vision_night_vision), Light.BW.value, getString(StringRes.night_vision_bw)),
                        TextOption(getString(StringRes.night_vision_spotlight_night_vision), Light.SPOTLIGHT.value, getString(StringRes.night_vision_spotlight)),
                        TextOption(getString(StringRes.night_vision_off_off), Light.OFF.value, getString(StringRes.night_vision_off))
                )
        )

        // Runs after setNewData so that selectItem finds rows to check when the reply arrives.
        getLight()
    }

    private fun getLight() {
        val disposable = RxUtils.applyContext(
                device.p2p.l0()
                        .observeOn(AndroidSchedulers.mainThread()),
                requireContext()
        ).subscribe({
            light = it
            selectItem(it)
        }, {
            // Skipped once the fragment has no context; otherwise the dialog's callback pops the
            // screen, since there is no mode to show.
            context?.let { ctx ->
                DialogKt.showErrorDialog(ctx) { FragmentNavigator2.popBack(this@NightVisionSettingFragment) }
            }
        })
        DisposableUtils.addTo(disposable, mDisposables)
    }

    private fun save() {
        val l = light

        if (l == null) {
            FragmentNavigator2.popBack(this)
        } else {
            val disposable = RxUtils.applyContext(
                    device.p2p.D1(l.value)
                            .observeOn(AndroidSchedulers.mainThread()),
                    requireContext()
            ).subscribe({ FragmentNavigator2.popBack(this) }, { e ->
                HUDKt.showError(context, e)
            })
            DisposableUtils.addTo(disposable, mDisposables)
        }
    }

    /**
     * Unchecks the previously checked row and checks the one whose value matches, refreshing only
     * those two rows. For example, going from BW to OFF updates indexes 0 and 2 of the list built
     * in onViewCreated.
     */
    private fun selectItem(light: Light) {
        val oldIndex = adapter.data.indexOfFirst { it.isChecked }

        if (oldIndex != -1) {
            adapter.data[oldIndex].isChecked = false
            adapter.notifyItemChanged(oldIndex)
        }

        val newIndex = adapter.data.indexOfFirst { it.value == light.value }
        // A value with no matching row leaves nothing checked, since the old row was already
        // cleared.
        if (newIndex != -1) {
            adapter.data[newIndex].isChecked = true
            adapter.notifyItemChanged(newIndex)
        }
    }
}
