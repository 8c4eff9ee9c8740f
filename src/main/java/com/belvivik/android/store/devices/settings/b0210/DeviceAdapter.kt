/*
 * Binds each paired Device into a draggable list row, showing its name, an image picked by device
 * type, and a sort handle that follows the sortable flag.
 */
package com.belvivik.android.store.devices.settings.b0210

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device

class DeviceAdapter(data: MutableList<Device>) : BaseItemDraggableAdapter<Device, BaseViewHolder>(LayoutResources.recycler_item_paired_device, data) {
    private fun bindDevice(helper: BaseViewHolder, item: Device) {
        helper.setText(ViewIds.title_tv, item.name).setVisible(ViewIds.sortIv, sortable)
        when (item.type) {
            // Y0410 and Y0420 share one image, and every other type gets the else branch's image.
            DeviceType.Y0410, DeviceType.Y0420 -> {
                helper.setImageResource(ViewIds.image_iv, DrawableIds.ic_on_boarding_y0410)
            }
            else -> {
                helper.setImageResource(ViewIds.image_iv, DrawableIds.ic_on_boarding_y0210)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: Device) {
        bindDevice(helper, item)
    }

    /**
     * Read only while a row binds, so changing it alters rows as they are next bound, not rows
     * already on screen.
     */
    var sortable = false
}
