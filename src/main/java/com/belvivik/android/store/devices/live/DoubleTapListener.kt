/*
 * Turns touch events on a view into a single callback for double taps. Each event goes to a
 * GestureDetector, and its listener calls onDoubleTap whenever the detector recognises a double
 * tap.
 */
package com.belvivik.android.store.devices.live

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class DoubleTapListener(context: Context, private val onDoubleTap: () -> Unit) : View.OnTouchListener {
    val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Passes on the detector's result, so the view consumes the events the detector handles.
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Claiming the down event keeps the rest of the gesture coming to the detector; a double
         * tap could not be recognised without it.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTap()
            return true
        }
    }
}
