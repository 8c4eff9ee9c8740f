/*
 * Binds a sectioned list of filter choices. Headers show only their title, and each option row
 * shows its name, tinted and marked as selected when the entity's isSelected is set.
 */
package com.belvivik.android.store.events

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.EventFilterEntity

class EventFilterAdapter(data: List<EventFilterEntity>): BaseSectionQuickAdapter<EventFilterEntity, BaseViewHolder>(
        LayoutResources.item_event_filter, LayoutResources.view_section_header_event_filter, data){

    override fun convert(helper: BaseViewHolder, item: EventFilterEntity) {
        // Selection sets both the title color and the root view's selected state, so both follow
        // isSelected on every bind.
        helper.setText(ViewIds.title_tv, item.t.name)
                .setTextColor(ViewIds.title_tv, Color.parseColor(if(item.isSelected) "#2ABBC1" else "#262727")).getView<View>(ViewIds.root_view).setSelected(item.isSelected)
    }

    override fun convertHead(helper: BaseViewHolder, item: EventFilterEntity) {
        helper.setText(ViewIds.title_tv, item.header)
    }
}
