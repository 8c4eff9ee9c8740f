/*
 * Lifts a dragged row: drag start raises the item view's translationZ to 8dp converted to pixels,
 * and drag end resets it to 0. Moving does nothing, and null view holders are skipped.
 */
package com.belvivik.android.store.devices.settings.b0210

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.listener.OnItemDragListener

class DragStateListener : OnItemDragListener {

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.translationZ = ConvertUtils.dp2px(8f).toFloat()
    }

    override fun onItemDragMoving(
        source: RecyclerView.ViewHolder?,
        from: Int,
        target: RecyclerView.ViewHolder?,
        to: Int
    ) {
    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.translationZ = 0f
    }


}
