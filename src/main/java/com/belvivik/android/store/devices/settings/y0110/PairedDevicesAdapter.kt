/*
 * Binds each Device to a draggable list row with its name and a fixed image, and shows the sort
 * handle only in edit mode.
 */
package com.belvivik.android.store.devices.settings.y0110

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.Device

class PairedDevicesAdapter(
    data: MutableList<Device>
) : BaseItemDraggableAdapter<Device, BaseViewHolder>(R.layout.recycler_item_paired_device, data) {
    /**
     * Read only when a row is bound, so a change shows or hides handles only after the rows are
     * rebound.
     */
    var editMode: Boolean = false

    override fun convert(helper: BaseViewHolder, item: Device) {
        helper.setText(R.id.title_tv, item.name)
            .setVisible(R.id.sortIv, editMode)
        helper.setImageResource(R.id.image_iv, R.drawable.ic_on_boarding_b0110)
    }
}
