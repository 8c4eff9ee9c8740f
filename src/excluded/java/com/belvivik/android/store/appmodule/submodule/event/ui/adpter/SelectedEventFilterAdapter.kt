/*
 * Shows the chosen event filters as chips. Each chip gets a name and a background picked by filter
 * kind. The close button is shown only when the adapter was created with closable set, and its
 * taps reach the child-click listener.
 */
package com.belvivik.android.store.appmodule.submodule.event.ui.adpter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.EventFilter

class SelectedEventFilterAdapter constructor(val closable: Boolean) : BaseQuickAdapter<EventFilter, BaseViewHolder>(R.layout.item_selected_event_filter) {

    override fun convert(helper: BaseViewHolder, item: EventFilter) {
        // The order matters: a DEVICE filter gets the device background even if it also has a
        // profileId.
        val backGroundRes = when {
            item.type == EventFilter.Type.DEVICE -> R.drawable.background_selected_event_filter_device
            item.profileId != null -> R.drawable.background_selected_event_filter_event_face
            else -> R.drawable.background_selected_event_filter_event_type
        }
        helper.setText(R.id.name_tv,item.name)
                .setBackgroundRes(R.id.root_view, backGroundRes)
                .setGone(R.id.close_btn, !closable)
                .addOnClickListener(R.id.close_btn)

    }
}
