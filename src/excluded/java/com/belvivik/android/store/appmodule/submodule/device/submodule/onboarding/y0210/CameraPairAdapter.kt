/*
 * Shows each Device as a list row with its name in the title; the image gets a drawable but is
 * then hidden, so rows show only text.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.Device
import res.R

class CameraPairAdapter : BaseQuickAdapter<Device, BaseViewHolder>(R.layout.recycler_item_setting) {
    override fun convert(helper: BaseViewHolder, device: Device?) {
        // A null item leaves the row's views as they are.
        if (device == null) {
            return
        }
        helper.setText(R.id.title, device.name)
        helper.setImageResource(R.id.image, R.drawable.svg_ic_on_boarding_chime)
        helper.setGone(R.id.image, true)
    }
}
