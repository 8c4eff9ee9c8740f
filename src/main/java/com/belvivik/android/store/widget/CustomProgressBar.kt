/*
 * Draws a horizontal progress bar as two round-capped strokes along the vertical center, replacing
 * the ProgressBar's own drawable. progressX holds the pixel boundary between the progress and
 * track segments. onMeasure and setCurrentProgress compute it from progress, max and the width
 * inside the padding, and the animator moves it between two points before committing progress.
 */
package com.belvivik.android.store.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

class CustomProgressBar : ProgressBar {

    constructor(context: Context) : super(context) {
        initPaints(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaints(context, attrs)
    }


    var logTag:String = "CustomProgressBar"
    var trackColor: Int = Color.parseColor("#F5F5F5")
    var progressColor:Int = Color.parseColor("#2ABBC1")
    var baseSize = 20f
    /**
     * Stroke width of the bars, which is 20 px with the default baseSize.
     */
    var lineWidth = baseSize
    lateinit var paintLine : Paint
    lateinit var paintProgress : Paint

    /**
     * A negative value means not yet placed; onMeasure moves it to paddingStart.
     */
    var progressX:Float = -1f

    fun initPaints(context: Context, attrs: AttributeSet?) {
        paintLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.STROKE
            color = trackColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = lineWidth
        }

        paintProgress = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.STROKE
            color = progressColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = lineWidth - 6f
        }
    }

    /**
     * super.onDraw is not called, so only these two lines appear. Both use paintLine, which is
     * recolored before each draw. The track runs from progressX to endX and the progress from
     * startX to progressX, with half a stroke inset at each outer end.
     */
    override fun onDraw(canvas: Canvas) {
        val w = width
        val h = height
        val paddingStart = paddingStart
        val paddingEnd = paddingEnd

        // 滑动位置
        val startX = paddingStart + lineWidth / 2

        val endX = w - paddingEnd - lineWidth / 2

        val centerY = h / 2f

        paintLine.color = trackColor
        canvas.drawLine(progressX, centerY, endX, centerY, paintLine)

        paintLine.color = progressColor
        canvas.drawLine(startX, centerY, progressX, centerY, paintLine)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // With baseSize 20, the wrap_content content size is 1000 by 20 px, plus padding on the
        // matching axis.
        var defaultWidth = (50 * baseSize).toInt()

        var defaultHeight = (1* baseSize).toInt()

        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            widthSize = defaultWidth + paddingStart + paddingEnd
            heightSize = defaultHeight + paddingTop + paddingBottom
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = defaultWidth + paddingStart + paddingEnd
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = defaultHeight + paddingTop + paddingBottom
        }
        if (progressX < 0) {
            progressX = paddingStart.toFloat()
        }
        if (progress != 0) {
            // Integer arithmetic truncates before toFloat. For example, progress 50, max 100,
            // width 1040 and padding 20 on each side give 50 * 1000 / 100 + 20 = 520.
            progressX = (progress * (widthSize - paddingStart - paddingEnd) / max + paddingStart).toFloat()
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    var animator: ValueAnimator? = null

    fun setCurrentProgress(targetProgress: Int, animation: Boolean = true){

        if (progress == targetProgress) {
            invalidate()
            return
        }

        // The range check uses 0 to 100 regardless of max.
        if (targetProgress > 100 || targetProgress < 0)  return

        // progressX is set here from the current width; onMeasure recalculates it as well.
        if (!animation) {
            progress =  targetProgress
            progressX = (targetProgress * (width - paddingStart - paddingEnd) / max + paddingStart).toFloat()
            invalidate()
            return
        }

        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 450
            }
        }

        // A call made while an animation is running is dropped, so its target is never applied.
        if (animator!!.isRunning) return

        animator?.cancel()
        // The animator is reused, so listeners from the previous call are removed before new ones
        // are added.
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()

        val startX = progress * (width - paddingStart - paddingEnd) / max + paddingStart

        val endX = targetProgress * (width - paddingStart - paddingEnd) / max + paddingStart

        animator?.addUpdateListener { valueAnimator ->

            val scale = valueAnimator.animatedValue as Float

            // Moves linearly from startX at scale 0 to endX at scale 1 over 450 ms.
            progressX = startX - (startX - endX) * scale

            invalidate()

        }

        animator?.addListener(object: Animator.AnimatorListener{
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // progress changes only when the animation ends, so it keeps the old value while
                // the animation runs.
                progress = targetProgress
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {

            }

        })

        animator?.start()
    }

}
