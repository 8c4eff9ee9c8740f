/*
 * Lets the user pick a device's recording duration from a short list of second values and writes
 * the choice back to the device over its p2p channel. Once the view exists, the list is filled,
 * the current duration is read from the device and the matching row is checked. Tapping a
 * different row stores it, checks it and saves at once. A failed read shows a help error and
 * leaves the screen, while a failed save shows a toast.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.ListBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class RecordingDurationFragment : BaseFragment() {

    private var _binding: ListBinding? = null
    private val binding get() = _binding!!

    /**
     * Looked up again on every access from the serial number in the arguments, and throws if the
     * argument or the device is missing.
     */
    private val device: Device
        get() = arguments?.getString(EXTRA_DEVICE_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    /**
     * Stays null until the device read succeeds or a row is tapped, and save leaves the screen
     * without writing while it is null.
     */
    private var recordingDuration: Int? = null
    /**
     * Built on first access from onViewCreated, so the device lookup and list build happen only
     * once the view exists.
     */
    private val adapter: SecondsItemAdapter by lazy {
        SecondsItemAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = data
                    .indexOfFirst { it.isChecked }

                // Tapping the already selected duration does nothing
                if (item == position) return@setOnItemClickListener

                getItem(position)?.let { listItem ->
                    val duration = listItem.data
                    // Set before save because save sends this field, not the tapped item.
                    recordingDuration = duration
                    AdapterUtils.checkItemWithData(this, duration)
                    save()
                }
            }

            val list = mutableListOf(
                ListItem(10),
                ListItem(15),
                ListItem(20)
            )
            // Type W0001 offers 10, 15 and 20 seconds, and every other type also gets 30.
            if (device.type != DeviceType.W0001) {
                list.add(ListItem(30))
            }
            setNewData(list)
        }
    }

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding is kept until onDestroyView clears it, and the binding getter throws outside
        // that span.
        return ListBinding.inflate(inflater, container, false).also { _binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.recording_duration_title))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter

        getRecordingDuration()
    }

    private fun getRecordingDuration() {
        // Results are moved to the main thread because both callbacks touch the adapter or the UI,
        // and the subscription joins mDisposables.
        device.p2p.getRecordingDuration()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                { duration ->
                    recordingDuration = duration
                    AdapterUtils.checkItemWithData(adapter, duration!!)
                },
                {
                    context?.showP2PErrorWithHelp(device.type) {
                        popBackStackIfAdded()
                    }
                }
            )
            .addToComposite(mDisposables)
    }

    private fun save() {
        if (recordingDuration == null) {
            popBackStackIfAdded()
            return
        }
        // Success needs no UI change, since the row was already checked before saving.
        device.p2p.setRecordingDuration(recordingDuration!!)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                { },
                { showErrorToast(context, it!!) }
            )
            .addToComposite(mDisposables)
    }
}
