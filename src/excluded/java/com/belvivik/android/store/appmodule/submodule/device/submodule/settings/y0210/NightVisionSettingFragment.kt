/*
 * Shows a fixed list of three night-vision options and marks the device's current setting once it
 * is read over the device's p2p session. The user then picks an option and saves it back. The
 * light field holds the chosen value, and each option's isChecked flag mirrors it through
 * selectItem. Both the initial load and taps feed the same path. The load runs asynchronously
 * after the list is filled, and save sends whatever light holds at that moment.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.Light210
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ResourceUtils
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.getJsonString
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.SettingListBinding
import extensions.FragmentNavigator
import extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import reporting.ErrorReporter
import repository.DeviceRepository
import rx.bindToLifecycle

class NightVisionSettingFragment : BaseFragment() {

    private var _binding: SettingListBinding? = null

    private var light: Light210? = null

    /**
     * The ID comes from the KEY_ID argument. This throws DeviceNotFoundException when the argument
     * is missing or the repository finds no device. It is first touched in getLight during
     * onViewCreated.
     */
    private val device: Device by lazy {
        val id = arguments?.getString(KEY_ID)
        id?.let { DeviceRepository.getDevice(it) } ?: throw DeviceNotFoundException(id ?: "Invalid argument")
    }

    private val adapter: TextOptionAdapter by lazy {
        TextOptionAdapter()
    }

    /**
     * This is only valid between onCreateView and onDestroyView. Outside that window the !!
     * throws.
     */
    private val binding
        get() = _binding!!

    class TextOptionAdapter : BaseQuickAdapter<TextOption, BaseViewHolder>(R.layout.item_text_option_210) {

        public override fun convert(helper: BaseViewHolder, item: TextOption) {


            val value = item.value
            // The label is picked from the raw value: 0 and 1 get their own strings, and any other
            // value gets the "on" string.
            helper.setText(R.id.title_tv, when(value) {
                0 -> ResourceUtils.getString(R.string.night_vision_off_off)
                1 -> ResourceUtils.getString(R.string.night_vision_automatic)
                else -> ResourceUtils.getString(R.string.night_vision_on)
            })
            helper.setVisible(R.id.arrow_iv, item.isChecked)

            // The condition is false only for the last row, so the last row's separator is handled
            // differently from all the others.
            helper.setGone(R.id.separator, helper.layoutPosition != data.size - 1)
        }

    }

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

        TitleUtils.setTitle(this, getString(R.string.night_vision_setting_title))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.saveButton.setOnClickListener {
            save()
        }

        // A tap stores the tapped option's value as light and moves the checkmark. The !! throws
        // if fromInt does not map the value.
        adapter.setOnItemClickListener { _, _, i ->

            adapter.getItem(i)?.let {
                this.light = Light210.fromInt(it.value)!!
                selectItem(light!!)
            }

        }

        // No option is checked at first. A check appears when getLight succeeds or the user taps a
        // row.
        adapter.setNewData(listOf(
            TextOption(Light210.AUTO.toString(), Light210.AUTO.value),
            TextOption(Light210.ON.toString(), Light210.ON.value),
            TextOption(Light210.OFF.toString(), Light210.OFF.value)
        ))

        // The result arrives later, and on success it replaces light and the checkmark. This
        // happens even if the user tapped a row in the meantime.
        getLight()
    }

    private fun getLight() {

        device.p2p
            .getNightVision()
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(requireContext())
            .subscribe({
                light = it

                selectItem(light!!)
            }, {
                val map = mutableMapOf(
                    "device" to getJsonString(device),
                    "P2PSession" to getJsonString(device?.p2p)
                )

                // The failure is reported with the device and its p2p session as JSON. The
                // dialog's callback then leaves the screen.
                ErrorReporter.report("NightViewing", it, map)

                context?.showP2PErrorDialog {
                    FragmentNavigator.navigateBack(this)
                }
            })
            .addTo(mDisposables)

    }

    /**
     * If nothing was loaded or tapped, this just goes back without sending anything. On failure,
     * the error is shown and the screen stays open.
     */
    private fun save() {

        if (light == null) {

            FragmentNavigator.navigateBack(this)
            return
        }

        device.p2p.setNightVision(light!!.value)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(requireContext())
            .subscribe({
                FragmentNavigator.navigateBack(this)
            }, {
                context.showError(it)
            })
            .addTo(mDisposables)

    }

    /**
     * The previous row is cleared first, then the matching row is checked, so at most one row ends
     * up checked. For example, going from AUTO to OFF unchecks index 0, checks index 2, and
     * rebinds just those two rows. If no row matches, none stays checked.
     */
    private fun selectItem(light: Light210) {

        adapter.data.indexOfFirst {
            it.isChecked
        }.let {
            if (it != -1) {

                adapter.data[it].isChecked = false
                adapter.notifyItemChanged(it)
            }
        }

        adapter.data.indexOfFirst {
            it.value == light.value
        }.let {
            if (it != -1) {

                adapter.data[it].isChecked = true
                adapter.notifyItemChanged(it)
            }
        }
    }

    companion object {

        /**
         * Argument key that the caller must set to the device ID.
         */
        const val KEY_ID = "device_id"

    }

}
