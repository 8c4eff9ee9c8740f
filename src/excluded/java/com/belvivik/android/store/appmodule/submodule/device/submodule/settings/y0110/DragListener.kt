/*
 * Lifts a dragged list row by raising its translationZ when a drag starts and drops it back to
 * zero when the drag ends; moving between positions changes nothing here.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.f_2
import com.chad.library.adapter.base.listener.OnItemDragListener

class DragListener : OnItemDragListener {
    override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
    }

    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        // The raised elevation stays for the whole drag; onItemDragEnd resets it to 0 so no shadow
        // lingers.
        viewHolder?.itemView?.translationZ = f_2.b(8f).toFloat()
    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        viewHolder?.itemView?.translationZ = 0f
    }
}
