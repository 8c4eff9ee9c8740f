/*
 * Shows each NightVision option as a text row titled by its toString(), with the arrow view
 * visible only on the checked item.
 */
package com.belvivik.android.store.devices.settings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.NightVision

class NightVisionAdapter : BaseQuickAdapter<ListItem<NightVision>, BaseViewHolder>(LayoutResources.item_text) {
    override fun convert(helper: BaseViewHolder, item: ListItem<NightVision>) {
        // Every item's data must be a NightVision, or this cast throws.
        helper.setText(ViewIds.title_tv, (item.data as NightVision).toString())
            .setGone(ViewIds.arrow_iv, item.isChecked)
    }
}
