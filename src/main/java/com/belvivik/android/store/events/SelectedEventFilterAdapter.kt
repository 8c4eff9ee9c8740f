/*
 * Binds each selected event filter to a row that shows its name and an optional close button.
 */
package com.belvivik.android.store.events

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.EventFilter

class SelectedEventFilterAdapter(val showCloseButton: Boolean) : BaseQuickAdapter<EventFilter, BaseViewHolder>(R.layout.item_selected_event_filter) {
    override fun convert(helper: BaseViewHolder, item: EventFilter) {
        // Clicks on the close button are still registered when it is hidden, but they only fire
        // while it is shown.
        helper.setText(R.id.name_tv, item.name).setGone(R.id.close_btn, !showCloseButton).addOnClickListener(R.id.close_btn)
    }
}
