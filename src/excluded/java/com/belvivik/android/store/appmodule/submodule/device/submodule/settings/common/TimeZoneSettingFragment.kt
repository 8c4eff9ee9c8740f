/*
 * Lets the user pick one of the time zone IDs the JVM knows, narrow the list by typing, and send
 * the choice to the device. The adapter is created on first access with the full list. Item clicks
 * move the single selected flag and store the choice in timeZone, which save() later sends over
 * p2p before returning to the previous screen.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.TimeZoneSettingBinding
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.TimeZone
import repository.DeviceRepository
import res.StringRes
import rxutil.applyLoading

class TimeZoneSettingFragment : BaseFragment() {

    private var _binding: TimeZoneSettingBinding? = null
    private var timeZone: TimeZone? = null

    /**
     * Built once with every item unselected; it stays the unfiltered source that each search
     * filters from.
     */
    private val timeZoneList by lazy {
        TimeZone.getAvailableIDs()
            .map { TimeZoneItem(TimeZone.getTimeZone(it), false) }
    }

    private val adapter by lazy {
        TimeZoneAdapter().apply {
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    timeZone = item.timeZone
                    // Searched in the adapter's current data, so with a filter active only visible
                    // items are cleared; the index is -1 when nothing has been selected yet.
                    val index = data.indexOfFirst { it.selected }
                    getItem(index)?.selected = false
                    notifyItemChanged(index)
                    item.selected = true
                    notifyItemChanged(position)
                }
            }
            setNewData(timeZoneList)
        }
    }

    private val binding
        get() = _binding!!

    private val device: Device?
        get() {
            return arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
        }

    /**
     * With no selection it just leaves; otherwise the screen closes only after the device
     * confirms, and on error it stays open with the message shown.
     */
    private fun save() {
        if (timeZone == null) {
            FragmentNavigator2.popBack(this)
            return
        }
        device?.p2p
            ?.setTimeZone(timeZone!!)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.applyLoading(requireContext())
            ?.subscribe(
                {
                    FragmentNavigator2.popBack(this)
                },
                { error ->
                    showError(context, error)
                }
            )
            ?.addTo(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = TimeZoneSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(StringRes.time_zone_setting_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        // Case-insensitive substring match on the ID, e.g. "tokyo" matches "Asia/Tokyo"; an empty
        // keyword matches every item and restores the full list.
        binding.searchEt.setTextChangeListener { keyword ->
            adapter.setNewData(timeZoneList.filter {
                it.timeZone.id.contains(keyword, true)
            })
        }

        binding.saveBtn.setOnClickListener {
            save()
        }
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
