/*
 * Binds a sectioned option list, where header entries use the group header layout and other
 * entries use the option row. Each row decides its separator from the entry after it, and adjusts
 * its title's layout parameters depending on whether it has a description.
 */
package com.belvivik.android.store.appmodule.ui.adapter

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.f_2
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.TextOptionSectionEntity
import res.IdRes
import res.LayoutRes

class TextOptionSectionAdapter(data: List<TextOptionSectionEntity>)
    : BaseSectionQuickAdapter<TextOptionSectionEntity, BaseViewHolder>(
        LayoutRes.item_text_option, LayoutRes.view_section_header_option_group, data) {

    override fun convert(helper: BaseViewHolder, item: TextOptionSectionEntity) {
        helper.setText(IdRes.title_tv,item.t.name)
            .setText(IdRes.detail_tv,item.t.description)
            .setGone(IdRes.detail_tv,item.t.description != null)
            .setVisible(IdRes.arrow_iv,item.t.isChecked)
            .setGone(IdRes.separator,data.getOrNull(helper.layoutPosition + 1)?.run { !isHeader }?:false)

        /*set margin for record not contain detail text*/
        val titleView = helper.getView<View>(IdRes.title_tv)

        // Both branches write every field they change, because a recycled row view may still carry
        // values from an item of the other kind. Assigning layoutParams again applies the changes.
        if(item.t.description == null){
            (titleView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = f_2.b(16f)
                l = ConstraintLayout.LayoutParams.PARENT_ID
                titleView.layoutParams = this
            }
        }else {
            (titleView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = f_2.b(8f)
                l = ConstraintLayout.LayoutParams.UNSET
                titleView.layoutParams = this
            }
        }
    }

    /**
     * Header entries only set their header text into the header layout's title view.
     */
    override fun convertHead(helper: BaseViewHolder, item: TextOptionSectionEntity) {
        helper.setText(IdRes.title_tv,item.header)
    }
}
