/*
 * Draws a scrollable, zoomable time ruler over a range of epoch milliseconds, with a fixed cursor
 * line at the view's horizontal centre; the content moves under the cursor, which changes the
 * cursor's time. Every time is placed at x = cursorPosition + unitPixel × (time − cursorValue). So
 * cursorValue and unitPixel (pixels per millisecond) are the shared state that drawing, scrolling,
 * flinging and zooming all read or change. onTouchEvent passes touches to a gesture detector and a
 * scale detector: scrolls and flings move cursorValue within timeScale's range, while pinches or
 * setScale change unitPixel and, through selectUnitForSpan, the tick intervals. onDraw paints the
 * background, ticks and labels, segments, avatars and event bars, then the cursor and, during a
 * gesture, a bubble showing the cursor time. onSizeChanged must run before drawing, since it
 * derives the baseline, cursor x, zoom limits and tick spacing from the view size.
 */
package com.belvivik.android.store.widget.timeline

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
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Scroller

import androidx.core.view.GestureDetectorCompat

import com.blankj.utilcode.util.SizeUtils
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.DrawableIds

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlin.math.ceil

/**
 * Acts as its own listener for both detectors, so the gesture callbacks below are driven by the
 * events that onTouchEvent forwards.
 */
class TimeLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle), GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    private lateinit var hostContext: Context

    /**
     * Supplies colored segments in epoch milliseconds, read by index from 0 until getCount();
     * entries whose getType is 1 are not drawn.
     */
    interface ColorScale {
        fun getCount(): Int

        fun getType(index: Int): Int

        fun getSegmentStart(index: Int): Long

        fun getSegmentEnd(index: Int): Long
    }

    /**
     * onCursorChanged gets dragFlag true from scrolling and false from setCursorValue. onDragStart
     * fires on the first scroll step of a drag, and onDragEnd fires on release or when a fling
     * stops.
     */
    interface OnCursorListener {
        fun onCursorChanged(value: Long, dragFlag: Boolean)

        fun onDragStart(cursor: Long)

        fun onDragEnd(cursor: Long)
    }

    /**
     * All values are epoch milliseconds. Ticks are aligned to minValue, so a tick falls at
     * minValue + n × tickInterval and gets a label when that offset is also a multiple of
     * majorInterval.
     */
    class TimeScale {
        var tickInterval: Long = 0
        var minValue: Long = 0
        var maxValue: Long = 0
        var majorInterval: Long = 0
    }

    private var gestureDetector: GestureDetectorCompat? = null
    private var scaleDetector: ScaleGestureDetector? = null
    private var flingScroller: Scroller? = null
    private var cursorPaint: Paint? = null

    /**
     * Zoom level in pixels per millisecond, bounded by minScale and maxScale; for example,
     * 0.000144 puts a 2-minute tick every 17.28 px.
     */
    private var unitPixel: Float = 0.toFloat()

    private lateinit var profiles: HashMap<String, ArrayList<Long>>
    private lateinit var events: HashMap<Long, Long>
    private lateinit var recentLabels: HashMap<String, ArrayList<Long>>
    /**
     * Zoom limits from onSizeChanged: maxScale fits minScreenSpan across the width and minScale
     * fits maxScreenSpan. lastScale holds the previous setScale input, which decides the zoom
     * direction.
     */
    private var maxScale: Float = 0.toFloat()
    private var minScale: Float = 0.toFloat()
    private var lastScale: Float = 0.toFloat()

    /**
     * Y of the tick baseline, set to 80% of the height in onSizeChanged.
     */
    private var baselinePosition: Float = 0.toFloat()

    /**
     * X of the cursor line, half the width.
     */
    private var cursorPosition: Float = 0.toFloat()

    private var tickPaint: Paint? = null

    private var tickLabelPaint: Paint? = null

    private var rangePaint: Paint? = null

    private var backgroundPaint: Paint? = null

    private var segmentPaint: Paint? = null

    private var eventPaint: Paint? = null

    private var bubbleTextPaint: Paint? = null

    private var bubblePaint: Paint? = null

    /**
     * Height reserved above the strip for avatars; it is also the avatar bitmap size and the
     * minimum pixel gap between two avatars of one face path.
     */
    var topOffset: Int = 0

    private var facePaint: Paint? = null

    /**
     * Visible time spans in ms at the highest and lowest zoom: 10 minutes and 10 hours, set in
     * initPaints.
     */
    private var minScreenSpan: Long = 0
    private var maxScreenSpan: Long = 0

    private var timeScale: TimeScale? = null

    /**
     * Pixels between adjacent minor ticks, equal to unitPixel × tickInterval; it must be
     * recomputed whenever either of them changes.
     */
    private var tickSpacing: Float = 0.toFloat()

    /**
     * Time at the cursor in epoch ms; every path that moves it keeps it inside timeScale's range.
     */
    private var cursorValue: Long = 0

    /**
     * 0 when idle, otherwise one of the EVENT_TYPE codes, or 4 while scaling. A nonzero status
     * shows the bubble and makes setCursorValue ignore external updates.
     */
    private var status: Int = 0

    /**
     * scrolling is set by the first onScroll of a drag. flingInterrupted marks a touch that
     * stopped a running fling, so onTouchEvent can still report onDragEnd.
     */
    private var scrolling: Boolean = false
    private var flingInterrupted: Boolean = false
    /**
     * Name of the active tick preset; applyTimeUnit compares against it and returns early on a
     * repeat.
     */
    private var timeUnit = "unit 1 minute"

    /**
     * Fraction of maxScale that onSizeChanged uses to derive unitPixel; each zoom step multiplies
     * it by the same factor as unitPixel.
     */
    private var scaleRatio = 1.0f

    var colorScale: ColorScale? = null
        set(value) {
            field = value
            invalidate()
        }

    var baselinePositionMarginBottom = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * drawTimeLabel subtracts this from the label's y, and defaultContentHeight adds it to the
     * text height. The −30 dp default therefore moves labels 30 dp below their anchor.
     */
    var tickValueOffset: Float = SizeUtils.dp2px(-30F).toFloat()
        set(value) {
            field = value
            invalidate()
        }

    private var showCenterTime = false

    /**
     * Switches the segment and background colors here. On the next draw it also flips ticks above
     * the baseline, doubles the background height and shades the whole range.
     */
    var landscapeMode: Boolean = false
        set(value) {
            field = value
            segmentPaint?.color = Color.parseColor(if (value) "#2632be74" else "#D9EFED")
            backgroundPaint?.color = Color.parseColor(if (value) "#4D191A1A" else "#F7F7F9")
        }

    /**
     * Created on first use and reused; the view receives the callbacks itself.
     */
    private val gestureDetectorCompat: GestureDetectorCompat
        get() {
            if (gestureDetector == null) {
                gestureDetector = GestureDetectorCompat(context, this)
            }
            return gestureDetector!!
        }

    private val scaleGestureDetect: ScaleGestureDetector
        get() {
            if (scaleDetector == null) {
                scaleDetector = ScaleGestureDetector(context, this)
            }
            return scaleDetector!!
        }

    /**
     * The fling scroller works in pixels measured from minValue; see onFling and computeScroll.
     */
    private val scroller: Scroller
        get() {
            if (flingScroller == null) {
                flingScroller = Scroller(context)
            }
            return flingScroller!!
        }

    /**
     * Height needed for ticks and labels, divided by baselineRatio because the baseline sits at
     * 80% of the height. As a side step it sets tickPaint's text size to labelTextSize, and it
     * returns 30 before the paints exist.
     */
    val defaultContentHeight: Int
        get() {
            var height = 0
            tickPaint?.run {
                textSize = labelTextSize
                val metrics = fontMetrics
                height = (ceil((metrics.bottom - metrics.top).toDouble()) + tickValueOffset).toInt()
            } ?: return 30
            return ((tickLength + height) / baselineRatio + 0.5f).toInt()
        }

    private val baselinePositionValue: Float
        get() = baselinePosition

    private val minScreenSpanValue: Long
        get() = minScreenSpan

    private val cursorPositionValue: Float
        get() = cursorPosition

    /**
     * The maps start empty. initPaints also sets the default day range and tick intervals, so it
     * must run before any drawing or gesture.
     */
    init {
        hostContext = context
        profiles = HashMap()
        events = HashMap()
        recentLabels = HashMap()

        showCenterTime = true

        initPaints()
    }

    /**
     * Runs during drawing while a fling is active. It converts the scroller's pixel offset back to
     * time (currX 518 at 0.000144 px/ms gives minValue plus about 3,597,222 ms), clamps it and
     * redraws. Once the scroller stops, a fling still marked in status ends with onDragEnd; a
     * fling stopped by onDown has already changed status, so nothing is reported here.
     */
    override fun computeScroll() {
        val scrollEnd = !(scroller?.computeScrollOffset() ?: false)
        if (!scrollEnd) {
            cursorValue = timeScale!!.minValue + (scroller.currX / unitPixel).toLong()
            if (cursorValue < timeScale!!.minValue) {
                cursorValue = timeScale!!.minValue
            } else if (cursorValue > timeScale!!.maxValue) {
                cursorValue = timeScale!!.maxValue
            }

            invalidate()
        } else {
            if (status == EVENT_TYPE_FLING) {
                status = 0
                cursorListener?.onDragEnd(cursorValue)
            }
        }
    }

    /**
     * Fills from topOffset down to the baseline, or down to twice the baseline in landscape mode.
     */
    fun drawBackground(canvas: Canvas) {
        backgroundPaint?.run {
            canvas.drawRect(0F, topOffset.toFloat(), width.toFloat(), if (landscapeMode) baselinePositionValue * 2 else baselinePositionValue, this)
        }
    }

    /**
     * The bubble is the HH:mm:ss text plus 40 px of padding in each direction, centred on the
     * cursor x, with its top at half the baseline. A corner radius of half its width rounds the
     * ends.
     */
    fun drawCursorBubble(canvas: Canvas) {
        if (!showCenterTime) return

        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val timeText = sdf.format(cursorValue)
        val textBound = Rect()
        bubbleTextPaint?.getTextBounds(timeText, 0, timeText.length, textBound);
        val bubbleDefaultWidth = 40
        val bubbleDefaultHeight = 40
        val bubbleBGRect = RectF(0F, 0F, (textBound.width() + bubbleDefaultWidth).toFloat(), (textBound.height() + bubbleDefaultHeight).toFloat())
        bubbleBGRect.offset(cursorPositionValue - bubbleBGRect.width() * 0.5f, baselinePositionValue / 2)
        val radius = bubbleBGRect.width() * 0.5f
        bubblePaint?.run {
            canvas.drawRoundRect(bubbleBGRect, radius, radius, bubblePaint!!)
        }
        val textBaseline = bubbleBGRect.centerY() + textBound.height() * 0.5f
        bubbleTextPaint?.run {
            canvas.drawText(timeText, (cursorPositionValue - textBound.width() / 2), textBaseline, bubbleTextPaint!!)
        }


    }

    /**
     * The line runs from topOffset to the baseline plus baselinePositionMarginBottom. The 12 dp
     * wide, 8 dp tall triangle hangs from topOffset at width / 2, which matches cursorPos while
     * cursorRatio is 0.5.
     */
    fun drawCursor(canvas: Canvas, cursorPos: Float) {
        cursorPaint?.run {
            strokeWidth = SizeUtils.dp2px(2F).toFloat()
            canvas.drawLine(cursorPos, topOffset.toFloat(), cursorPos, baselinePositionValue + baselinePositionMarginBottom, this)

            val path = Path()
            path.moveTo(width / 2 - SizeUtils.dp2px(6F).toFloat(), topOffset.toFloat())
            path.lineTo((width / 2).toFloat(), topOffset.toFloat() + SizeUtils.dp2px(8F).toFloat())
            path.lineTo(width / 2 + SizeUtils.dp2px(6F).toFloat(), topOffset.toFloat())
            path.close()

            canvas.drawPath(path, this)
        }

    }

    /**
     * Draws the stock avatar, sized topOffset and centred on cursor at y 0. If label is a path
     * BitmapFactory can decode, the face is then drawn over it, cut into a circle; otherwise only
     * the stock avatar shows.
     */
    fun drawProfileAvatar(canvas: Canvas, cursor: Float, label: String) {
        val bitmapSize = topOffset
        val faceSize = resources.getDimensionPixelSize(DimenResources.dp_18)
        val defaultAvatar = makeDefaultAvatar(bitmapSize)
        canvas.drawBitmap(defaultAvatar, cursor - bitmapSize / 2, 0F, facePaint)
        val bitmapFace = BitmapFactory.decodeFile(label)
        if (bitmapFace != null) {
            val circularBitmap = makeCircularBitmap(bitmapFace, bitmapSize, faceSize)
            canvas.drawBitmap(circularBitmap, cursor - faceSize / 2, 0F, facePaint)
        }
    }

    /**
     * Anchors the tick pattern to minValue: offset is the distance back to the last tick at or
     * before the cursor. With minValue 00:00, cursor 00:05:30 and 2-minute ticks, offset is 90,000
     * ms, so leftMostValue is 00:04, drawn 90,000 × unitPixel left of the cursor. The first loop
     * walks left from it and the second starts one tick to its right.
     */
    fun drawTicks(canvas: Canvas) {
        val baselinePos = baselinePositionValue
        val offset = (cursorValue - timeScale!!.minValue) % timeScale!!.tickInterval
        val leftMostValue = cursorValue - offset
        val cursorPosAdjusted = cursorPositionValue - offset * unitPixel

        // Number of tick slots between x 0 and the cursor, rounded up with one extra; ticks before
        // minValue are cut off by the break.
        val cursorLeftSize = ceil(cursorPositionValue / tickSpacing).toInt() + 1
        for (i in 0 until cursorLeftSize) {
            val timeValue = leftMostValue - i * timeScale!!.tickInterval
            if (timeValue < timeScale!!.minValue) break

            val xPos = cursorPosAdjusted - i * tickSpacing
            // Ticks on a majorInterval step from minValue get full length and an HH:mm label; the
            // others use shortTickLength, 0.67 of tickLength. Landscape mode draws both kinds
            // upward from the baseline.
            val drawLabel = (timeValue - timeScale!!.minValue) % timeScale!!.majorInterval == 0L
            val top = if (landscapeMode) baselinePos - tickLength else baselinePos
            val bottom = if (landscapeMode) baselinePos else baselinePos + tickLength
            val topShortTick = if (landscapeMode) baselinePos - tickLength else baselinePos
            val bottomShortTick = if (landscapeMode) (baselinePos - tickLength + shortTickLength) else baselinePos + shortTickLength
            val yPos = if (landscapeMode) baselinePos else baselinePos - tickLength
            if (drawLabel) {
                canvas.drawLine(xPos, top, xPos, bottom, tickPaint!!)
                drawTimeLabel(canvas, xPos, yPos, timeValue, true)
            } else {
                canvas.drawLine(xPos, topShortTick, xPos, bottomShortTick, tickPaint!!)
            }
        }

        val firstStartVal = leftMostValue + timeScale!!.tickInterval
        val firstStartPosX = cursorPosAdjusted + tickSpacing
        // Enough slots to reach the right edge, plus one; a tick past maxValue ends the loop.
        val cursorRightSize = ceil((width - cursorPositionValue) / tickSpacing).toInt() + 1
        for (i in 0 until cursorRightSize) {
            val timeValue = firstStartVal + i * timeScale!!.tickInterval
            if (timeValue > timeScale!!.maxValue) break

            val xPos = firstStartPosX + i * tickSpacing
            val drawLabel = (timeValue - timeScale!!.minValue) % timeScale!!.majorInterval == 0L
            val top = if (landscapeMode) baselinePos - tickLength else baselinePos
            val bottom = if (landscapeMode) baselinePos else baselinePos + tickLength
            val topShortTick = if (landscapeMode) baselinePos - tickLength else baselinePos
            val bottomShortTick = if (landscapeMode) (baselinePos - tickLength + shortTickLength) else baselinePos + shortTickLength
            val yPos = if (landscapeMode) baselinePos else baselinePos - tickLength

            if (drawLabel) {
                canvas.drawLine(xPos, top, xPos, bottom, tickPaint!!)
                drawTimeLabel(canvas, xPos, yPos, timeValue, true)

            } else {
                canvas.drawLine(xPos, topShortTick, xPos, bottomShortTick, tickPaint!!)
            }
        }
    }

    /**
     * Centres the HH:mm text on xPos; with the default tickValueOffset of −30 dp, the text
     * baseline lands 30 dp below yPos. Nothing is drawn when drawLabel is false.
     */
    fun drawTimeLabel(canvas: Canvas, xPos: Float, yPos: Float, timeVal: Long, drawLabel: Boolean) {
        if (drawLabel) {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val timeText = sdf.format(timeVal)
            val textBound = Rect()
            tickLabelPaint!!.getTextBounds(timeText, 0, timeText.length, textBound)
            val x = xPos - textBound.width() / 2
            val y = yPos - tickValueOffset

            canvas.drawText(timeText, x, y, tickLabelPaint!!)
        }
    }

    /**
     * Returns a transparent bitmapSize square holding the face, scaled to faceSize and clipped to
     * a circle of radius faceSize / 2. For example, bitmapSize 23 and faceSize 18 give the centre
     * (9, 10), since (23 − 18) / 2 is integer division and gives 2.
     */
    fun makeCircularBitmap(inputBitmap: Bitmap, bitmapSize: Int, faceSize: Int): Bitmap {
        val bm = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        val paint = Paint()
        val bitmap = Bitmap.createScaledBitmap(inputBitmap, faceSize, faceSize, false)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.setShader(shader)
        val xPos = faceSize / 2.0f
        val yPos = (faceSize + (bitmapSize - faceSize) / 2) / 2.0f
        canvas.drawCircle(xPos, yPos, xPos, paint)
        return bm
    }

    /**
     * Scales the bundled face drawable to fill a bitmapSize square.
     */
    fun makeDefaultAvatar(bitmapSize: Int): Bitmap {
        val bm = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        val paint = Paint()
        paint.isAntiAlias = true
        val bitmap = BitmapFactory.decodeResource(resources, DrawableIds.ic_playback_face)
        val resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, false)
        canvas.drawBitmap(resizedBitmap, 0F, 0F, paint)
        return bm
    }

    /**
     * EXACTLY takes the given size but never less than defaultContentHeight, and AT_MOST uses the
     * default regardless of the limit. UNSPECIFIED takes the first argument, the suggested
     * minimum, raised to the default.
     */
    fun resolveDimension(parentViewMeasureSpecSize: Int, parentViewMeasureSpec: Int): Int {
        val defaultSize = defaultContentHeight
        val specMode = View.MeasureSpec.getMode(parentViewMeasureSpec)
        val specSize = View.MeasureSpec.getSize(parentViewMeasureSpec)
        return when (specMode) {
            View.MeasureSpec.EXACTLY -> specSize.coerceAtLeast(defaultSize)
            View.MeasureSpec.AT_MOST -> defaultSize
            View.MeasureSpec.UNSPECIFIED -> parentViewMeasureSpecSize.coerceAtLeast(defaultSize)
            else -> parentViewMeasureSpecSize
        }
    }

    /**
     * Besides the paints, this sets topOffset, the 10-minute and 10-hour span limits, and 2-minute
     * ticks with 30-minute labels. It also sets a starting scaleRatio and a range from today's
     * 00:00:00 to 23:59:59 in the default time zone, with the cursor at the start.
     */
    fun initPaints() {

        tickPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1F
            isDither = true
            color = Color.parseColor("#D8D8D8")
            style = Paint.Style.FILL
        }

        tickLabelPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1F
            isDither = true
            textSize = SizeUtils.dp2px(12f).toFloat()
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#C7C7C7")
        }

        rangePaint = Paint().apply {
            color = Color.parseColor("#7f353838")
            isAntiAlias = true
            strokeWidth = 1F
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
        }

        eventPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1F
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
        }

        segmentPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = Color.parseColor("#D9EFED")
        }

        bubbleTextPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1F
            isDither = true
            color = Color.WHITE

            textSize = SizeUtils.dp2px(14f).toFloat()
            style = Paint.Style.FILL_AND_STROKE
        }

        bubblePaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1F
            isDither = true
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#595E5E")
            // alpha is set after color, so it replaces the alpha of the parsed color.
            alpha = 100
        }

        cursorPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 5F
            isDither = true
            color = Color.parseColor("#F49641")
            style = Paint.Style.FILL_AND_STROKE
        }

        topOffset = resources.getDimensionPixelSize(DimenResources.dp_23)

        facePaint = Paint().apply {
            style = Paint.Style.FILL
            strokeWidth = 10F
        }

        backgroundPaint = Paint().apply {
            color = Color.parseColor("#F7F7F9")
        }

        minScreenSpan = DateUtils.MINUTE_IN_MILLIS * 10
        maxScreenSpan = DateUtils.HOUR_IN_MILLIS * 10

        timeScale = TimeScale()
        timeScale!!.tickInterval = DateUtils.MINUTE_IN_MILLIS * 2
        timeScale!!.majorInterval = DateUtils.MINUTE_IN_MILLIS * 30
        // 0.08 of maxScale shows 10 minutes / 0.08 = 125 minutes across the width.
        scaleRatio = 0.08F

        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        timeScale!!.minValue = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        timeScale!!.maxValue = calendar.timeInMillis
        cursorValue = timeScale!!.minValue
    }

    /**
     * Maps each time to x = cursorPos + unit × (time − cursor) and skips shapes that lie outside
     * scrollX..scrollX + width. Segments from colorScale are in milliseconds, while profiles and
     * events are in seconds and are multiplied by 1000. Every rectangle spans from topOffset to
     * the baseline plus baselinePositionMarginBottom.
     */
    fun drawSegmentsAndEvents(canvas: Canvas) {
        val from = scrollX
        val to = from + width
        val colors = colorScale

        if (colors != null) {
            val cursorPos = cursorPositionValue
            val cursor = cursorValue
            val unit = unitPixelValue
            val count = colors.getCount()
            val dst = RectF()
            dst.top = topOffset.toFloat()
            dst.bottom = baselinePositionValue + baselinePositionMarginBottom
            // In landscape mode the whole range is shaded with rangePaint first, beneath the
            // segments.
            if (landscapeMode) {
                val start = timeScale!!.minValue
                val end = timeScale!!.maxValue
                val left = cursorPos + unit * (start - cursor)
                val right = cursorPos + unit * (end - cursor)
                if (right > from && left < to) {
                    dst.left = left
                    dst.right = right
                    rangePaint?.run {
                        canvas.drawRect(dst, rangePaint!!)
                    }
                }
            }

            for (i in 0 until count) {
                if (colors.getType(i) == 1) continue
                val start = colors.getSegmentStart(i)
                val end = colors.getSegmentEnd(i)
                val left = cursorPos + unit * (start - cursor)
                val right = cursorPos + unit * (end - cursor)

                if (right < from || left > to) {
                    continue
                }

                dst.left = left
                dst.right = right
                segmentPaint?.run {
                    canvas.drawRect(dst, segmentPaint!!)
                }
            }

            // profile and event timestamps are in seconds
            recentLabels.clear()
            // recentLabels is rebuilt on each draw. For each face path, the first timestamp always
            // gets an avatar, and a later one only when its x lies more than topOffset pixels from
            // the last avatar drawn for that path, so close entries do not pile up. Timestamps are
            // visited in the order setProfiles added them.
            for ((key, value) in profiles) {
                for (timestamp in value) {
                    if (recentLabels.containsKey(key)) {
                        val labels: ArrayList<Long>? = recentLabels[key]
                        val currCursor = cursorPos + unit * (timestamp * 1000 - cursor)
                        val lastCursor = cursorPos + unit * (labels!![labels.size - 1] * 1000 - cursor)
                        val distance = Math.abs(currCursor - lastCursor)
                        if (distance > topOffset) {
                            labels.add(timestamp)
                            drawProfileAvatar(canvas, cursorPos + unit * (timestamp * 1000 - cursor), key)
                        }
                    } else {
                        val labels = ArrayList<Long>()
                        labels.add(timestamp)
                        recentLabels[key] = labels
                        drawProfileAvatar(canvas, cursorPos + unit * (timestamp * 1000 - cursor), key)
                    }
                }
            }

            // Each entry is a start in seconds mapped to a duration in seconds; setEvents keeps
            // one duration per start.
            for ((start, duration) in events) {
                val end = start + duration
                val left = cursorPos + unit * (start * 1000 - cursor)
                val right = cursorPos + unit * (end * 1000 - cursor)

                if (right > from && left < to) {
                    dst.left = left
                    dst.right = right
                    eventPaint?.run {
                        color = Color.parseColor("#22bb9f")
                        canvas.drawRect(dst, this)
                    }
                }
            }
        }
    }

    /**
     * Turns pixels per ms into the visible span in ms for choosing a preset. For example, width
     * 1080 at 0.0002 px/ms is 5,400,000 ms, or 90 minutes, which selects 1-minute ticks.
     */
    fun updateUnitForScale(pixelsPerMax: Float) {
        selectUnitForSpan(width / pixelsPerMax)
    }

    /**
     * A touch during a fling stops it at once and sets flingInterrupted. Otherwise it clears
     * scrolling, so the next scroll starts a new drag.
     */
    override fun onDown(e: MotionEvent): Boolean {
        if (status == EVENT_TYPE_FLING) {
            scroller?.run {
                forceFinished(true)
            }
            flingInterrupted = true
        } else {
            scrolling = false
        }
        status = EVENT_TYPE_TOUCH
        return true
    }

    /**
     * The order sets the layering: background, ticks, segments and avatars, then the cursor on
     * top, and the bubble only while status is nonzero.
     */
    override fun onDraw(canvas: Canvas) {
        drawBackground(canvas)
        drawTicks(canvas)
        drawSegmentsAndEvents(canvas)
        drawCursor(canvas, cursorPositionValue)
        if (status != 0) {
            drawCursorBubble(canvas);
        }
    }

    /**
     * Flings in pixel space: the start x is the cursor's distance from minValue in pixels (one
     * hour at 0.000144 px/ms is 518), bounded by 0 and the full range width. Velocity is negated
     * so a leftward swipe moves the cursor forward in time; computeScroll turns the scroller
     * position back into cursorValue.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        status = EVENT_TYPE_FLING

        val localMinVal = (((cursorValue - timeScale!!.minValue) * unitPixel).toInt())
        val localMaxVal = (((timeScale!!.maxValue - timeScale!!.minValue) * unitPixel).toInt())
        scroller?.run {
            fling(localMinVal, 0, (-velocityX).toInt(), 0, 0, localMaxVal, 0, 0)
        }
        invalidate()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the standard default size, and height goes through resolveDimension.
        setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveDimension(suggestedMinimumHeight, heightMeasureSpec))
    }

    /**
     * Multiplies unitPixel by the pinch factor and clamps it; when clamped, scale becomes 1, so
     * scaleRatio does not grow past the limit. The tick preset is chosen before tickSpacing is
     * recomputed, so the spacing uses the new tickInterval.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        var scale = detector.scaleFactor
        Log.d(TAG, "onScalescaleFactor: $scale")
        status = 4

        unitPixel *= scale

        if (unitPixel > maxScale) {
            scale = 1f
            unitPixel = maxScale
        } else if (unitPixel < minScale) {
            scale = 1f
            unitPixel = minScale
        }

        updateUnitForScale(unitPixel)

        scaleRatio *= scale

        tickSpacing = unitPixel * timeScale!!.tickInterval
        Log.d(TAG, "$scaleRatio" + "onScale:mTickSpacing " + tickSpacing)

        invalidate()

        return unitPixel < maxScale || unitPixel > minScale
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }

    /**
     * Ignored for multi-finger moves and while a pinch is in progress. The first scroll of a drag
     * only announces onDragStart and leaves the cursor alone. Later steps convert pixels to
     * milliseconds (distanceX 10 at 0.000144 px/ms adds about 69,444 ms); moving the finger left
     * gives a positive distanceX and later times. It returns false when the cursor had to be
     * clamped to the range.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (e2.pointerCount > 1) {
            return false
        }
        val scaleGestureDetect = scaleGestureDetect
        if (scaleGestureDetect != null) {
            if (scaleGestureDetect.isInProgress) {
                return false
            }
        }
        if (!scrolling) {
            scrolling = true
            cursorListener?.onDragStart(cursorValue)
            return true
        }
        var withinRange = true
        status = EVENT_TYPE_SCROLL
        val pixelDiff = distanceX / unitPixel
        cursorValue += pixelDiff.toLong()
        if (cursorValue < timeScale!!.minValue) {
            cursorValue = timeScale!!.minValue
            withinRange = false
        } else if (cursorValue > timeScale!!.maxValue) {
            cursorValue = timeScale!!.maxValue
            withinRange = false
        }
        cursorListener?.onCursorChanged(cursorValue, true)
        invalidate()
        return withinRange
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * With w 1080, maxScale is 1080 / 600,000 = 0.0018 px/ms and minScale is 0.00003. A scaleRatio
     * of 0.08 then gives unitPixel 0.000144 and 2-minute ticks 17.28 px apart. Because unitPixel
     * is derived from scaleRatio here, a ratio set by setMode takes effect at the next size
     * change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        shortTickLength = (tickLength * shortTickRatio)
        cursorPosition = (w * cursorRatio)
        baselinePosition = (h * baselineRatio)
        maxScale = w * 1f / minScreenSpan
        minScale = w * 1f / maxScreenSpan
        unitPixel = maxScale * scaleRatio
        tickSpacing = unitPixel * timeScale!!.tickInterval
    }

    /**
     * Feeds every event to both detectors, then on release or cancel settles drag reporting. A
     * drag that did not become a fling ends here, since a fling reports its end from
     * computeScroll. A touch that stopped a fling without a following scroll also ends here. Fling
     * status survives release so computeScroll can finish it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetect.onTouchEvent(event)
        gestureDetectorCompat.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (scrolling) {
                if (status != EVENT_TYPE_FLING) {
                    cursorListener?.onDragEnd(cursorValue)
                }
            }
            if (flingInterrupted) {
                if (status == EVENT_TYPE_TOUCH) {
                    cursorListener?.onDragEnd(cursorValue)
                }
            }
            scrolling = false
            flingInterrupted = false
            when (status) {
                EVENT_TYPE_TOUCH, EVENT_TYPE_SCROLL, 4 -> status = 0
            }
        }
        return true
    }

    /**
     * Switches to one of three presets of label and tick intervals; it does nothing if the preset
     * is already active, and other names throw. With updateScaleRatio, scaleRatio becomes
     * minScreenSpan divided by the preset's span, so onSizeChanged later fits four hours, two
     * hours or ten minutes across the view. For example, one hour gives 600,000 / 14,400,000 ≈
     * 0.0417.
     */
    fun applyTimeUnit(unit: String, updateScaleRatio: Boolean) {
        if (timeUnit == unit) {
            return
        }
        var minPixels = 0L
        when (unit) {
            "unit 1 hour" -> {
                timeUnit = "unit 1 hour"
                setTickIntervals(DateUtils.HOUR_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS * 4)
                minPixels = DateUtils.HOUR_IN_MILLIS * 4
            }
            "unit 30 minute" -> {
                timeUnit = "unit 30 minute"
                setTickIntervals(DateUtils.MINUTE_IN_MILLIS * 30, DateUtils.MINUTE_IN_MILLIS * 2)
                minPixels = DateUtils.MINUTE_IN_MILLIS * 120
            }
            "unit 1 minute" -> {
                timeUnit = "unit 1 minute"
                setTickIntervals(DateUtils.MINUTE_IN_MILLIS * 15, DateUtils.MINUTE_IN_MILLIS * 1)
                minPixels = minScreenSpanValue
            }
            else -> {
                throw RuntimeException("not support mode: $unit")
            }
        }

        if (updateScaleRatio) {
            setScaleRatio(minScreenSpanValue * 1.0f / minPixels)
        }
    }

    /**
     * The argument is a visible span in milliseconds. More than four hours picks hour labels with
     * 4-minute ticks, more than two hours picks 30-minute labels with 2-minute ticks, and anything
     * else picks 15-minute labels with 1-minute ticks.
     */
    fun selectUnitForSpan(pixels: Float) {
        if (pixels > DateUtils.HOUR_IN_MILLIS *4) {
            applyTimeUnit("unit 1 hour", false)
        } else if (pixels > DateUtils.MINUTE_IN_MILLIS * 120) {
            applyTimeUnit("unit 30 minute", false)
        } else {
            applyTimeUnit("unit 1 minute", false)
        }
    }

    /**
     * Sets the label and tick intervals in ms; callers must recompute tickSpacing themselves.
     */
    fun setTickIntervals(majorInterval: Long, minorInterval: Long) {
        timeScale?.let {
            it.majorInterval = majorInterval
        }
        timeScale?.let {
            it.tickInterval = minorInterval
        }
    }

    /**
     * Ignores the value while a gesture is active or when it lies outside the range; an accepted
     * value is reported with dragFlag false.
     */
    fun setCursorValue(value: Long) {
        if (status != 0) {
            return
        }
        if (value >= timeScale!!.minValue && value <= timeScale!!.maxValue) {
            cursorValue = value
            cursorListener?.onCursorChanged(cursorValue, false)
            invalidate()
        }
    }

    /**
     * Null arguments are ignored, and a repeated start replaces the earlier duration.
     */
    fun setEvents(start: Long?, duration: Long?) {
        if (start == null || duration == null) {
            return
        }

        events[start] = duration
        invalidate()
    }

    fun setIsShowCenterTime(value: Boolean) {
        showCenterTime = value
        invalidate()
    }

    /**
     * faceUrl is the file path later decoded for the avatar. Timestamps in seconds are appended in
     * call order, duplicates included.
     */
    fun setProfiles(faceUrl: String, profile: Long) {
        if (profiles.containsKey(faceUrl)) {
            profiles[faceUrl]?.add(profile)
        } else {
            val list: ArrayList<Long> = ArrayList()
            list.add(profile)
            profiles[faceUrl] = list
        }
        invalidate()
    }

    /**
     * Ignored unless start < end; the cursor jumps to start without notifying the listener.
     */
    fun setRange(start: Long, end: Long) {
        if (start >= end) {
            return
        }

        timeScale?.run {
            minValue = start
            maxValue = end
            cursorValue = minValue
            invalidate()
        }

        if (timeUnit != "unit 1 minute") {
            applyTimeUnit(timeUnit, true)
        }
    }

    /**
     * Zooms from an external control value: when the value rises the factor is 1 + value/10000,
     * otherwise 0.9 + value/10000. Going from 400 to 500 multiplies unitPixel by 1.05, and from
     * 600 to 500 by 0.95. After clamping, the end values 1000 and 0 pin unitPixel to 0.0006 and
     * 0.0000125 px/ms, which on a 1080 px view shows 30 minutes and 24 hours.
     */
    fun setScale(currScale: Float) {
        var scale = .9f + currScale / 10000
        if (lastScale < currScale) {
            scale = 1f + currScale / 10000
        }
        status = 4

        unitPixel *= scale

        if (unitPixel > maxScale) {
            scale = 1f
            unitPixel = maxScale
        } else if (unitPixel < minScale) {
            scale = 1f
            unitPixel = minScale
        }

        Log.d(TAG, "$unitPixel" + "onScalescaleFactor: $scale")
        if (currScale == 1000F) {
            unitPixel = (6f * Math.pow(10.0, -4.0)).toFloat()
            scale = 1F
        }
        if (currScale == 0F) {
            unitPixel = (1.25f * Math.pow(10.0, -5.0)).toFloat()
            scale = 1F
        }

        updateUnitForScale(unitPixel)

        scaleRatio *= scale

        // Falls back to 12 px when no time scale exists.
        tickSpacing = timeScale?.run { unitPixel * tickInterval } ?: 12F
        Log.d(TAG, "$scaleRatio" + "onScale:mTickSpacing " + tickSpacing)

        invalidate()

        // Kept so the next call can tell which way the value moved.
        lastScale = currScale
    }

    private fun setScaleRatio(value: Float) {
        scaleRatio = value
    }

    fun clearEvents() {
        events.clear()
        invalidate()
    }

    fun clearProfiles() {
        profiles.clear()
        invalidate()
    }

    /**
     * Public entry to applyTimeUnit, which also resets scaleRatio for the chosen preset.
     */
    fun setMode(mode: String) {
        applyTimeUnit(mode, true)
    }

    private val unitPixelValue: Float
        get() = unitPixel

    /**
     * Short ticks are 0.67 of tickLength; the cursor sits at half the width and the baseline at
     * 80% of the height.
     */
    private val shortTickRatio = 0.67f
    private var shortTickLength: Float = 0.toFloat()

    private val cursorRatio = 0.5f
    private val baselineRatio = 0.8f

    /**
     * Text size that defaultContentHeight applies to tickPaint when measuring; the tick labels
     * themselves use the 12 dp tickLabelPaint.
     */
    private val labelTextSize = SizeUtils.dp2px(5f).toFloat()
    private val tickLength = SizeUtils.dp2px(10f).toFloat()

    private var cursorListener: OnCursorListener? = null

    fun setOnCursorListener(listener: OnCursorListener?) {
        cursorListener = listener
    }

    fun getCursorValue() : Long {
        return cursorValue
    }

    /**
     * Returns (0, 0) if no time scale exists.
     */
    fun getRange() : Pair<Long, Long> {
        val from = timeScale?.minValue ?: 0L
        val to = timeScale?.maxValue ?: 0L
        return Pair(from, to)
    }

    /**
     * Returns 0 when idle, an EVENT_TYPE code from 1 to 3, or 4 during scaling.
     */
    fun getStatus() : Int {
        return status
    }

    /**
     * Status codes for touch, scroll and fling; scaling uses the literal 4.
     */
    companion object {
        private val TAG = "TimeLineView"
        private val EVENT_TYPE_TOUCH: Int = 1
        private val EVENT_TYPE_SCROLL: Int = 2
        private val EVENT_TYPE_FLING: Int = 3
    }
}
