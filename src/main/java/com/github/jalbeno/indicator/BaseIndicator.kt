/*
 * Base for the page dots of a Banner: the Banner feeds it page selections and scroll progress, and
 * subclasses draw the dots from the stored count, current page, offset, sizes and colours.
 * onMeasure calls setDefaultValue before measuring, so a subclass can fill sizes still left at 0.
 * onDraw picks drawHorizontal or drawVertical by orientation.
 */
package com.github.jalbeno.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * Page dots of a Banner: keeps the page count, the current page and its scroll offset, the dot sizes
 * and colours (0 = unset, filled by setDefaultValue before measuring) and draws along the orientation.
 */
abstract class BaseIndicator(context: Context) : View(context) {
    val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var itemCount = 0
        set(value) {
            field = value
            // A new count can change the space the dots need, so a layout pass is requested.
            requestLayout()
        }
    var currentPage = 0
    /**
     * Fraction taken from ViewPager2's positionOffset, 0 at rest and up to just below 1 while
     * moving toward the next page.
     */
    var offset = 0f

    private var itemWidth = 0
    private var itemSelectWidth = 0
    private var itemHeight = 0
    private var itemSelectHeight = 0
    private var itemSpace = 0
    private var defaultColor = Color.TRANSPARENT
    private var selectedColor = Color.TRANSPARENT
    private var orientation = 0

    fun getItemWidth() = itemWidth
    fun setItemWidth(width: Int) { itemWidth = width }
    fun getItemSelectWidth() = itemSelectWidth
    fun setItemSelectWidth(width: Int) { itemSelectWidth = width }
    fun getItemHeight() = itemHeight
    fun setItemHeight(height: Int) { itemHeight = height }
    fun getItemSelectHeight() = itemSelectHeight
    fun setItemSelectHeight(height: Int) { itemSelectHeight = height }
    fun getItemSpace() = itemSpace
    fun setItemSpace(space: Int) { itemSpace = space }
    fun getDefaultColor() = defaultColor
    fun setDefaultColor(color: Int) { defaultColor = color }
    fun getSelectedColor() = selectedColor
    fun setSelectedColor(color: Int) { selectedColor = color }

    /** 0 is horizontal, 1 vertical. */
    fun getOrientation() = orientation
    fun setOrientation(value: Int) { orientation = value }

    abstract fun drawHorizontal(canvas: Canvas?)
    abstract fun drawVertical(canvas: Canvas?)
    abstract fun setDefaultValue()

    open fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    open fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        offset = positionOffset
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs before each measure so subclass defaults are in place before super computes the
        // size.
        setDefaultValue()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no page or a single page, no dots are drawn.
        if (itemCount <= 1) return
        // Any orientation value other than 0 takes the vertical path.
        if (orientation == 0) drawHorizontal(canvas) else drawVertical(canvas)
    }
}
