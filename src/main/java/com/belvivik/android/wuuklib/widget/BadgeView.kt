/*
 * Draws a filled oval badge across the whole measured area, with a centered count on top.
 * onMeasure fits the oval to the view and recalculates the text size. setCountText stores the
 * count, refreshes the text and size, and redraws. Because the text size follows measuredWidth, it
 * stays zero until the view has been measured. A count of zero draws only the oval.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

class BadgeView : View {
    // 绘制区域
    private lateinit var oval: RectF

    //数字显示
    private var count: Int = 0
    private var text: String = ""

    //画笔
    private lateinit var textPaint: Paint
    private lateinit var circlePaint: Paint

    //默认背景色
    private var badgeColor = Color.parseColor("#DC3934")

    //默认文字颜色
    private var textColor = Color.parseColor("#FFFFFF")

    fun initPaints(context: Context, attrs: AttributeSet?) {
        oval = RectF()

        circlePaint = Paint()
        circlePaint.isAntiAlias = true
        circlePaint.isFilterBitmap = true
        circlePaint.isDither = true
        circlePaint.textAlign = Paint.Align.CENTER
        circlePaint.color = badgeColor

        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.color = textColor
    }

    constructor(context: Context) : super(context) {
        initPaints(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?,) : super(context, attrs) {
        initPaints(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initPaints(context, attrs)
    }

    /**
     * Text size scales with the width: a 40px-wide badge uses 22px for counts up to 99 and 18px
     * for the "99+" shown from 100 upward.
     */
    fun updateTextSize() {
        if (this.count < 100) {
            textPaint.textSize = measuredWidth * 0.55f
            text = this.count.toString()
        } else {
            textPaint.textSize = measuredWidth * 0.45f
            text = "99+"
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (this.count > 0) {
            canvas?.drawOval(oval, circlePaint)
            // textPaint keeps the default left alignment, so half the measured text width is
            // subtracted to center it horizontally; subtracting half of ascent plus descent
            // centers it vertically.
            val textX = oval.centerX() - (textPaint.measureText(text)) * 0.5f
            val textY = oval.centerY() - (textPaint.ascent() + textPaint.descent()) * 0.5f
            canvas?.drawText(text, textX, textY, textPaint)
        } else {
            canvas?.drawOval(oval, circlePaint)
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
        updateTextSize()
    }

    fun setCountText(count: Int) {
        // Negative counts are clamped to zero, which hides the number.
        this.count = Math.max(count, 0)
        updateTextSize()
        invalidate()
    }

    fun setBadgeColor(badgeColor: Int) {
        this.badgeColor = badgeColor
        // onDraw reads only circlePaint, so the paint must be updated here as well as the field.
        circlePaint.color = badgeColor
        invalidate()
    }
}
