/*
 * Lets the user add, select, move, resize and delete rectangular detection zones drawn over the
 * view, and converts them between view pixels and a source resolution. Zones sit in the zones list
 * in draw order, and selectedZone points at one of them; that zone is drawn last with edge handles
 * and a delete icon. On a touch, ACTION_DOWN runs selectZoneAt, then checkAnchorHit, then
 * checkZoneHit, which set anchorDragging or zoneDragging. ACTION_MOVE then resizes or translates
 * by the delta from lastPoint, and ACTION_UP clears both flags and checks for a delete tap.
 * setInitData and getZoneList scale by the ratio of resolution width to viewWidth, in opposite
 * directions, so their results depend on the current viewWidth.
 */
package com.belvivik.android.store.widget

import android.content.Context
import com.belvivik.android.wuuklib.widget.DetectionAnchor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.belvivik.android.store.R
import com.belvivik.android.store.util.ScreenUtils
import kotlin.math.abs

class CustomViewRegion @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val anchorPaint = Paint()

    private val anchorRadius = 30f
    private val selectedStrokeColor = Color.parseColor("#FF2ABBC1")

    /**
     * Order matters: later zones are drawn over earlier ones, and selectZoneAt searches from the
     * end so the topmost zone wins.
     */
    private val zones = mutableListOf<DetectionZone>()
    /**
     * A palette of zone fill colours, shuffled once in initPaints, so colour order differs between
     * view instances.
     */
    private val zoneColors = mutableListOf(
        Color.parseColor("#8023C6CC"),
        Color.parseColor("#80237FCC"),
        Color.parseColor("#809DCC23"),
        Color.parseColor("#80555DD4"),
        Color.parseColor("#8023CC5E")
    )
    /**
     * Source resolution as [[width, height]]; only the width is read when scaling, so both axes
     * use the same factor.
     */
    private var resolution = arrayOf(arrayOf(1536, 1376))

    /**
     * Picks a colour by the current zone count, capped at the last index: the 1st zone gets colour
     * 0, and the 5th and every later zone all get colour 4.
     */
    private fun getColorForZone(): Int {
        val index = zones.size.coerceAtMost(zoneColors.size - 1)
        return zoneColors[index]
    }

    /**
     * A rect centred in the view covering the middle half of each axis; before onSizeChanged runs,
     * viewHeight is 0 and the rect has zero height.
     */
    private fun getInitZoneRectF(): RectF {
        return RectF(
            viewWidth * 0.25f,
            viewHeight * 0.25f,
            viewWidth * 0.75f,
            viewHeight * 0.75f,
        )
    }

    /**
     * The new zone becomes selected at once, so its handles show and it can be dragged straight
     * away.
     */
    fun addZone() {
        val newZone = DetectionZone(id = System.currentTimeMillis(), rect = getInitZoneRectF(), colorBg = getColorForZone())
        zones.add(newZone)
        selectedZone = newZone
        invalidate()
    }

    private val unselectedStrokeColor = Color.parseColor("#80FFFFFF")

    /**
     * Always either null or an element of zones, and compared by id rather than by reference.
     */
    private var selectedZone: DetectionZone? = null

    private var deleteBitmap: Bitmap? = null

    private var zoneDragging = false
    private var anchorDragging = false

    /**
     * downPoint is fixed at ACTION_DOWN; lastPoint follows each accepted move and is the base for
     * every drag delta.
     */
    private var downPoint: PointF = PointF()
    private var lastPoint: PointF = PointF()
    /**
     * Starts at the screen width and a height of 0 until onSizeChanged supplies the real size.
     */
    private var viewWidth = ScreenUtils.instance.getScreenWidth().toFloat()
    private var viewHeight = 0f

    init {
        initPaints(context, attrs)
    }

    private var deleteCallback: (DetectionZone) -> Unit = {}
    /**
     * Only notifies the callback; the zone stays in place until the callback owner calls
     * removeZone. lastPoint is the final accepted move position, or the down point for a plain
     * tap.
     */
    private fun handleDeleteTap() {
        if (selectedZone?.topRightHandleRect?.contains(lastPoint.x, lastPoint.y) == true) {
            deleteCallback(selectedZone!!)
        }
    }

    fun clearZones() {
        zones.clear()
        selectedZone = null
        invalidate()
    }

    /**
     * Matches by id, so a copy of a zone with the same id still removes it; an unknown id returns
     * without redrawing.
     */
    fun removeZone(zone: DetectionZone) {
        if (selectedZone?.id == zone.id) {
            selectedZone = null
        }
        val z = zones.find { it.id == zone.id } ?: return
        zones.remove(z)
        invalidate()
    }

    /**
     * Handles sit at the four edge midpoints, and the delete icon is a circle of radius 38 at the
     * top-right corner with the bitmap scaled into topRightHandleRect.
     */
    private fun drawAnchors(canvas: Canvas, zone: DetectionZone) {
        canvas.drawCircle(zone.topCenter.x, zone.topCenter.y, anchorRadius, anchorPaint)
        canvas.drawCircle(zone.rightCenter.x, zone.rightCenter.y, anchorRadius, anchorPaint)
        canvas.drawCircle(zone.bottomCenter.x, zone.bottomCenter.y, anchorRadius, anchorPaint)
        canvas.drawCircle(zone.leftCenter.x, zone.leftCenter.y, anchorRadius, anchorPaint)

        //draw delete icon
        canvas.drawCircle(zone.topRight.x, zone.topRight.y, 38f, anchorPaint)
        deleteBitmap?.let {
            canvas.drawBitmap(it, null, zone.topRightHandleRect!!, anchorPaint)
        }
    }

    /**
     * Fill first, then outline, so the border stays visible over the translucent fill.
     */
    private fun drawZone(canvas: Canvas, zone: DetectionZone?, isSelected: Boolean = false) {
        zone ?: return
        fillPaint.color = zone.colorBg
        canvas.drawRect(zone.rect, fillPaint)

        strokePaint.color = if (isSelected) selectedStrokeColor else unselectedStrokeColor
        canvas.drawRect(zone.rect, strokePaint)

        if (isSelected) drawAnchors(canvas, zone)
    }

    /**
     * Converts view rects to source-resolution pixels. Example: resolution width 1536 and
     * viewWidth 768 give scale 2, so (10, 20, 110, 220) becomes (20, 40, 220, 440). Negative left
     * or top become 0, and roundOut floors left/top and ceils right/bottom.
     */
    fun getZoneList(): List<Rect> {
        val scale = resolution[0][0] / viewWidth
        val zoneList = mutableListOf<Rect>()
        zones.forEach {
            val newRectF = RectF(
                if (it.rect.left < 0f) 0f else it.rect.left * scale,
                if (it.rect.top < 0f) 0f else it.rect.top * scale,
                it.rect.right * scale,
                it.rect.bottom * scale,
            )

            zoneList.add(Rect().apply { newRectF.roundOut(this) })
        }
        return zoneList
    }

    /**
     * The selected zone is skipped in the loop and drawn last so it sits above overlapping zones.
     */
    private fun drawZones(canvas: Canvas) {
        zones.forEach {
            if (selectedZone?.id != it.id) drawZone(canvas, it, false)
        }

        drawZone(canvas, selectedZone, true)
    }

    /**
     * Each handle's hit box is a square reaching 2 × anchorRadius = 60 px either way. The first
     * hit in top, right, bottom, left order wins and fixes which edge resizeZone moves.
     */
    private fun checkAnchorHit(p: PointF) {
        val zone = selectedZone ?: return
        val anchors = listOf(
            zone.topCenter, zone.rightCenter, zone.bottomCenter, zone.leftCenter
        )
        anchors.forEach {
            if (abs(it.x - p.x) < anchorRadius * 2 && abs(it.y - p.y) < anchorRadius * 2) {
                anchorDragging = true
                val index = anchors.indexOf(it)
                zone.selectAnchor = it
                zone.moveAnchor = when (index) {
                    0 -> DetectionAnchor.Top
                    1 -> DetectionAnchor.Right
                    2 -> DetectionAnchor.Bottom
                    3 -> DetectionAnchor.Left
                    else -> DetectionAnchor.None
                }
                return
            }
        }


    }

    /**
     * Relies on checkAnchorHit running first, so a touch on a handle that also falls inside the
     * rect resizes instead of moving.
     */
    private fun checkZoneHit(p: PointF) {
        if (anchorDragging) return
        if (selectedZone?.rect?.contains(p.x, p.y) == true) {
            zoneDragging = true
        }
    }

    /**
     * Keeps the current selection if the touch is inside it; otherwise it selects the topmost zone
     * under the touch.
     */
    private fun selectZoneAt(p: PointF) {
        var selectedIndex = -1
        if (selectedZone?.rect?.contains(p.x, p.y) == true) {
            return
        }
        for (i in zones.indices.reversed()) {
            if (zones[i].rect.contains(p.x, p.y)) {
                if (selectedZone?.id != zones[i].id) {
                    selectedIndex = i
                    selectedZone = zones[i]
                    invalidate()
                    break
                }
            }
        }
        // No zone was hit: keep the selection if the touch is within anchorRadius outside its
        // edges, where the handles stick out, otherwise deselect.
        if (selectedIndex == -1) {
            val rectF = selectedZone?.rect ?: return
            val extendedRect = RectF(
                (rectF.left - anchorRadius).coerceAtLeast(0f),
                (rectF.top - anchorRadius).coerceAtLeast(0f),
                (rectF.right + anchorRadius).coerceAtMost(viewWidth),
                (rectF.bottom + anchorRadius).coerceAtMost(viewHeight)
            )
            if (!extendedRect.contains(p.x, p.y)) {
                selectedZone = null
                invalidate()
            }
        }
    }

    private fun initPaints(context: Context, attrs: AttributeSet?) {
        fillPaint.color = Color.parseColor("#804EA0FF")
        anchorPaint.color = Color.WHITE
        anchorPaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.GREEN
        strokePaint.isAntiAlias = true
        strokePaint.strokeWidth = resources.getDimensionPixelSize(R.dimen.dp).toFloat()

        zoneColors.shuffle()
    }

    /**
     * Moves only the grabbed edge by the delta since lastPoint, then clamps that edge to the view
     * bounds.
     */
    private fun resizeZone(event: MotionEvent) {
        selectedZone?.let {
            when (it.moveAnchor) {
                DetectionAnchor.Top -> {
                    val dy = event.y - lastPoint.y
                    val rect = it.rect
                    rect.top += dy
                    it.rect = rect
                    if (it.rect.top < 0f) it.rect.top = 0f
                }

                DetectionAnchor.Right -> {
                    val dx = event.x - lastPoint.x
                    val rect = it.rect
                    rect.right += dx
                    it.rect = rect
                    if (it.rect.right > viewWidth) it.rect.right = viewWidth
                }

                DetectionAnchor.Bottom -> {
                    val dy = event.y - lastPoint.y
                    val rect = it.rect
                    rect.bottom += dy
                    it.rect = rect
                    if (it.rect.bottom > viewHeight) it.rect.bottom = viewHeight
                }

                DetectionAnchor.Left -> {
                    val dx = event.x - lastPoint.x
                    val rect = it.rect
                    rect.left += dx
                    it.rect = rect
                    if (it.rect.left < 0f) it.rect.left = 0f
                }

                else -> {}
            }
            invalidate()
        }
    }

    /**
     * Rejects a step that would bring the dragged edge within anchorRadius of the opposite edge.
     * Example: top 100, bottom 200, dy 80 gives next 180, and 180 + 30 > 200, so the step is
     * refused.
     */
    private fun canResize(event: MotionEvent): Boolean {
        selectedZone?.let {
            when (it.moveAnchor) {
                DetectionAnchor.Top -> {
                    val dy = event.y - lastPoint.y
                    val next = it.rect.top + dy
                    if (next + anchorRadius > it.rect.bottom) return false
                }

                DetectionAnchor.Right -> {
                    val dx = event.x - lastPoint.x
                    val next = it.rect.right + dx
                    if (next - anchorRadius < it.rect.left) return false
                }

                DetectionAnchor.Bottom -> {
                    val dy = event.y - lastPoint.y
                    val next = it.rect.bottom + dy
                    if (next - anchorRadius < it.rect.top) return false
                }

                DetectionAnchor.Left -> {
                    val dx = event.x - lastPoint.x
                    val next = it.rect.left + dx
                    if (next + anchorRadius > it.rect.right) return false
                }

                else -> {
                    return true
                }
            }
        }
        return true
    }

    /**
     * Translates the whole rect, then pushes it back inside the view while keeping its size.
     * Example: left −15, right 85 becomes left 0, right 100.
     */
    private fun moveZone(event: MotionEvent) {
        selectedZone?.let {
            val dx = event.x - lastPoint.x
            val dy = event.y - lastPoint.y
            val rect = it.rect
            rect.left += dx
            rect.right += dx
            rect.top += dy
            rect.bottom += dy
            it.rect = rect

            // 限制在屏幕范围内
            if (it.rect.left < 0) {
                it.rect.right -= it.rect.left
                it.rect.left = 0f
            }
            if (it.rect.right > viewWidth) {
                it.rect.left -= it.rect.right - viewWidth
                it.rect.right = viewWidth
            }
            if (it.rect.top < 0) {
                it.rect.bottom -= it.rect.top
                it.rect.top = 0f
            }
            if (it.rect.bottom > viewHeight) {
                it.rect.top -= it.rect.bottom - viewHeight
                it.rect.bottom = viewHeight
            }
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawZones(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewWidth = w.toFloat()
        this.viewHeight = h.toFloat()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Stops a scrolling parent from taking over the gesture mid-drag.
        parent.requestDisallowInterceptTouchEvent(true)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downPoint = PointF(event.x, event.y)
                lastPoint = PointF(event.x, event.y)
                selectZoneAt(downPoint)
                checkAnchorHit(downPoint)
                checkZoneHit(downPoint)
            }

            MotionEvent.ACTION_MOVE -> {
                if (!anchorDragging && !zoneDragging) return true
                // A refused step returns before lastPoint is updated, so the next delta is
                // measured from the last accepted position.
                if (anchorDragging && !canResize(event)) return true
                if (anchorDragging) resizeZone(event)
                if (zoneDragging) moveZone(event)
                lastPoint = PointF(event.x, event.y)
            }

            MotionEvent.ACTION_UP -> {
                anchorDragging = false
                zoneDragging = false
                handleDeleteTap()
            }
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true
    }

    /**
     * Renders the drawable at its intrinsic size into a bitmap, which drawAnchors later scales
     * into the delete handle rect.
     */
    fun setDeleteBitmapID(resId: Int) {
        val deleteDrawable = ContextCompat.getDrawable(context, resId)
        deleteDrawable?.let {
            val bitmap = Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            it.setBounds(0, 0, canvas.width, canvas.height)
            it.draw(canvas)
            deleteBitmap = bitmap
            invalidate()
        }
    }

    fun setDeleteZoneCallback(callback: (DetectionZone) -> Unit) {
        deleteCallback = callback
    }

    /**
     * Each inner list is left, top, right, bottom in source pixels. Example: resolution width 1536
     * and viewWidth 768 give scale 0.5, so [100, 200, 300, 400] becomes (50, 100, 150, 200). An
     * empty list leaves the current zones untouched.
     */
    fun setInitData(initList: List<List<Int>>) {
        if (initList.isEmpty()) return
        zones.clear()
        try {
            val scale = viewWidth / resolution[0][0]
            initList.forEach {
                val rectF = RectF(
                    it[0] * scale,
                    it[1] * scale,
                    it[2] * scale,
                    it[3] * scale,
                )
                val newZone = DetectionZone(id = System.currentTimeMillis(), rect = rectF, colorBg = getColorForZone())
                zones.add(newZone)
                // zone ids come from the clock, so wait to keep them distinct
                Thread.sleep(10)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        selectedZone = null
        invalidate()
    }

    /**
     * Only the width feeds the scaling in getZoneList and setInitData.
     */
    fun setResolutions(width: Int, height: Int) {
        resolution = arrayOf(
            arrayOf(width, height)
        )
    }
}
