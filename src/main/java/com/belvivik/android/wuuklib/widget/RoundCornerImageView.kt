/*
 * Clips an image view's drawing to a rounded rectangle whose radius comes from the dp_8 dimension.
 * onMeasure stores the view bounds in rect. onDraw draws the image into an offscreen layer of that
 * size, then erases the corners with a blend mode before the layer is composited back. Until the
 * first measure, rect is empty.
 */
package com.belvivik.android.wuuklib.widget

import com.belvivik.android.wuuklib.ResUtil
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.belvivik.android.store.R

class RoundCornerImageView : androidx.appcompat.widget.AppCompatImageView {
    private lateinit var path: Path
    private lateinit var srcPath: Path
    private lateinit var rect: RectF
    private lateinit var paint: Paint
    private lateinit var xFerMode: Xfermode
    private val cornerRadius: Float = ResUtil.getDimen(R.dimen.dp_8).toFloat()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Drawing objects are allocated once here, so onDraw only resets and reuses them.
     */
    fun init() {
        path = Path()
        srcPath = Path()
        rect = RectF()

        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        // Below API 28 the rounded shape is drawn with DST_IN, which keeps pixels only inside it.
        // From API 28 the area outside the shape is drawn with DST_OUT, which erases those pixels.
        // Both leave the same visible shape.
        xFerMode = if (Build.VERSION.SDK_INT<28) PorterDuffXfermode(PorterDuff.Mode.DST_IN) else PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    }

    override fun onDraw(canvas: Canvas) {
        // 在离屏图层中绘制，以便用混合模式裁出圆角
        canvas.saveLayer(rect, null)
        super.onDraw(canvas)
        path.reset()
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW)
        paint.xfermode = xFerMode

        if (Build.VERSION.SDK_INT<28) {
            canvas.drawPath(path, paint)
        } else {
            srcPath.reset()
            srcPath.addRect(rect, Path.Direction.CCW)
            // Subtracting the rounded rect from the full rect leaves just the four corner pieces
            // for DST_OUT to erase.
            srcPath.op(path, Path.Op.DIFFERENCE)
            canvas.drawPath(srcPath, paint)
        }
        paint.xfermode = null

        // 将图像状态恢复
        canvas.restore()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The full measured size is used, ignoring padding, so the corners are rounded at the
        // view's outer edge.
        rect.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }
}
