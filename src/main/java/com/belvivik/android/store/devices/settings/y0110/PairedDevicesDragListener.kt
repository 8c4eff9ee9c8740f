/*
 * Lifts a row while it is dragged and lowers it again when the drag ends, by setting translationZ
 * on the held row's view; move steps are ignored.
 */
package com.belvivik.android.store.devices.settings.y0110

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.listener.OnItemDragListener

class PairedDevicesDragListener : OnItemDragListener {
    override fun onItemDragMoving(viewHolder: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.apply {
            // Zero puts the dropped row back level with the other rows.
            translationZ = 0.0F
        }
    }

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.apply {
            // 8 is passed through ConvertUtils.dp2px before use as the elevation.
            translationZ = ConvertUtils.dp2px(8.0F).toFloat()
        }
    }
}
