/*
 * Shows each selected event filter as a chip with its name and a background that depends on the
 * filter type, and the close button's clicks go to the adapter's child-click listener.
 */
package com.belvivik.android.store.appmodule.ui.adapter

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.EventFilter

@SuppressLint("CheckResult")
class SelectedEventFilterAdapter : BaseQuickAdapter<EventFilter, BaseViewHolder> (
        R.layout.item_selected_event_filter
) {

    override fun convert(helper: BaseViewHolder, item: EventFilter) {
        helper.setText(
                R.id.name_tv, item.name
        ).setBackgroundRes(
               R.id.root_view,
               if (item.type == EventFilter.Type.DEVICE) R.drawable.background_selected_event_filter_device else R.drawable.background_selected_event_filter_event_type
        ).addOnClickListener(R.id.close_btn)
    }
    
}
