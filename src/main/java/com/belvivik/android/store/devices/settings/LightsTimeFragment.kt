/*
 * Lets the user pick one of four light timer durations (15, 30, 60 or 90 seconds) for a device and
 * sends the choice to the device as soon as it is tapped. The device is found by the serial passed
 * in the arguments. The adapter's checked row mirrors the cached bulbTimer, which defaults to 30.
 * A tap moves the check through selectItem, then save sends the value over p2p. On success the
 * cached info is updated; on failure the check moves back to the cached value and an error toast
 * is shown.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.FragmentSensitivitySettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class LightsTimeFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Resolved on first use from the KEY_ID argument; the !! throws if the argument is missing or
     * no device has that serial, so the fragment must always be created with a valid KEY_ID.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    /**
     * Set in onCreateView; later access goes through ?. so nothing happens before inflation.
     */
    private var binding: FragmentSensitivitySettingBinding? = null

    private val adapter by lazy { TimeItemAdapter() }

    // MARK: - Save settings

    private fun save() {
        // Sends the first checked row, so selectItem must have run first; with no row checked
        // there is nothing to send and the screen just closes.
        val value = adapter.data.firstOrNull { it.isChecked }?.value
        if (value == null) {
            navBack()
            return
        }
        device.p2p.setBulbTimer(value)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    // The cache changes only after the device confirms, so the rollback in the
                    // error branch restores the last confirmed value; the screen stays open on
                    // success.
                    device.info?.bulbTimer = value
                },
                { cause ->
                    selectItem(device.info?.bulbTimer ?: 30)
                    // The line above moves the check back to the cached timer (30 if none is
                    // cached) so the list again shows the device's real setting.
                    showErrorToast(requireContext(), cause)
                }
            )
            .addToComposite(mDisposables)
    }

    /**
     * Unchecks the currently checked row, then checks the row whose value matches, notifying only
     * those rows; a value with no matching option, e.g. 45, leaves nothing checked, and save would
     * then just navigate back.
     */
    private fun selectItem(value: Int) {
        val oldItemIndex = adapter.data.indexOfFirst { it.isChecked }
        if (oldItemIndex != -1) {
            adapter.data[oldItemIndex].isChecked = false
            adapter.notifyItemChanged(oldItemIndex)
        }
        val newItemIndex = adapter.data.indexOfFirst { it.value == value }
        if (newItemIndex != -1) {
            adapter.data[newItemIndex].isChecked = true
            adapter.notifyItemChanged(newItemIndex)
        }
    }

    // MARK: - BaseFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSensitivitySettingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set title
        binding?.navigationBar?.navigationBarTitleTv?.text = getString(R.string.lights_time_title)

        // Set up recyclerView
        binding?.listRv?.layoutManager = LinearLayoutManager(requireContext())
        binding?.listRv?.adapter = adapter

        // Set back button to go back
        binding?.navigationBar?.btnLeft?.setOnClickListener {
            navBack()
        }

        // When selecting item
        adapter.setOnItemClickListener { _, _, position ->
            val clickedItem = adapter.getItem(position)
            if (clickedItem != null) {
                val oldValueIndex = adapter.data.indexOfFirst { it.isChecked }
                // Tapping the row that is already checked skips the device call entirely.
                if (oldValueIndex == position) return@setOnItemClickListener // If user just clicked the same value, do nothing.
                // The check moves before the request is made, so the list shows the new value
                // while it is in flight.
                selectItem(clickedItem.value)
                save()
            }
        }

        // Populate options
        adapter.setNewData(listOf(
            TimeItem(15, "15s"),
            TimeItem(30, "30s"),
            TimeItem(60, "60s"),
            TimeItem(90, "90s")
        ))

        // The value we're displaying, default 30
        val value = device.info?.bulbTimer ?: 30
        // For example, a cached bulbTimer of 60 checks the third row.
        selectItem(value)
    }
}
