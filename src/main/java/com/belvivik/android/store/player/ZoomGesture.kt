/*
 * Adds double-tap zoom toggling to a zoom surface by routing its touch events through a gesture
 * detector.
 */
package com.belvivik.android.store.player

import android.view.View
import com.otaliastudios.zoom.ZoomSurfaceView

fun ZoomSurfaceView.setupDoubleTapZoom() {
    val zoomView = this
    val gestureDetector = android.view.GestureDetector(context, object : android.view.GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: android.view.MotionEvent): Boolean {
            // Any zoom above 1, such as 1.2, snaps back to 1; at 1 or below, the view zooms to 5
            // with animation.
            val target = if (zoomView.zoom > 1f) 1f else 5f
            zoomView.zoomTo(target, true)
            return true
        }
    })

    setOnTouchListener { view, event ->
        handleTouch(gestureDetector, view, event)
    }
}

private fun handleTouch(
    gestureDetector: android.view.GestureDetector,
    view: View,
    event: android.view.MotionEvent
): Boolean {
    return gestureDetector.onTouchEvent(event)
}
