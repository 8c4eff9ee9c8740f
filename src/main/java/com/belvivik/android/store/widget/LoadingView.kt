/*
 * Draws a circular progress indicator made of a grey ring and a coloured arc that turns while
 * stretching between 45 and 90 degrees. A repeating ValueAnimator acts only as a frame tick: each
 * tick moves the arc in getRingLength and then redraws. After success() or fail() changes status,
 * the arc grows to a full circle, the loading animator is paused, and a second animator fades and
 * scales a bitmap into the centre. onLayout must run first so the arc and bitmap rectangles have a
 * size.
 */
package com.belvivik.android.store.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import com.belvivik.android.store.DrawableIds

class LoadingView : View {

    /**
     * Loading cycles the arc; Success and Fail both close it to a full circle and then draw the
     * same bitmap.
     */
    enum class AnimationStatus{
        Loading,
        Success,
        Fail
    }


    /**
     * Direction of the arc while its length lies strictly between 45 and 90 degrees: true while
     * lengthening, false while shortening.
     */
    private var growing        = false

    private lateinit var mCirclePaint        : Paint
    private lateinit var mBitmapPaint        : Paint
    private lateinit var mRingPaint        : Paint
    private var animator       : ValueAnimator? = null

    private lateinit var oval       : RectF
    private lateinit var ovalBitmap       : RectF
    private lateinit var bitmap     : Bitmap

    /**
     * The arc runs from ringOffset to sweepAngle, in degrees from the top of the circle, so its
     * length is sweepAngle minus ringOffset; both only increase until reset().
     */
    private var ringOffset = 0f
    private var progressColor = Color.parseColor("#2eb7bc")
    private var ringColor = Color.parseColor("#979797")

    private var innerRingColor = Color.WHITE

    private var strokeWidth = 40f

    /**
     * Degrees added per frame, not per second, because the animated value is never read.
     */
    private var speed = 1.8f
    private var sweepAngle = 45f

    private var status = AnimationStatus.Loading


    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attr: AttributeSet?){
        oval = RectF()
        ovalBitmap = RectF()

        mCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            style = Paint.Style.STROKE
            color = progressColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@LoadingView.strokeWidth
        }
        mRingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            color = ringColor
        }
        mBitmapPaint = Paint().apply {
            isDither = true
            // Fully transparent until the fade-in animator raises alpha toward 255.
            alpha = 0
        }
        bitmap = BitmapFactory.decodeResource(resources, DrawableIds.ic_loading_view_success)
    }

    private fun onLoadingAnimationUpdate(it: ValueAnimator){
        getRingLength()
        invalidate()
    }

    /**
     * Each frame moves both ends forward, and whichever end moves twice as fast decides whether
     * the arc grows or shrinks. From 45 degrees, offset +1.8 and sweep +3.6 lengthen it by 1.8 per
     * frame, so it reaches 90 after 25 frames; then offset +3.6 and sweep +1.8 shorten it at the
     * same rate, so the arc keeps rotating while its length swings between 45 and 90.
     */
    private fun getRingLength(){
        val currentRingLength = sweepAngle - ringOffset


        if (status == AnimationStatus.Loading) {
            when {
                currentRingLength <= 45 -> {
                    growing = true

                    ringOffset += speed
                    sweepAngle += speed * 2
                }
                currentRingLength >= 90 -> {

                    growing = false
                    ringOffset += speed * 2
                    sweepAngle += speed
                }
                else -> {
                    if (growing) {
                        ringOffset += speed
                        sweepAngle += speed * 2
                    } else {
                        ringOffset += speed * 2
                        sweepAngle += speed
                    }
                }
            }
        } else if (status == AnimationStatus.Success || status == AnimationStatus.Fail) {
            // In Success or Fail only the head advances, 7.2 degrees per frame, until the arc
            // closes at 360.
            if (currentRingLength < 360){
                sweepAngle += speed * 4
            } else {
                // Pausing stops further ticks, so this branch does not keep starting new fade
                // animators.
                animator?.pause()
                startFadeInAnimation()
            }
        }
    }

    /**
     * The fade value from 0 to 1 drives both alpha and size. At 0.5 the alpha is 127, and for an
     * oval 160 px wide the bitmap rectangle is 48 px wide.
     */
    private fun onSuccessAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        mBitmapPaint.alpha = (255 * value).toInt()
        updateOval(value)
        invalidate()
    }

    private fun startFadeInAnimation(){


        val startValue = 0f
        val endValue = 1f
        val duration = 800L

        val fadeAnimator = ValueAnimator.ofFloat(startValue, endValue)

        fadeAnimator.duration = duration
        fadeAnimator.addUpdateListener(::onSuccessAnimationUpdate)
        fadeAnimator.start()

    }

    /**
     * Puts the arc back at its 45 degree start at the top, hides the bitmap and drops the animator
     * so that startLoadingAnimation builds a new one.
     */
    fun reset(){
        ringOffset = 0f
        sweepAngle = 45f
        mBitmapPaint.alpha = 0
        animator?.cancel()
        animator = null
        status = AnimationStatus.Loading
    }

    /**
     * Always begins with reset(), so calling it during Success or Fail discards that state. The 0
     * to 1 value over 3000 ms is ignored, and the infinite linear repeat only keeps frame
     * callbacks coming.
     */
    fun startLoadingAnimation(){
        reset()

        val startValue = 0f
        val endValue = 1f
        val duration = 3000L

        if (animator == null)
            animator = ValueAnimator.ofFloat(startValue, endValue)
        animator?.apply {
            setDuration(duration)
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener(::onLoadingAnimationUpdate)
            start()
        }
    }

    /**
     * This restarts when there is no running animator, the same as success().
     */
    fun fail(){
        if (animator?.isRunning != true){
            startLoadingAnimation()
        }
        status = AnimationStatus.Fail
    }

    fun success(){
        if (animator?.isRunning != true){
            startLoadingAnimation()
        }
        status = AnimationStatus.Success
    }

    /**
     * Insets the arc rectangle by half the stroke so the round-capped stroke stays inside the
     * padding. For example, width 200, no padding and stroke 40 give 20 to 180, after which the
     * bitmap rectangle is refreshed at full scale.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        oval.set(
            paddingLeft + 0f + strokeWidth / 2,
            paddingTop + 0f  + strokeWidth / 2,
            width - paddingRight - strokeWidth / 2,
            height - paddingBottom - strokeWidth / 2)
        updateOval()
    }

    /**
     * Centres a square whose side is 60% of the oval's width times scale; only the width is used,
     * so the result is square even when the oval is not.
     */
    fun updateOval(scale: Float = 1.0f){
        val r = oval.right - oval.left
        val half = r / 2
        val cx = (oval.right + oval.left) / 2
        val cy = (oval.bottom + oval.top) / 2
        val newHalf = half * scale * 0.6f
        ovalBitmap.set(cx - newHalf, cy - newHalf, cx + newHalf, cy + newHalf)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx = (width / 2).toFloat()
        val cy = (height / 2).toFloat()
        // The radius is the horizontal centre minus half the horizontal padding, and that half is
        // taken with integer division.
        val innerR = cx - (paddingRight + paddingLeft) / 2

        // The ring is two filled circles drawn with one paint: grey at innerR, then white at
        // innerR minus strokeWidth on top, which leaves a grey band strokeWidth wide.
        mRingPaint.color = ringColor
        canvas.drawCircle(cx, cy, innerR, mRingPaint)
        mRingPaint.color = innerRingColor
        canvas.drawCircle(cx, cy, innerR - strokeWidth, mRingPaint)

        val current = sweepAngle - ringOffset
        // Canvas angles start at three o'clock and turn clockwise, so -90 places the start at the
        // top.
        val startAngle = -90f + ringOffset


        canvas.drawArc(
            oval,
            startAngle,
            current,
            false,
            mCirclePaint)

        when (status) {
            AnimationStatus.Loading -> {}
            AnimationStatus.Success -> {
                canvas.drawBitmap(bitmap, null, ovalBitmap, mBitmapPaint)
            }
            AnimationStatus.Fail -> {
                canvas.drawBitmap(bitmap, null, ovalBitmap, mBitmapPaint)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.removeAllListeners()
        animator?.cancel()
    }
}
