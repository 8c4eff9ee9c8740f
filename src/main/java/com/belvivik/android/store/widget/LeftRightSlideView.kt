/*
 * Detects horizontal flings: every touch event goes to a GestureDetector that calls back into this
 * view. onFling then sorts a gesture into a left or right slide by distance and speed.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class LeftRightSlideView(context: Context, attrs: AttributeSet?) : View(context, attrs),
    GestureDetector.OnGestureListener {

    var gestureDetector: GestureDetector

    /**
     * Compared with raw pixel differences and with velocities in pixels per second, as
     * GestureDetector reports them.
     */
    private val minDistance = 20

    private val minVelocity = 200

    fun setOnSlideListener(listener: SlideListener) {
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return when {
            // Left slide: the start x exceeds the end x by more than 20 and the speed is above
            // 200. For example, going from 300 to 250 at -500 px/s returns true.
            e1!!.x - e2.x > minDistance && abs(velocityX) > minVelocity -> {
                true
            }
            e2.x - e1.x > minDistance && abs(velocityX) > minVelocity -> {
                true
            }
            else -> false
        }
    }

    /**
     * Returning true here makes the detector keep following the gesture, so onFling can be
     * reached.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {

    }

    init {
        gestureDetector = GestureDetector(context, this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }


    interface SlideListener

}
