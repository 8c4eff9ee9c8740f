/*
 * Binds each login-device record into the shared settings row layout. The row shows a fixed device
 * icon, the record's model as the title and its formatted time as the subtitle. The right arrow
 * and the second divider are hidden, and convert hands every item to bindItem.
 */
package com.belvivik.android.store.account.settings

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.LoginDeviceBean

class LoginDeviceAdapter :
    BaseQuickAdapter<LoginDeviceBean, BaseViewHolder>(LayoutResources.recycler_item_setting) {

    /**
     * Because the row layout is shared, every visibility is set on each bind so a recycled holder
     * shows the same thing whatever it showed before. A null bean returns before any view is
     * touched.
     */
    fun bindItem(helper: BaseViewHolder, bean: LoginDeviceBean?) {
        if (bean == null) return
        val subTitleView = helper.getView<TextView>(ViewIds.subTitle)
        helper.setImageResource(ViewIds.image, DrawableIds.svg_ic_login_device)
            .setGone(ViewIds.image, false)
            .setGone(ViewIds.bottomLine, false)
            .setGone(ViewIds.bottomLine2, true)
            .setText(ViewIds.title, bean.model)
        subTitleView.text = bean.timeString()
        subTitleView.visibility = View.VISIBLE
        helper.setGone(ViewIds.rightArrow, false)
    }

    public override fun convert(holder: BaseViewHolder, item: LoginDeviceBean?) {
        bindItem(holder, item)
    }
}
