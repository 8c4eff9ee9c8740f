/*
 * Binds each Device in a recycler list to one row layout, setting the row's name text from the
 * device and its avatar image to a fixed chime drawable, then setting that avatar's visibility
 * through the view holder.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.Device

class CameraPairAdapter: BaseQuickAdapter<Device, BaseViewHolder>(LayoutResources.recycler_item_device_type) {

    override fun convert(helper: BaseViewHolder, device: Device?) {
        // A null item returns early, so the recycled row keeps whatever text and image it showed
        // before.
        if (device == null) return

        helper.setText(ViewIds.tv_deviceName, device.name)
        helper.setImageResource(ViewIds.iv_deviceAvatar, DrawableIds.ic_on_boarding_chime)
        helper.setGone(ViewIds.iv_deviceAvatar, true)
    }

}
