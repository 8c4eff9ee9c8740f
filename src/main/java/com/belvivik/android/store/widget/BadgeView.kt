/*
 * Draws a filled oval badge that fills the view's measured bounds and, when the count is positive,
 * centers the count inside it, capped at "99+". onMeasure sizes the oval and the text,
 * setCountText stores a clamped count and asks for a redraw, and onDraw reads the shared oval,
 * paints and text.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

class BadgeView : View {

    constructor(context: Context) : super(context) {
        initPaints(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaints(context, attrs)
    }

    lateinit var oval: RectF
    lateinit var textPaint: Paint
    lateinit var circlePaint: Paint

    var badgeColor: Int = Color.parseColor("#DC3934")
    var textColor: Int = Color.parseColor("#FFFFFF")
    var text:String =""
    var count: Int = 0

    /**
     * The paints copy badgeColor and textColor only here, so assigning those properties later does
     * not recolor an existing badge.
     */
    fun initPaints(context: Context, attrs: AttributeSet?) {
        oval = RectF()

        circlePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            textAlign = Paint.Align.CENTER
            color = badgeColor
        }

        textPaint = TextPaint().apply {
            isAntiAlias = true
            color = textColor
        }
    }

    /**
     * Text size scales with measuredWidth, so it is 0 before the first measure, and onMeasure
     * calls this again. For a 40 px wide badge, count 7 gives size 22 and "7", and count 150 gives
     * size 18 and "99+".
     */
    fun updateText() {
        text = when {
            count < 100 -> {
                textPaint.textSize = measuredWidth * 0.55f
                count.toString()
            }
            else -> {
                textPaint.textSize = measuredWidth * 0.45f
                "99+"
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count > 0) {
            canvas.drawOval(oval, circlePaint)
            val x = oval.centerX() - textPaint.measureText(text)  * 0.5f
            // ascent is negative, so with ascent -16 and descent 4 the baseline lands 6 px below
            // centerY, which centers the glyphs vertically.
            val y = oval.centerY() - (textPaint.ascent() + textPaint.descent()) * 0.5f
            canvas.drawText(text, x, y, textPaint)
        } else {
            canvas.drawOval(oval, circlePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        oval.set(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )

        updateText()
    }

    fun setCountText(value: Int) {
        // Negative values become 0, so setCountText(-3) shows an empty oval.
        this.count = value.coerceAtLeast(0)
        updateText()
        invalidate()
    }
}
