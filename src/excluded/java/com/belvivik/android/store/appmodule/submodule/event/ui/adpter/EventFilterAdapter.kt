/*
 * Binds a sectioned list of event filters, where headers show only their title. Items show the
 * filter name, and when an item is selected its text turns white and its root view is marked
 * selected, so the background can follow that state.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui.adpter

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.EventFilterEntity

class EventFilterAdapter constructor(data: MutableList<EventFilterEntity>) : BaseSectionQuickAdapter<EventFilterEntity, BaseViewHolder>(R.layout.item_event_filter, R.layout.view_section_header_event_filter, data) {

    override fun convert(helper: BaseViewHolder, item: EventFilterEntity) {
        helper.setText(R.id.title_tv, item.t.name)
                .setTextColor(R.id.title_tv, if (item.isSelected) Color.WHITE else Color.parseColor("#111111"))
        // The root's selected flag is set on every bind, so recycled rows never keep another
        // item's state.
        helper.getView<View>(R.id.root_view).isSelected = item.isSelected
    }

    override fun convertHead(helper: BaseViewHolder, item: EventFilterEntity) {
        helper.setText(R.id.title_tv, item.header)
    }
}
