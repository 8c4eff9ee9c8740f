/*
 * Binds each Device to a setting row, showing its name and picking one of two onboarding icons
 * from its type.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import res.R

class CameraPairAdapter : BaseQuickAdapter<Device, BaseViewHolder>(R.layout.recycler_item_setting) {
    
    override fun convert(helper: BaseViewHolder, item : Device?) {
        item ?: return
        helper.setText(R.id.title, item.name)
        // Only DeviceType.Y0110 gets its own icon; every other type falls back to the chime icon.
        if (item.type == DeviceType.Y0110) {
            helper.setImageResource(R.id.image, R.drawable.ic_on_boarding_y0110)
        } else {
            helper.setImageResource(R.id.image, R.drawable.svg_ic_on_boarding_chime)
        }
        helper.setGone(R.id.image, true)
    }
    
}
