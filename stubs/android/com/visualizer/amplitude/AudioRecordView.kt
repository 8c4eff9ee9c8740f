// Stand-in for AudioRecordView (com.visualizer.amplitude): draws the latest amplitudes as vertical bars
// that scroll in from the right; update() adds one amplitude, recreate() clears them.
package com.visualizer.amplitude

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AudioRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val amplitudes = ArrayList<Int>()
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(42, 187, 193); strokeWidth = 2f * density }

    /** Adds one amplitude (0..32767). */
    fun update(amplitude: Int) {
        amplitudes.add(amplitude.coerceIn(0, 32767))
        val max = (width / (4f * density)).toInt().coerceAtLeast(1)
        while (amplitudes.size > max) amplitudes.removeAt(0)
        invalidate()
    }

    fun recreate() {
        amplitudes.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mid = height / 2f
        amplitudes.forEachIndexed { i, a ->
            val x = width - (amplitudes.size - i) * 4f * density
            val half = (a / 32767f * mid).coerceAtLeast(density)
            canvas.drawLine(x, mid - half, x, mid + half, paint)
        }
    }
}
