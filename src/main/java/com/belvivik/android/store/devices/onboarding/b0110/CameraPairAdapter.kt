/*
 * Fills each row of recycler_item_device_type from a Device: its name goes into the name text view
 * and the avatar image is chosen by device type. Null items leave the row untouched.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device

class CameraPairAdapter : BaseQuickAdapter<Device, BaseViewHolder>(LayoutResources.recycler_item_device_type) {
    /**
     * BaseQuickAdapter calls this for each bound position.
     */
    override fun convert(helper: BaseViewHolder, device: Device?) {

        device?.let {
            helper.apply {
                setText(ViewIds.tv_deviceName, device.name)

                // Only DeviceType.Y0110 gets its own image; every other type falls to the chime
                // image.
                when (device.type) {
                    DeviceType.Y0110 -> {
                        setImageResource(ViewIds.iv_deviceAvatar, DrawableIds.ic_on_boarding_y0110)
                    }
                    else -> {
                        setImageResource(
                            ViewIds.iv_deviceAvatar,
                            DrawableIds.ic_on_boarding_chime
                        )
                    }
                }
                setGone(ViewIds.iv_deviceAvatar, true)
            }
        }
    }
}
