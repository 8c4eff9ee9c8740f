/*
 * Lists every zone from TimeZone.getAvailableIDs in a searchable list and sends the picked zone to
 * a device looked up by serial number. A click stores the zone in timeZone, marks it through
 * AdapterUtils and calls save right away. Search text filters the full list by zone ID, ignoring
 * case, and then re-marks the stored zone. save calls device.p2p.setTimeZone, observes on the main
 * thread behind a loading HUD, shows a toast on error and adds the subscription to mDisposables.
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
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.addToComposite
import app.ui.binding.TimeZoneSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.TimeZone

class TimeZoneSettingFragment : BaseFragment() {

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: TimeZoneSettingBinding? = null
    private val binding get() = _binding!!
    /**
     * Looked up again on every access; throws if the argument is missing or no device matches the
     * serial number.
     */
    private val device: Device get() = arguments?.getString(EXTRA_DEVICE_ID)?.let {
        DeviceManager.findDeviceBySn(it)
    }!!
    private var timeZone: TimeZone? = null
    /**
     * Built once and never changed, so every search filters the complete list and clearing the
     * keyword brings all zones back.
     */
    private val timeZoneList: List<ListItem<TimeZone>> by lazy {
        TimeZone.getAvailableIDs().map { ListItem(TimeZone.getTimeZone(it)) }
    }
    private val adapter by lazy {
        TimeZoneAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val oldPosition = data.indexOfFirst { it.isChecked }
                // Tapping the row that is already checked returns early, so the same zone is not
                // sent twice.
                if (oldPosition == position) return@setOnItemClickListener
                val newItem = getItem(position) ?: return@setOnItemClickListener
                val tz = newItem.data ?: return@setOnItemClickListener
                timeZone = tz
                AdapterUtils.markSelected(this, tz)
                save()
            }
            setNewData(timeZoneList)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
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

        setNavigationBarTitle(getString(R.string.time_zone_setting_title))
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = adapter
        // For example, "paris" keeps "Europe/Paris". Until a zone has been clicked, timeZone is
        // null and no row is marked after filtering.
        binding.searchEt.onTextChanged { keyword ->
            adapter.setNewData(timeZoneList.filter { it.data.id.contains(keyword, true) })
            timeZone?.let { AdapterUtils.markSelected(adapter, it) }
        }
    }

    private fun save() {
        // With no zone chosen, leaves the screen without sending anything.
        val tz = timeZone ?: run {
            popBackStackIfAdded()
            return
        }

        device.p2p.setTimeZone(tz)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
            }, {
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }
}
