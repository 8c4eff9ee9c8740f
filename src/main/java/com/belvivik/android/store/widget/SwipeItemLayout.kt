/*
 * Lays its first child out at full width and the other children in a row to its right, beyond the
 * visible edge, then reveals them by scrolling the layout left, with scrollX between 0 and the
 * summed menu width. A horizontal drag past the touch slop is intercepted and moves the scroll
 * with the finger. On release the OverScroller settles the row fully open when it is past half the
 * menu, else closed. The nested TouchListener and closeAll act on the rows of a RecyclerView to
 * close those left open.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A list row that slides left to show its menu (a delete button). The first child is the row's
 * content and fills the width; the other children are the menu, laid out to the right of it.
 */
class SwipeItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private val scroller = OverScroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    /**
     * Read from measured widths, so it is only valid after onMeasure.
     */
    private val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    /**
     * Any partial slide counts as open.
     */
    val isOpen: Boolean
        get() = scrollX > 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = getChildAt(0)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        val menuHeightSpec = MeasureSpec.makeMeasureSpec(content.measuredHeight, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            // An unspecified width lets each menu child take its own width, while the exact spec
            // gives it the height of the content.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec)
        }
        setMeasuredDimension(resolveSize(content.measuredWidth, widthMeasureSpec), content.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        children.forEach {
            // The first child is placed at left 0 and gets this layout's full width; each later
            // child gets its measured width and starts where the previous one ended.
            it.layout(left, 0, left + if (left == 0) measuredWidth else it.measuredWidth, measuredHeight)
            left += it.width
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
                // Stops a running settle animation so the new gesture starts from the current
                // scroll.
                scroller.forceFinished(true)
                // A tap on the content of an open row only closes it.
                return isOpen && ev.x < width - scrollX
            }
            // Once the move exceeds the slop the row owns the gesture: returning true takes it
            // from the children, and the parent is told not to intercept.
            MotionEvent.ACTION_MOVE -> if (!dragging && abs(ev.x - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(ev.x - downX) > touchSlop) dragging = true
                // Moving the finger left makes lastX - ev.x positive and scrolls further open; the
                // clamp keeps scrollX within 0..menuWidth.
                if (dragging) scrollTo((scrollX + (lastX - ev.x).toInt()).coerceIn(0, menuWidth), 0)
                lastX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A release without a drag always closes, as for the tap on open content taken in
                // onInterceptTouchEvent. Example: with a 200px menu, release at scrollX 120 opens
                // and at 80 closes.
                if (dragging && scrollX > menuWidth / 2) open() else close()
                dragging = false
            }
        }
        return true
    }

    fun open() = smoothScrollTo(menuWidth)

    fun close() = smoothScrollTo(0)

    private fun smoothScrollTo(x: Int) {
        // Only starts the scroller; computeScroll applies its position frame by frame.
        scroller.startScroll(scrollX, 0, x - scrollX, 0)
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Added to the list: a touch anywhere closes the rows left open, and that touch does nothing
     * else.
     */
    class TouchListener(context: Context?) : RecyclerView.SimpleOnItemTouchListener() {
        /**
         * Only a down can close rows. Returning true when any row was closed makes the list take
         * that gesture, so the touch neither scrolls nor reaches a row. The touched row itself is
         * left as it is.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked != MotionEvent.ACTION_DOWN) return false
            val touched = swipeItemOf(rv.findChildViewUnder(e.x, e.y))
            val open = rv.children.mapNotNull(::swipeItemOf).filter { it !== touched && it.isOpen }.toList()
            open.forEach { it.close() }
            return open.isNotEmpty()
        }
    }

    companion object {
        /**
         * Finds the layout either as the list child itself or as the first direct child of that
         * type, so rows wrapped in one container are found too.
         */
        private fun swipeItemOf(view: View?): SwipeItemLayout? =
            view as? SwipeItemLayout ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { it as? SwipeItemLayout }

        @JvmStatic
        fun closeAll(recyclerView: RecyclerView) {
            recyclerView.children.mapNotNull(::swipeItemOf).forEach { it.close() }
        }
    }
}
