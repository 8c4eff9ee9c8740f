/*
 * Device callback that filters events to the clicked device by its name and sn, then has
 * MainActivity navigate to destination 1; the cast throws unless the fragment is attached to a
 * MainActivity.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.Device

internal class AdapterOnShowEvents(f: com.belvivik.android.store.devices.DeviceListFragment) : (Device) -> Unit {
    override fun invoke(it: Device) {
        // The filter is set before navigating, so it is already in place when the destination
        // appears.
        fragment.eventsViewModel.setFilters(listOf(EventFilter(EventFilter.Type.DEVICE, it.name, it.sn)))
        (fragment.activity as MainActivity).navigateTo(1)
    }

    private val fragment = f
}
