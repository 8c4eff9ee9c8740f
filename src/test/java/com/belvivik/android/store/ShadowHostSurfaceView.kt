package com.belvivik.android.store

import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.ImageReader
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The host's SurfaceView as on a device whose window shows: its holder has a surface that players
 * draw into and that lockCanvas paints on (Robolectric's own holder has none). The start command and
 * the live tests register it, with [ShadowHostGLSurfaceView], through @Config(shadows = ...).
 */
@Implements(SurfaceView::class)
open class ShadowHostSurfaceView : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        // The window's buffers: a SurfaceTexture's surface is never valid under native graphics (the
        // start command), an ImageReader's is in both modes. Kept as long as its surface: once
        // collected, the reader releases it.
        private val window by lazy { ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 1) }
        private val hostSurface by lazy { window.surface }
        override fun getSurface() = hostSurface
        override fun lockCanvas(): Canvas = hostSurface.lockCanvas(null)
        override fun lockCanvas(dirty: Rect?): Canvas = hostSurface.lockCanvas(dirty)
        override fun unlockCanvasAndPost(canvas: Canvas) = hostSurface.unlockCanvasAndPost(canvas)
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}

/** The same for GLSurfaceView, which keeps Robolectric's manners otherwise: no GL thread to pause or resume. */
@Implements(GLSurfaceView::class)
class ShadowHostGLSurfaceView : ShadowHostSurfaceView() {
    @Implementation
    protected fun onPause() {}

    @Implementation
    protected fun onResume() {}
}
