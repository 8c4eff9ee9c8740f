/*
 * Draws a line chart of values from 0 to 100 across a fixed x range of 720 units. It draws
 * horizontal grid lines labelled 100 to 20, an x axis with seven ticks labelled from the data's
 * time strings, and one path through every point. onMeasure stores the size that all drawing uses,
 * so measuring must happen before onDraw. setData replaces the list and invalidates the view. With
 * an empty list, only the axis, the grid and the "0" label are drawn.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class SignalChartView : View {
    /**
     * Converted to pixels once at construction. leftMargin is the gutter for the y labels, and
     * leftRightMargin insets the plotted area on both sides.
     */
    private val leftMargin = dpToPx(30.0)
    val bottomGraduationMargin = dpToPx(25.0)
    val leftRightMargin = dpToPx(19.0)
    val topMargin = dpToPx(10.0)

    /**
     * Set only in onMeasure, and zero until the first measure pass.
     */
    private var viewWidth = 0.0f
    private var viewHeight = 0.0f

    var dataList: List<ChartPoint> = ArrayList()

    private lateinit var linePaint: Paint
    private lateinit var pointPaint: Paint
    private lateinit var gridPaint: Paint
    private lateinit var tickLabelPaint: Paint
    private lateinit var labelPaint: Paint
    private lateinit var axisPaint: Paint

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    private fun drawXAxis(canvas: Canvas) {
        // The plot width excludes both side insets and the label gutter, so the first tick sits at
        // leftMargin + leftRightMargin and the seventh at viewWidth - leftRightMargin.
        val axisLength = (viewWidth - leftRightMargin * 2) - leftMargin
        val divide = 6
        val gap = axisLength / divide
        val graduationLength = dpToPx(4.0)
        var x = leftMargin + leftRightMargin

        // divide + 1 iterations give seven ticks: one at each end and five between.
        for (i in 0 until divide + 1) {
            canvas.drawLine(x, viewHeight - bottomGraduationMargin, x,
                    viewHeight - bottomGraduationMargin - graduationLength, axisPaint)
            drawXLabel(canvas, x, i)
            x += gap
        }

        // draw the axis.
        canvas.drawLine(leftMargin, viewHeight - bottomGraduationMargin, viewWidth,
                viewHeight - bottomGraduationMargin, axisPaint)

        val rect = Rect()
        val labelString = "0"
        labelPaint.getTextBounds(labelString, 0, labelString.length, rect)
        // The "0" origin label sits in the left gutter, centred vertically on the axis line.
        val labelX = rect.width().toFloat() / 2 + 5f
        val labelY = viewHeight - bottomGraduationMargin + rect.height().toFloat() / 2

        canvas.drawText(labelString, labelX, labelY, labelPaint)
    }

    /**
     * draw x label.
     *
     * @param canvas
     * @param x
     * @param position
     */
    private fun drawXLabel(canvas: Canvas, x: Float, position: Int) {
        if (dataList.isEmpty()) {
            return
        }

        // The list is newest first and the curve draws entry 0 at the right, so ticks 0..6 read
        // entries 720, 600, ..., 0; a non-empty list needs at least 721 entries.
        val text = dataList[720 - position * 5 * 24].timeStr

        val rect = Rect()
        labelPaint.getTextBounds(text, 0, text.length, rect)

        // Each label is centred horizontally on its tick and drawn near the bottom edge, below the
        // axis line.
        val labelX = x - rect.width().toFloat() / 2
        val labelY = viewHeight - rect.height().toFloat() / 2

        canvas.drawText(text, labelX, labelY, labelPaint)
    }

    /**
     * draw curve.
     *
     * @param canvas
     */
    private fun drawCurve(canvas: Canvas) {
        if (dataList.isEmpty()) {
            return
        }

        val axisXLength = (viewWidth - leftRightMargin * 2) - leftMargin
        // x maps 0..720 onto the plot width and y maps 0..100 onto its height. For example, a 600
        // px plot gives factorX = 600 / 720 ≈ 0.83 px per unit.
        val factorX = axisXLength / 720
        val axisYLength = viewHeight - topMargin - bottomGraduationMargin
        val factorY = axisYLength / 100
        val path = Path()

        dataList.forEachIndexed { index, dataPoint ->
            val pointX = (720 - dataPoint.xValue) * factorX + leftRightMargin + leftMargin
            val pointY = viewHeight - bottomGraduationMargin - dataPoint.yValue * factorY

            // The first point starts the path, and each later point extends it with a straight
            // segment.
            when (index) {
                0 -> {
                    path.reset()
                    path.moveTo(pointX, pointY)
                }
                dataList.size - 1 -> {
                    path.lineTo(pointX, pointY)
                }
                else -> {
                    path.lineTo(pointX, pointY)
                }
            }
        }

        canvas.drawPath(path, linePaint)
    }

    /**
     * draw y axis.
     *
     * @param canvas
     */
    private fun drawYAxis(canvas: Canvas) {
        val axisLength = viewHeight - topMargin - bottomGraduationMargin
        val divide = 5
        val gap = axisLength / divide
        // Grid lines start at the top margin and step down by a fifth of the plot height. The loop
        // draws lines for 100, 80, 60, 40 and 20, and the line for 0 falls on the x axis itself.
        var dotY = topMargin

        for (i in 0 until divide) {
            canvas.drawLine(leftMargin, dotY, viewWidth, dotY, gridPaint)

            val label = (100 - i * 20).toString()
            val rect = Rect()
            tickLabelPaint.getTextBounds(label, 0, label.length, rect)
            // Labels start at x 0 in the left gutter and are centred vertically on their grid
            // line.
            val labelX = 0f
            val labelY = dotY + rect.height().toFloat() / 2

            canvas.drawText(label, labelX, labelY, tickLabelPaint)
            dotY += gap
        }
    }

    private fun initPaints() {
        linePaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.parseColor("#47BFC4")
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 4f
        }

        pointPaint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#47BFC4")
        }

        gridPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.parseColor("#E9E9E9")
            style = Paint.Style.FILL
            strokeWidth = 2f
        }

        tickLabelPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.parseColor("#A4A4A4")
            style = Paint.Style.FILL
            strokeWidth = 1f
            textSize = dpToPx(13.0)
        }

        labelPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.parseColor("#5E5C5C")
            style = Paint.Style.FILL
            strokeWidth = 1f
            textSize = dpToPx(13.0)
        }

        axisPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.parseColor("#959595")
            style = Paint.Style.FILL
            strokeWidth = 2f
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawXAxis(canvas)
        drawYAxis(canvas)
        drawCurve(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        viewWidth = if (widthMode == View.MeasureSpec.EXACTLY) {
            widthSize.toFloat()
        } else {
            // Any mode other than EXACTLY, such as AT_MOST or UNSPECIFIED, gets 120 px.
            120.0f
        }

        viewHeight = if (heightMode == View.MeasureSpec.EXACTLY) {
            heightSize.toFloat()
        } else {
            120.0f
        }

        setMeasuredDimension(viewWidth.toInt(), viewHeight.toInt())
    }

    fun setData(list: List<ChartPoint>) {
        dataList = list

        invalidate()
    }

    /**
     * coordinate data
     */
    data class ChartPoint(val xValue: Int, val yValue: Int, val timeStr: String)

    /**
     * dp sp to px
     */
    fun dpToPx(dp: Double): Float {
        val scale = context.resources.displayMetrics.density
        /**
         * Multiplies dp by density and adds 0.5. For example, 30 dp at density 2 gives 60.5 px,
         * which is returned as a float without truncation.
         */
        return (dp * scale + 0.5f).toFloat()
    }
}
