/*
 * Binds a draggable RecyclerView list of devices, one row per Device, showing its name and a
 * type-specific icon. The rows come from the list handed to the constructor, and convert is the
 * library's per-row hook, which forwards to bindDeviceItem.
 */
package com.belvivik.android.store.devices

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device

class SortedDeviceAdapter(data: MutableList<Device>) : BaseItemDraggableAdapter<Device, BaseViewHolder>(
    LayoutResources.recycler_item_sorted_device, data
) {

    public override fun convert(holder: BaseViewHolder, item: Device) {
        bindDeviceItem(holder, item)
    }

    fun bindDeviceItem(helper: BaseViewHolder, item: Device) {
        helper.setText(ViewIds.name_tv, item.name)
        // The when is used as a value and has no else, so it must cover every DeviceType, and
        // adding an enum constant fails compilation until it gets a branch here. Y0420 reuses the
        // Y0410 icon and BA531 reuses the BA530 icon.
        val iconRes = when (item.type) {
            DeviceType.W0001 -> DrawableIds.ic_on_boarding_doorbell
            DeviceType.B0210 -> DrawableIds.ic_on_boarding_chime
            DeviceType.Y0410 -> DrawableIds.ic_on_boarding_y0410
            DeviceType.Y0420 -> DrawableIds.ic_on_boarding_y0410
            DeviceType.Y0210 -> DrawableIds.ic_on_boarding_y0210
            DeviceType.Y0310 -> DrawableIds.ic_on_boarding_y0310
            DeviceType.BA530 -> DrawableIds.ic_on_boarding_ba530
            DeviceType.BA531 -> DrawableIds.ic_on_boarding_ba530
            DeviceType.BA540 -> DrawableIds.ic_on_boarding_ba540
            DeviceType.Y0110 -> DrawableIds.ic_on_boarding_y0110
            DeviceType.Y0910 -> DrawableIds.ic_on_boarding_y0910
            DeviceType.Y0510 -> DrawableIds.ic_on_boarding_y0510
            DeviceType.B0110 -> DrawableIds.ic_on_boarding_b0110
        }
        helper.setImageResource(ViewIds.icon_iv, iconRes)
    }
}
