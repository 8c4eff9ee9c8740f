/*
 * Binds a sectioned option list in which header entries use view_section_header_option_group and
 * show their header text. Other entries fill item_text_option from their wrapped option. Rows
 * without a description hide the detail text and center the title against the parent bottom with a
 * 16dp top margin. Rows with a description use an 8dp margin and release that bottom constraint.
 */
package com.belvivik.android.store.devices.settings

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.TextOptionSectionEntity

class TextOptionSectionAdapter(data: List<TextOptionSectionEntity>) :
    BaseSectionQuickAdapter<TextOptionSectionEntity, BaseViewHolder>(
        R.layout.item_text_option,
        R.layout.view_section_header_option_group,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: TextOptionSectionEntity) {
        helper
            .setText(R.id.title_tv, item.t.name)
            .setText(R.id.detail_tv, item.t.description)
            .setGone(R.id.detail_tv, item.t.description != null)
            .setVisible(R.id.arrow_iv, item.t.isChecked)
            .setGone(R.id.separator, getData().getOrNull(helper.layoutPosition + 1)?.isHeader == false)

        // Rows are recycled, so each bind sets both the margin and the bottom constraint, which
        // stops the previous item's layout from leaking into this one.
        helper.getView<View>(R.id.title_tv).apply {
            if (item.t.description == null) {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = ConvertUtils.dp2px(16f)
                    // 0 is ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = 0
                }.also { layoutParams = it }
            } else {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = ConvertUtils.dp2px(8f)
                    // -1 is ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = -1
                }.also { layoutParams = it }
            }
        }

    }


    override fun convertHead(helper: BaseViewHolder, item: TextOptionSectionEntity) {
        helper.setText(R.id.title_tv, item.header)
    }
}
