/*
 * Lets a SurfaceView be pinch-zoomed and dragged in landscape by setting scale and translation on
 * the view itself. A ScaleGestureDetector drives the zoom through scaleX and scaleY, and the scale
 * is clamped to 1..2 when the gesture ends. One-finger moves pan the view, limited so the enlarged
 * content still covers its bounds. Drag origin, current translation and last translation carry
 * over between touch events, and a configuration change resets scale and translation.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView
import com.belvivik.android.store.util.ScreenUtils
import kotlin.math.floor

class ScaleSurfaceView : SurfaceView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    private var pinchDistance = 0.0
    var drop = false
    private var moveOffset = 0
    private var moveSize = 0
    private var touching = false
    private var multiTouch = false
    private var pointerLifted = false
    private var zoomEnabled = true
    /**
     * The pair -1,-1 means no drag is in progress; the first move event of a gesture then records
     * its start point.
     */
    private var dragOrigin = floatArrayOf(-1f, -1f)
    private var tapPoint = floatArrayOf(-1f, -1f)
    private var translation = floatArrayOf(0f, 0f)
    /**
     * Translation left by the previous drag, so a new drag continues from where the last one
     * stopped.
     */
    private var lastTranslation = floatArrayOf(0f, 0f)

    /**
     * Mode 1 enables recording of the tap point; setMove changes it.
     */
    private var moveMode = 1
    private var scale: Float = 1f

    private val scaleListener = ScaleListener()
    private val scaleDetector = ScaleGestureDetector(context, scaleListener)

    companion object

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The detector's factor is relative to the previous event, so multiplying accumulates
            // the total zoom. It is clamped only in onScaleEnd, so it can pass 2 or drop below 1
            // during the gesture.
            scale = scale * detector.getScaleFactor()
            scaleX = scale
            scaleY = scale

            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)

            if (scale > 2F) {
                scale = 2F
                scaleX = scale
                scaleY = scale
            } else if (scale < 1F) {
                scale = 1F
                scaleX = scale
                scaleY = scale
                translationX = 0F
                translationY = 0F
            }
        }
    }

    private fun recordTapPoint(event: MotionEvent) {
        if (event.pointerCount == 1 && moveMode == 1) {
            tapPoint[0] = event.x
            tapPoint[1] = event.y
        }
    }

    private fun onDrag(event: MotionEvent) {
        if (event.pointerCount == 1) {
            val x = event.rawX
            val y = event.rawY

            if (dragOrigin[0] == -1f && dragOrigin[1] == -1f) {
                dragOrigin[0] = x
                dragOrigin[1] = y
            }

            // dragging
            translation[0] = x - dragOrigin[0] + lastTranslation[0]
            // Raw screen coordinates are used because view-local ones would shift as the view
            // itself moves under the finger.
            translation[1] = y - dragOrigin[1] + lastTranslation[1]

            // enforce boundary
            val xBound =floor((width * (scaleX - 1f)) / 2f)
            // The limit is half the extra size added by scaling. For example, a 1000 px wide view
            // at scale 1.5 gives floor(1000 * 0.5 / 2) = 250, so x translation stays within
            // -250..250.
            val yBound = floor((height * (scaleY - 1f)) / 2f)

            if (translation[0] > xBound) {
                translation[0] = xBound
            } else if (translation[0] < -xBound) {
                translation[0] = -xBound
            }

            if (translation[1] > yBound) {
                translation[1] = yBound
            } else if (translation[1] < -yBound) {
                translation[1] = -yBound
            }

            translationX = translation[0]
            translationY = translation[1]
        }
    }

    private fun pointerDistance(event: MotionEvent): Double {
        val a = Math.abs(event.getX(0) - event.getX(1))
        val b = Math.abs(event.getY(0) - event.getY(1))
        return Math.sqrt((a * a + b * b).toDouble())
    }

    private fun onPointerDown(event: MotionEvent) {
        if (event.pointerCount == 2 && zoomEnabled) {
            pinchDistance = pointerDistance(event)
        }
    }

    private fun onTouchUp(event: MotionEvent) {
        // Resetting the origin ends the drag, and the current translation becomes the base for the
        // next one.
        dragOrigin[0] = -1f
        dragOrigin[1] = -1f
        lastTranslation[0] = translation[0]
        lastTranslation[1] = translation[1]

        if (event.pointerCount == 1 && moveMode == 1) {
            if (event.x > tapPoint[0] || event.x < tapPoint[0] || event.y > tapPoint[1] || event.y < tapPoint[1]) {
                // not a click
                return
            }
        }
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        scale = 1f
        scaleX = 1f
        scaleY = 1f
        translationX = 0F
        translationY = 0F
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // In portrait every touch is refused by returning false, so neither zoom nor pan happens.
        if (ScreenUtils.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            return false
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                recordTapPoint(ev)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                multiTouch = true
                onPointerDown(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                onDrag(ev)
            }
            MotionEvent.ACTION_UP -> {
                performClick()
                touching = false
                multiTouch = false
                pointerLifted = false
                onTouchUp(ev)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                pointerLifted = true

                if (ev.pointerCount == 2 && zoomEnabled) {
                    // enforce boundaries when second finger is lifted
                    val xBound =floor((width * (scaleX - 1f)) / 2f)
                    // The limits are recomputed after a pinch because the scale may have shrunk,
                    // which can leave an earlier translation outside the new bounds.
                    val yBound = floor((height * (scaleY - 1f)) / 2f)

                    if (translation[0] > xBound) {
                        translation[0] = xBound
                    } else if (translation[0] < -xBound) {
                        translation[0] = -xBound
                    }

                    if (translation[1] > yBound) {
                        translation[1] = yBound
                    } else if (translation[1] < -yBound) {
                        translation[1] = -yBound
                    }

                    translationX = translation[0]
                    translationY = translation[1]
                }
            }
        }

        // Every event, including those handled above, also goes to the scale detector, and its
        // result becomes the return value.
        return scaleDetector.onTouchEvent(ev)
    }

    fun setMoveValue(moveValue: Int, offset: Int) {
        moveSize = moveValue
        // For example, value 10 with offset 12 gives -2, which the floor below raises to 1.
        moveOffset = moveValue - offset

        if (moveOffset <= 0) {
            moveOffset = 1
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun setMove(move: Int) {
        moveMode = move
    }

}
