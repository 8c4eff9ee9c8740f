/*
 * Holds one zone's rectangle with its selection, drag-anchor and stacking state; the computed
 * points below are rebuilt from rect on each read, so they follow any change to rect.
 */
package com.belvivik.android.store.widget

import android.graphics.PointF
import com.belvivik.android.wuuklib.widget.DetectionAnchor
import android.graphics.RectF

/**
 * 描述区域数据结构
 */
data class DetectionZone constructor(
    val id: Long,
    var rect: RectF,
    var isSelect: Boolean = false,
    var selectAnchor: PointF? = null,
    var zOrder: Int = 0,
    val colorBg: Int = 0x00000000,
    var moveAnchor: DetectionAnchor = DetectionAnchor.None
) {
    /**
     * Square of side 76 centred on the top-right corner; e.g. right 200, top 100 gives (162, 62,
     * 238, 138).
     */
    val topRightHandleRect: RectF
        get() = RectF(rect.right - 38f, rect.top - 38f, rect.right + 38f, rect.top + 38f)
    val bottomCenter: PointF
        get() = PointF((rect.left + rect.right) / 2, rect.bottom)
    val topRight: PointF
        get() = PointF(rect.right, rect.top)
    val leftCenter: PointF
        get() = PointF(rect.left, (rect.top + rect.bottom) / 2)
    val rightCenter: PointF
        get() = PointF(rect.right, (rect.top + rect.bottom) / 2)
    val topCenter: PointF
        get() = PointF((rect.left + rect.right) / 2, rect.top)
}
