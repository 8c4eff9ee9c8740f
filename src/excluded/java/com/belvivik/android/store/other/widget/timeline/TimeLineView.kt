/*
 * Draws a horizontally scrollable time axis for a range of millisecond timestamps and lets the
 * user move a cursor along it. The cursor stays at half the view width, and everything else is
 * placed relative to it with x = cursorPosition + (ts - cursorValue) * unitPixel, where unitPixel
 * is pixels per millisecond. Touches go first to a ScaleGestureDetector and then to a
 * GestureDetectorCompat, which call back into this view. Pinches change unitPixel and pick a tick
 * unit, while drags and flings change cursorValue and notify the OnCursorListener. onSizeChanged
 * must run before drawing, because it sets the cursor and baseline positions, the zoom limits,
 * unitPixel and tickSpacing.
 */
package com.belvivik.android.store.other.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Scroller

import androidx.core.view.GestureDetectorCompat

import com.blankj.utilcode.util.g0_2

import res.DimenRes
import res.DrawableRes

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.Pair
import kotlin.math.ceil
import kotlin.math.pow

import of.h_2

/**
 * The view is its own gesture and scale listener, so both detectors call back into the onScroll,
 * onFling and onScale overrides below.
 */
class TimeLineView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(mContext, attrs, defStyle), GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {


    /**
     * Created on first use by getGestureDetectorCompat.
     */
    private var gestureDetector: GestureDetectorCompat? = null
    /**
     * The value passed to the previous setScale call; setScale compares the next value with it to
     * choose the zoom direction.
     */
    private var lastScale = 0F
    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * Limits on the time span in ms that fits across the view; onSizeChanged turns them into
     * maxScale (width / minSpanValue) and minScale (width / maxSpanValue).
     */
    private var minSpanValue = 0L
    private var maxSpanValue = 0L
    /**
     * Timestamp in ms under the cursor; drags, flings and setCursorValue keep it within
     * range.start..range.end.
     */
    private var cursorValue = 0L

    /**
     * Only getTickHeight uses this, to measure how tall a tick label is.
     */
    private val  tickTextSize= g0_2.a(5f).toFloat()
    private val  majorTickLength= g0_2.a(10f).toFloat()
    /**
     * drawTickLabel subtracts this from the label's y, so a negative offset moves labels downward;
     * getTickHeight reserves its absolute value.
     */
    private var tickValueOffset = g0_2.a(-30f).toFloat()
    /**
     * Holds one of the STATUS_* constants; onDraw shows the centre time whenever this is not
     * STATUS_IDLE.
     */
    var status = 0
        get() {
            return field
        }
        private set

    private var cursorListener: OnCursorListener? = null
    private var tickLabelPaint: Paint? = null
    private var tickPaint: Paint? = null
    private var segmentPaint: Paint? = null
    private var centerTextPaint: Paint? = null
    private var centerBackgroundPaint: Paint? = null
    private var cursorPaint: Paint? = null
    private var faceBitmapPaint: Paint? = null
    private var backgroundPaint: Paint? = null

    /**
     * Set in initPaints and never set back to null, so most methods dereference it with !!.
     */
    private var range: TimeRange? = null
    private var scroller: Scroller? = null
    /**
     * False until the first onScroll of a gesture, which only reports onCursorDragStart and does
     * not move the cursor.
     */
    private var scrollStarted = false
    private var colorScale: SegmentProvider? = null
    /**
     * Set when a touch stops a running fling, so ACTION_UP still reports onCursorDragEnd for that
     * touch.
     */
    private var wasFlinging = false

    /**
     * Top of the timeline band in px; face images are drawn above it, and it is also their height.
     */
    private var timelineTop = 0

    companion object {
        private const val STATUS_IDLE = 0
        private const val STATUS_DRAG = 1
        private const val STATUS_MOVE_MAP = 2
        private const val STATUS_FLING = 3
        private const val STATUS_PINCH = 4
    }
    /**
     * Current tick unit, always one of the three strings setTimeUnit accepts; setTimeUnit does
     * nothing when asked for the current one.
     */
    private var mode = "unit 1 minute"
    /**
     * Fraction of maxScale that onSizeChanged uses as the starting unitPixel.
     */
    private var scaleRatio: Float = 1.0f
    private var minorTickLength: Float = 0F
    private val minorTickRatio: Float = 0.67f
    private val cursorRatio: Float = 0.5f
    private val baselineRatio: Float = 0.8f
    /**
     * Set in onSizeChanged: the cursor sits at half the width and the baseline at 80% of the
     * height.
     */
    private var cursorPosition: Float = 0F
    private var baselinePosition: Float = 0F
    private var baselineMarginBottom: Float = 0F
    /**
     * Zoom limits in px per ms, derived in onSizeChanged.
     */
    private var maxScale: Float = 0F
    private var minScale: Float = 0F
    /**
     * Pixel gap between minor ticks, minorStep * unitPixel; it must be recomputed whenever either
     * factor changes.
     */
    private var tickSpacing: Float = 0F
    private var unitPixel: Float = 0F


    /**
     * Creates the Scroller on first use; onFling and computeScroll share the same instance.
     */
    private fun getScroller(): Scroller? {
        var scroller = this.scroller
        if (null == scroller) {
            scroller = Scroller(context)
            this.scroller = scroller
        }

        return scroller
    }

    /**
     * fromUser is true when onScroll moves the cursor and false when setCursorValue moves it.
     */
    interface OnCursorListener {
        fun onCursorChanged(timestamp: Long, fromUser: Boolean)
        fun onCursorDragStart(timestamp: Long)
        fun onCursorDragEnd(timestamp: Long)
    }


    /**
     * Supplies coloured segments with start and end timestamps in ms; drawSegments skips any
     * segment whose type is 1.
     */
    interface SegmentProvider {
        fun getCount(): Int
        fun getStart(index: Int): Long
        fun getEnd(index: Int): Long
        fun getColor(index: Int): Int
        fun getType(index: Int): Int
    }

    /**
     * Bounds and tick steps, all in ms.
     */
    class TimeRange {
        var minorStep = 0L
        var majorStep = 0L
        var start = 0L
        var end = 0L
    }

    private var storedContext: Context = context
    /**
     * Maps an image file path to timestamps in seconds; drawSegments multiplies them by 1000.
     */
    private val profiles = java.util.HashMap<String, ArrayList<Long>>()
    /**
     * Maps an event start in seconds to a value; drawSegments adds the value to the key to get the
     * bar's right edge, also in seconds.
     */
    private val events = java.util.HashMap<Long, Long>()

    /**
     * Rebuilt on every draw: for each path, the timestamps whose faces were actually drawn, used
     * to skip faces that would overlap.
     */
    private val groupedProfiles = java.util.HashMap<String, ArrayList<Long>>()
    private var showCenterTime: Boolean = true

    init {
        storedContext = mContext
        initPaints()
    }

    /**
     * Besides building the paints, sets the default zoom limits, the tick steps and a range
     * covering today, and puts the cursor at the range start.
     */
    private fun initPaints() {
        tickPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1f
            isDither = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        tickLabelPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1f
            isDither = true
            textSize = g0_2.a(12f).toFloat()
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#666666")
        }
        segmentPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1f
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
        }
        centerTextPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1f
            isDither = true
            color = Color.WHITE
            textSize = g0_2.a(14f).toFloat()
            style = Paint.Style.FILL_AND_STROKE
        }
        centerBackgroundPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1f
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#595E5E")
            alpha = 100
        }
        cursorPaint =
            Paint().apply {
                isAntiAlias = true
                strokeWidth = 5f
                isDither = true
                color = Color.parseColor("#F49641")
                style = Paint.Style.FILL_AND_STROKE
            }

        timelineTop = context.resources.getDimensionPixelSize(DimenRes.dp_23)
        faceBitmapPaint = Paint().apply {
            style = Paint.Style.FILL
            strokeWidth = 10f
        }

        backgroundPaint = Paint().apply {
            color = Color.parseColor("#191A1A")
        }

        // Default zoom limits: the view can show between 10 minutes and 10 hours.
        val HOUR = 1000L * 60 * 60
        val MINUTE = 1000L * 60
        minSpanValue =  MINUTE * 10
        maxSpanValue = HOUR * 10
        range = TimeRange()
        range!!.minorStep = MINUTE * 2
        range!!.majorStep = MINUTE * 30

        // The visible span is minSpanValue / scaleRatio whatever the width: 600000 / 0.08 =
        // 7500000 ms, or 125 minutes.
        scaleRatio = 0.08f

        // Uses the default time zone; the millisecond field is not reset, so both bounds keep the
        // current millisecond.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        range!!.start = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        range!!.end = calendar.timeInMillis
        cursorValue = range!!.start
    }


    /**
     * Maps every timestamp to x relative to the cursor. For example, with cursorPos 540 and
     * unitPixel 0.0001, a segment starting 60000 ms after the cursor begins at x = 546.
     */
    private fun drawSegments(canvas: Canvas) {
        // A segment is skipped only when it lies wholly before scrollX or wholly after scrollX +
        // width.
        val w = scrollX
        val s = scrollX + width
        colorScale?.let { colorScale ->
            val cursorPos = cursorPosition
            val cursor = getCursorValue()
            val unitPixel = unitPixel
            val count = colorScale.getCount()

            val rf = RectF()
            // Every segment and event bar shares this vertical extent, from timelineTop down to
            // the baseline plus its bottom margin.
            rf.top = timelineTop.toFloat()
            rf.bottom = baselinePosition + baselineMarginBottom

            for (i in 0 until count) {

                if(colorScale.getType(i)==1){

                    continue
                }
                val leftTs = colorScale.getStart(i)
                val rightTs = colorScale.getEnd(i)
                val left = cursorPos + (leftTs - cursor) * unitPixel
                val right = cursorPos + (rightTs - cursor) * unitPixel
                if (right < w || left > s) {

                    continue
                }

                rf.left = left.toFloat()
                rf.right = right.toFloat()
                segmentPaint?.let {
                    it.color = colorScale.getColor(i)
                    canvas.drawRect(rf, it)
                }
            }

            // Cleared so that the thinning of faces starts fresh on each draw.
            groupedProfiles.clear()

            // For each path, the first timestamp always draws a face. A later one draws only if
            // its x differs by more than timelineTop px from the last face drawn for that path.
            // With timelineTop 60 and unitPixel 0.0001, that means more than 600000 ms apart.
            profiles.forEach { (key, arrayList) ->
                arrayList.forEach { vValue ->
                    val vv = groupedProfiles[key]
                    if (vv != null) {
                        val vLeft = cursorPos + (vValue * 1000 - cursor) * unitPixel
                        val vLastLeft = cursorPos + (vv[vv.size - 1] * 1000 - cursor) * unitPixel
                        if (Math.abs(vLeft - vLastLeft) > timelineTop) {
                            vv.add(vValue)
                            drawProfileFace(canvas, vLeft.toFloat(), key)
                        }
                    } else {
                        groupedProfiles[key] = arrayListOf<Long>(vValue)
                        val vLeft = cursorPos + (vValue * 1000 - cursor) * unitPixel
                        drawProfileFace(canvas, vLeft.toFloat(), key)
                    }

                }
            }

            // Event bars use a fixed colour and are skipped when they only touch the visible
            // edges, because these comparisons use <= and >=.
            events.forEach { (startTime, value) ->
                val vR = (startTime + value) * 1000
                val leftTs = startTime * 1000
                val left = cursorPos + (leftTs - cursor) * unitPixel
                val right = cursorPos + (vR - cursor) * unitPixel
                if (right <= w || left >= s) {

                    return@forEach
                }

                rf.left = left.toFloat()
                rf.right = right.toFloat()
                segmentPaint?.let {
                    it.color = Color.parseColor("#6FBEC2")
                    canvas.drawRect(rf, it)
                }


            }


        }

    }

    fun setIsShowCenterTime(isShowCenterTime: Boolean) {
        showCenterTime = isShowCenterTime
        invalidate()
    }

    /**
     * Draws the default face centred on left, then decodes the image at path on each call; if
     * decoding returns null, only the default face is shown.
     */
    private fun drawProfileFace(canvas: Canvas, left: Float, path: String) {

        val vHeight = timelineTop
        val size = context.resources.getDimensionPixelSize(DimenRes.dp_18)


        canvas.drawBitmap(createDefaultFace(vHeight), left - vHeight / 2, 0f, faceBitmapPaint)
        BitmapFactory.decodeFile(path)?.let {bitmap->
            val bmp: Bitmap = createCircularBitmap(bitmap, vHeight, size)
            canvas.drawBitmap(bmp, left - size / 2, 0f, faceBitmapPaint)
        }
    }

    fun clearProfiles(){
        profiles.clear()
        invalidate()
    }

    /**
     * Appends ts to the list for faceUrl, keeping duplicates; ts is taken as seconds when drawn.
     */
    fun setProfiles(faceUrl: String, ts: Long) {
        if (profiles.containsKey(faceUrl)) {
            profiles[faceUrl]?.add(ts)
        } else {
            profiles[faceUrl] = arrayListOf(ts)
        }

        invalidate()
    }

    /**
     * Scales the source to faceLargeSize and paints it as a circle into a transparent size×size
     * bitmap. With size 60 and faceLargeSize 36, centerY = (36 + 24 / 2) / 2 = 24, and the
     * circle's centre x is 18.
     */
    private fun createCircularBitmap(bitmap: Bitmap, size: Int, faceLargeSize: Int): Bitmap {
        val output: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val bitmap2 = Bitmap.createScaledBitmap(bitmap, faceLargeSize, faceLargeSize, false)
        val shader: Shader = BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.setShader(shader) // Shader的填充要设置
        val centerY = (faceLargeSize + (size - faceLargeSize) / 2) / 2f
        canvas.drawCircle(
            faceLargeSize / 2.toFloat(),
            centerY,
            faceLargeSize / 2.toFloat(),
            paint
        )
        return output
    }

    /**
     * Decodes the drawable on each call and stretches it to a size×size square.
     */
    private fun createDefaultFace(size: Int): Bitmap {
        val output: Bitmap = Bitmap.createBitmap(
            size,
            size,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)

        val paint = Paint()
        paint.isAntiAlias = true
        val face = BitmapFactory.decodeResource(resources, DrawableRes.ic_playback_face)
        canvas.drawBitmap(
            Bitmap.createScaledBitmap(
                face,
                size,
                size,
                false
            ), 0f, 0f, paint
        )
        return output
    }

    /**
     * width / unitPixel is the span in ms shown across the view. For example, 1080 / 0.0002 =
     * 5400000 ms, which selects "unit 1 minute".
     */
    private fun updateUnitForScale(scale: Float) {
        var scale = scale
        scale = width / scale
        chooseTimeUnit(scale)
    }

    // Picks the tick unit from the time span (ms) currently shown across the view
    private fun chooseTimeUnit(span: Float) {
        // 1.44E7 ms is four hours and 7.2E6 ms is two hours, so a span over four hours gets hourly
        // ticks.
        if (span > 1.44E7f) {
            setTimeUnit("unit 1 hour", false)
        } else if (span > 7.2E6f) {
            setTimeUnit("unit 30 minute", false)
        } else {
            setTimeUnit("unit 1 minute", false)
        }
    }


    /**
     * Passes anim = true, so a change of unit also sets scaleRatio, but unitPixel stays as it is
     * until the next onSizeChanged. Only tickSpacing is refreshed here. An unknown string throws
     * unless it equals the current mode.
     */
    fun setMode(mode: String) {
        setTimeUnit(mode, true)
        tickSpacing = range!!.minorStep * unitPixel
        invalidate()
    }

    /**
     * Sets the major and minor steps for the unit. With anim, scaleRatio becomes minSpanValue /
     * minSpan; for "unit 1 hour" that is 600000 / 14400000 ≈ 0.042.
     */
    private fun setTimeUnit(unit: String, anim: Boolean) {
        if (mode == unit) return

        val minSpan: Long

        when (unit) {
            "unit 1 hour" -> {
                mode = unit
                setTickSteps(1000L * 60 * 60, 1000L * 60 * 4)
                minSpan = 1000L * 60 * 60 * 4
            }
            "unit 30 minute" -> {
                mode = unit
                setTickSteps(1000L * 60 * 30, 1000L * 60 * 2)
                minSpan = 1000L * 60 * 60 * 2
            }
            "unit 1 minute" -> {
                mode = unit
                setTickSteps(1000L * 60 * 15, 1000L * 60)
                minSpan = 1000L * 60
            }
            else -> throw RuntimeException("not support mode: $unit")
        }

        if (anim) {
            setScaleRatio(1f * getMinScreenSpanValue() / minSpan)
        }
    }

    private fun setTickSteps(majorStep: Long, minorStep: Long) {
        range?.majorStep = majorStep
        range?.minorStep = minorStep
    }

    private fun setScaleRatio(ratio: Float) {
        scaleRatio = ratio
    }

    private fun getUnitPixel(): Float {
        return unitPixel
    }

    private fun getCursorPosition(): Float {
        return cursorPosition
    }

    private fun getBaselinePosition(): Float {
        return baselinePosition
    }

    private fun getMinScreenSpanValue(): Long {
        return minSpanValue
    }

    /**
     * The vertical line follows x, but the triangle marker is always drawn at half the width; the
     * stroke width is set again on every call.
     */
    private fun drawCursor(canvas: Canvas, x: Float) {

        cursorPaint?.let {

            it.strokeWidth = g0_2.a(2f).toFloat()
            canvas.drawLine(
                x,
                timelineTop.toFloat(),
                x,
                getBaselinePosition() + baselineMarginBottom,
                it
            )
            Path().apply {
                moveTo(width / 2 - g0_2.a(6f).toFloat(), timelineTop.toFloat())
                lineTo(
                    (width / 2).toFloat(),
                    timelineTop + g0_2.a(8f).toFloat()
                )
                lineTo(
                    width / 2 + g0_2.a(6f).toFloat(),
                    timelineTop.toFloat()
                )
                close()
            }.let { path ->
                canvas.drawPath(path, it)
            }
        }

    }


    /**
     * Only major ticks get a label, formatted as HH:mm in the default locale and centred on x.
     */
    private fun drawTickLabel(
        canvas: Canvas,
        x: Float,
        y: Float,
        ts: Long,
        isMajorTick: Boolean
    ) {
        if (isMajorTick) {
            val today = SimpleDateFormat("HH:mm", Locale.getDefault()).format(ts)
            val bounds = Rect()
            tickLabelPaint!!.getTextBounds(today, 0, today.length, bounds)
            val textLeft = x - bounds.width() / 2
            val textY = y - tickValueOffset
            canvas.drawText(today, textLeft, textY, tickLabelPaint!!)
        }
    }

    /**
     * Draws a pill padded by 40 px around the text bounds, centred on the cursor, with its top at
     * half the baseline height; a corner radius of half the width rounds the ends.
     */
    private fun drawCenterTime(canvas: Canvas) {
        if (!showCenterTime) {
            return
        }
        val today = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(getCursorValue())
        val bounds = Rect()
        centerTextPaint?.getTextBounds(today, 0, today.length, bounds)
        val rf = RectF(0f, 0f, bounds.width() + 40f, bounds.height() + 40f)
        rf.offset(getCursorPosition() - rf.width() * 0.5f, getBaselinePosition() / 2)
        centerBackgroundPaint?.let {
            canvas.drawRoundRect(
                rf,
                rf.width() * 0.5f,
                rf.width() * 0.5f,
                it
            )
        }
        // Puts the text baseline half the text height below the pill's centre, which roughly
        // centres the glyphs vertically.
        val textY = rf.centerY() + bounds.height() * 0.5f

        centerTextPaint?.let {
            canvas.drawText(
                today,
                getCursorPosition() - bounds.width() / 2,
                textY,
                it
            )
        }
    }

    /**
     * Aligns ticks to range.start + k * minorStep. With start 00:00, minorStep 2 min and the
     * cursor at 00:05, remainder is 60000 ms, base is 00:04, and the base tick sits 60000 *
     * unitPixel px left of the cursor.
     */
    private fun drawTicks(canvas: Canvas) {
        val axisY = getBaselinePosition()
        val cursor = getCursorValue()
        val remainder = (cursor - range!!.start) % range!!.minorStep
        val base = cursor - remainder
        val start = getCursorPosition() - remainder * unitPixel
        // Enough ticks to fill from the cursor to the left edge, rounded up with one extra.
        val leftCount = ceil(getCursorPosition() / tickSpacing).toInt() + 1
        for (left in 0 until leftCount) {
            val ts = base - range!!.minorStep * left
            // No tick is drawn before the range start.
            if (ts < range!!.start) {
                break
            }
            val x1 = start - tickSpacing * left
            // A tick is major when its offset from range.start is a whole multiple of majorStep.
            if ((ts - range!!.start) % range!!.majorStep == 0L) {
                canvas.drawLine(x1, axisY, x1, axisY + majorTickLength, tickPaint!!)
                drawTickLabel(canvas, x1, axisY - majorTickLength, ts, true)
            } else {
                canvas.drawLine(x1, axisY, x1, axisY + minorTickLength, tickPaint!!)
                drawTickLabel(canvas, x1, axisY - minorTickLength, ts, false)
            }
        }
        // The right side starts one step after base, so the base tick is not drawn twice.
        val rightStart = base + range!!.minorStep
        val stop = start + tickSpacing
        val rightCount = ceil((width - getCursorPosition()) / tickSpacing).toInt() + 1
        for (right in 0 until rightCount) {
            val ts = rightStart + range!!.minorStep * right
            // No tick is drawn past the range end.
            if (ts > range!!.end) {
                break
            }
            val x1 = stop + tickSpacing * right
            if ((ts - range!!.start) % range!!.majorStep == 0L) {
                canvas.drawLine(x1, axisY, x1, axisY + majorTickLength, tickPaint!!)
                drawTickLabel(canvas, x1, axisY - majorTickLength, ts, true)
            } else {
                canvas.drawLine(x1, axisY, x1, axisY + minorTickLength, tickPaint!!)
                drawTickLabel(canvas, x1, axisY - minorTickLength, ts, false)
            }
        }
    }

    fun getCursorValue(): Long {
        return cursorValue
    }

    /**
     * Content height for measureHeight: the major tick plus the label's font height and
     * |tickValueOffset|, divided by baselineRatio so that it all fits above 80% of the height,
     * then rounded. It falls back to 30 when tickPaint is null.
     */
    private fun getTickHeight(): Int {
        val paint = tickPaint
        return if (paint != null) {
            paint.textSize = tickTextSize
            val fontMetrics = paint.fontMetrics
            val upMargin =
                (ceil((fontMetrics.bottom - fontMetrics.top).toDouble()) + Math.abs(tickValueOffset)).toInt()
            ((majorTickLength + upMargin) / baselineRatio + 0.5f).toInt()
        } else 30
    }

    /**
     * The Scroller's x is pixels from range.start, so dividing by unitPixel turns it back into ms
     * before clamping. When the scroller has stopped and status is still FLING, the drag end is
     * reported here rather than in onTouchEvent.
     */
    override fun computeScroll() {
        if (getScroller()?.computeScrollOffset() == true) {
            val currX = getScroller()!!.currX
            cursorValue = range!!.start + (currX / unitPixel).toLong()
            if (cursorValue < range!!.start) cursorValue = range!!.start
            else if (cursorValue > range!!.end) cursorValue = range!!.end
            invalidate()
        } else if (status == STATUS_FLING) {
            status = STATUS_IDLE
            cursorListener?.onCursorDragEnd(cursorValue)
        }
    }

    /**
     * Fills only below timelineTop, leaving the face strip above it unpainted.
     */
    private fun drawBackground(canvas: Canvas) {
        backgroundPaint?.let {
            canvas.drawRect(
                0f,
                timelineTop.toFloat(),
                width.toFloat(),
                height.toFloat(),
                it
            )
        }
    }

    /**
     * Drawing order sets the layering: ticks under segments, faces and events, with the cursor on
     * top and the time bubble last.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            drawBackground(canvas)
            drawTicks(canvas)
            drawSegments(canvas)
            drawCursor(canvas, getCursorPosition())
            if(status!=0) {
                drawCenterTime(canvas)
            }
        }
    }

    /**
     * Flings in pixel space from range.start to range.end. The velocity is negated, so swiping
     * left moves to later times. For example, with the cursor 1 h after start and unitPixel
     * 0.0001, the fling starts at 360 px.
     */
    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        status = STATUS_FLING
        val start = ((cursorValue - range!!.start) * unitPixel).toInt()
        val end = ((range!!.end - range!!.start) * unitPixel).toInt()
        getScroller()?.fling(start, 0, -velocityX.toInt(), 0, 0, end, 0, 0)
        invalidate()

        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(w, measureHeight(suggestedMinimumHeight, heightMeasureSpec))
    }

    /**
     * AT_MOST returns the content height whatever the offered size; an unknown mode falls back to
     * defaultHeight.
     */
    private fun measureHeight(defaultHeight: Int, heightMeasureSpec: Int): Int {
        val contentHeight = getTickHeight()
        val specMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val specSize = View.MeasureSpec.getSize(heightMeasureSpec)

        return when (specMode) {
            View.MeasureSpec.EXACTLY -> h_2.c(specSize, contentHeight)
            View.MeasureSpec.AT_MOST -> contentHeight
            View.MeasureSpec.UNSPECIFIED -> h_2.c(defaultHeight, contentHeight)
            else -> defaultHeight
        }
    }

    /**
     * Multiplies unitPixel by the pinch factor and clamps it to [minScale, maxScale]. The factor
     * is forced to 1 when clamping, so scaleRatio stops changing at the limits. The tick unit is
     * then chosen again from the new visible span.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        var scaleFactor = detector.scaleFactor
        Log.d("TimeLineView", "onScalescaleFactor: $scaleFactor")
        status = STATUS_PINCH
        unitPixel *= scaleFactor
        if (unitPixel > maxScale) {
            unitPixel = maxScale
            scaleFactor = 1f
        } else if (unitPixel < minScale) {
            unitPixel = minScale
            scaleFactor = 1f
        }
        updateUnitForScale(unitPixel)
        scaleRatio *= scaleFactor
        tickSpacing = range!!.minorStep * unitPixel
        Log.d("TimeLineView", "${scaleRatio}onScale:mTickSpacing $tickSpacing")
        invalidate()


        return unitPixel < maxScale || unitPixel > minScale
    }


    /**
     * The zoom direction comes from comparing scale with lastScale. Going from 400 to 500 gives
     * step 0.05 and factor 1.05; going from 500 to 300 gives step 0.03 and factor 0.93. The values
     * 1000 and 0 then set unitPixel directly, after the clamp has run.
     */
    fun setScale(scale: Float) {
        val step = scale / 10000
        var scaleFactor = 0.9f + step
        if(lastScale<scale){
            scaleFactor=1+ step
        }

        status = STATUS_PINCH
        unitPixel *= scaleFactor
        if (unitPixel > maxScale) {
            unitPixel = maxScale
            scaleFactor = 1f
        } else if (unitPixel < minScale) {
            unitPixel = minScale
            scaleFactor = 1f
        }

        Log.d("TimeLineView", "${unitPixel}onScalescaleFactor: $scaleFactor")

        if (scale == 1000f){
            unitPixel = (6.0 * (10.0.toDouble().pow(-4.toDouble()))).toFloat() 
            scaleFactor = 1f
        }
        if (scale == 0f){
            unitPixel = (1.25 * (10.0.toDouble().pow(-5.toDouble()))).toFloat() 
            scaleFactor = 1f
        }


        updateUnitForScale(unitPixel)
        scaleRatio *= scaleFactor
        if (range != null) {
            tickSpacing =  range!!.minorStep * unitPixel
        } else {
            // This branch is only reached if range is null.
            tickSpacing = 12f
        }
        Log.d("TimeLineView", "${scaleRatio}onScale:mTickSpacing $tickSpacing")
        invalidate()
        lastScale = scale
    }

    fun setTickValueOffset(offset: Float) {
        tickValueOffset = offset
        invalidate()
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean = true

    override fun onScaleEnd(detector: ScaleGestureDetector) {}

    /**
     * Derives all geometry from the new size and resets unitPixel from scaleRatio. With width
     * 1080, maxScale = 1080 / 600000 = 0.0018 and minScale = 1080 / 36000000 = 0.00003 px per ms.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        minorTickLength = this.majorTickLength * minorTickRatio
        cursorPosition = w * cursorRatio
        baselinePosition = h * baselineRatio
        maxScale = w / minSpanValue.toFloat()
        minScale = w / maxSpanValue.toFloat()
        unitPixel = maxScale * scaleRatio
        tickSpacing = range!!.minorStep * unitPixel
    }

    /**
     * A touch during a fling stops the scroller and records wasFlinging; scrollStarted is reset
     * only when no fling was running. Status always becomes DRAG.
     */
    override fun onDown(e: MotionEvent): Boolean {
        if (status == STATUS_FLING) {
            getScroller()?.forceFinished(true)
            this.wasFlinging = true
        } else {
            scrollStarted = false
        }
        status = STATUS_DRAG
        return true
    }

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {}

    //滑动时
    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // Multi-touch moves and moves during a pinch are left to onScale.
        if (e2.pointerCount > 1) {
            return false
        }
        val scale = getScaleGestureDetect()
        if (scale?.isInProgress == true) {
            return false
        }
        // The first scroll event of a gesture only announces the drag and consumes the event.
        if (!scrollStarted) {
            scrollStarted = true
            cursorListener?.onCursorDragStart(cursorValue)
            return true
        }
        status = STATUS_MOVE_MAP

        // A positive distanceX (finger moving left) moves the cursor to later times. With
        // unitPixel 0.0001, 10 px becomes 100000 ms; the division result is truncated to whole ms.
        val offset = (distanceX / unitPixel).toLong()
        cursorValue += offset

        when {
            cursorValue < range!!.start -> {
                cursorValue = range!!.start
            }
            cursorValue > range!!.end -> {
                cursorValue = range!!.end
            }
            else -> {
                cursorListener?.onCursorChanged(cursorValue, true)
                invalidate()
                return true
            }
        }

        // A clamped value is still reported to the listener, but the event is returned as not
        // consumed.
        cursorListener?.onCursorChanged(cursorValue, true)
        invalidate()

        return false
    }

    /**
     * Each event goes to the scale detector first and then to the gesture detector. On ACTION_UP,
     * the drag end is reported for a scroll that did not turn into a fling, or for a touch that
     * stopped a fling without scrolling. A fling in progress keeps its status so that
     * computeScroll can finish it. The method always returns true so that the view keeps getting
     * the rest of the touch stream.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        getScaleGestureDetect()?.onTouchEvent(event)
        getGestureDetectorCompat().onTouchEvent(event)

        if (event.actionMasked == MotionEvent.ACTION_UP) {
            if (scrollStarted && status != STATUS_FLING) {
                cursorListener?.onCursorDragEnd(cursorValue)
            }
            if (wasFlinging && status == STATUS_DRAG) {
                cursorListener?.onCursorDragEnd(cursorValue)
            }
            scrollStarted = false
            wasFlinging = false
            when (status) {
                STATUS_DRAG,
                STATUS_MOVE_MAP,
                STATUS_PINCH -> {
                    status = STATUS_IDLE
                }
            }
        }

        return true
    }

    fun setBaselinePositionMarginBottom(baselineTopMargin: Float) {
        baselineMarginBottom = baselineTopMargin
        invalidate()
    }

    fun setColorScale(colorScale: SegmentProvider?) {
        this.colorScale = colorScale
        invalidate()
    }

    fun setOnCursorListener(cursorListener: OnCursorListener?) {
        this.cursorListener = cursorListener
    }

    /**
     * Ignored during any drag, pinch or fling, and silently ignored for values outside the range;
     * on success the listener is told with fromUser = false.
     */
    fun setCursorValue(cursorValue: Long) {
        if (status != STATUS_IDLE) return
        if (cursorValue >= range!!.start && cursorValue <= range!!.end) {
            this.cursorValue = cursorValue
            cursorListener?.onCursorChanged(this.cursorValue, false)
            invalidate()
        }
    }
    private fun getGestureDetectorCompat(): GestureDetectorCompat {
        var gestureDetector = this.gestureDetector
        if (null == gestureDetector) {
            gestureDetector = GestureDetectorCompat(context, this as GestureDetector.OnGestureListener)
            this.gestureDetector = gestureDetector
        }

        return gestureDetector
    }

    private fun getScaleGestureDetect(): ScaleGestureDetector? {
        var scaleDetector = this.scaleDetector

        if (scaleDetector == null) {
            scaleDetector = ScaleGestureDetector(context, this)
            this.scaleDetector = scaleDetector

        }

        return scaleDetector
    }

    /**
     * Ignored if either argument is null; a second call with the same start replaces the earlier
     * value. drawSegments reads both numbers as seconds.
     */
    fun setEvents(start: Long?, end: Long?) {
        if (start == null || end == null) {
            return
        }
        events[start] = end
        invalidate()
    }

    fun clearEvents() {
        events.clear()
        invalidate()
    }


    /**
     * Ignored when start >= end; otherwise the cursor jumps to the new start. For modes other than
     * minutes, setMode(mode) leaves the steps as they are, because the mode is unchanged, and only
     * recomputes tickSpacing.
     */
    fun setRange(start: Long, end: Long) {
        if (start >= end) return
        range?.let {
            it.start = start
            it.end = end
            cursorValue = it.start

            invalidate()
        }
        if(mode != "unit 1 minute"){
            setMode(mode)
        }
    }

    /**
     * Returns (0, 0) only if range is null.
     */
    fun getRange(): Pair<Long,Long>{

        return Pair(range?.start?:0 , range?.end?:0)
    }
}
