/*
 * Binds Device items into setting-style rows. Each row gets the device name as its title, the
 * chime drawable on its image view, and a setGone call on that image.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.Device
import res.DrawableRes
import res.IdRes
import res.LayoutRes

class CameraPairAdapter : BaseQuickAdapter<Device, BaseViewHolder>(
    LayoutRes.recycler_item_setting
) {
    override fun convert(helper: BaseViewHolder, item: Device?) {
        // A null item leaves the recycled row's previous contents in place.
        if (item == null) return
        helper.setText(IdRes.title, item.name)
        helper.setImageResource(IdRes.image, DrawableRes.svg_ic_on_boarding_chime)
        helper.setGone(IdRes.image, true)
    }
}
