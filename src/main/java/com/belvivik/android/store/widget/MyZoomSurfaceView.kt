/*
 * Zoomable GL surface whose frame drawing catches any Exception thrown by the parent's onDrawFrame
 * and discards it without rethrowing.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.util.AttributeSet
import com.otaliastudios.zoom.ZoomSurfaceView
import javax.microedition.khronos.opengles.GL10

class MyZoomSurfaceView(context: Context, attrs: AttributeSet?) : ZoomSurfaceView(context, attrs) {
    override fun onDrawFrame(gl: GL10) {
        try {
            super.onDrawFrame(gl)
        } catch (ignore: Exception) {
        }
    }
}
