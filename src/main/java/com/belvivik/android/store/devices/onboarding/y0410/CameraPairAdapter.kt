/*
 * Binds each Device to a device-type row and shows its name. The chime image is set on the avatar,
 * which is then hidden.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.Device

class CameraPairAdapter : BaseQuickAdapter<Device, BaseViewHolder>(LayoutResources.recycler_item_device_type) {

    override fun convert(helper: BaseViewHolder, device: Device?) {
        // Null items leave the row as it was.
        if (device == null) {
            return
        }

        helper.setText(ViewIds.tv_deviceName, device.name)
        helper.setImageResource(ViewIds.iv_deviceAvatar, DrawableIds.ic_on_boarding_chime)
        // Hides the avatar, so the image set just above is not shown.
        helper.setGone(ViewIds.iv_deviceAvatar, true)
    }
}
