/*
 * Gives every item 16dp of space below and on both sides, and none above.
 */
package com.belvivik.android.store.account

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
      outRect: Rect,
      view: View,
      parent: RecyclerView,
      state: RecyclerView.State,
    ) {
        outRect.apply {
            top = 0
            bottom = SizeUtils.dp2px(16f)
            // Neighbouring offsets add up: at density 2.0, 16dp is 32px, so side-by-side cells sit
            // 64px apart.
            left = SizeUtils.dp2px(16f)
            right = SizeUtils.dp2px(16f)
        }
    }
}
