/*
 * Binds ListItem<RecordingMode> rows into item_text. The title is the mode's toString, the arrow
 * follows isChecked, and the separator depends on whether another row follows.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.RecordingMode

class RecordingModeAdapter() : BaseQuickAdapter<ListItem<RecordingMode>, BaseViewHolder>(R.layout.item_text) {

    override fun convert(holder: BaseViewHolder, item: ListItem<RecordingMode>) {
        this.bindItem(holder, item)
    }

    fun bindItem(holder: BaseViewHolder, item: ListItem<RecordingMode>) {
        val recordingMode = item.data as RecordingMode
        // getItem returns null past the last position, so only the final row gets the other
        // separator state.
        val nextItem = getItem(holder.layoutPosition + 1)
        holder.setText(R.id.title_tv, recordingMode.toString()).setGone(R.id.arrow_iv, item.isChecked)
              .setGone(R.id.separator, nextItem != null)
    }
}
