/*
 * Kotlin extensions that add listeners, spans, sizes, slide animations and a measurement callback
 * to Android views. The span helpers read the current text as a plain string and find the first
 * occurrence of each substring. They put a HandlerClickableSpan and a ForegroundColorSpan over the
 * same range and set LinkMovementMethod so that taps reach the spans. The slide helpers drive
 * translationX from a 0→1 ValueAnimator, scaled by the screen width over 450 ms, and in out mode
 * they hide the view and reset its offset at the end. whenMeasured runs its block at once if the
 * view already has a size, or else from a global layout listener until the height stops changing.
 */
package com.belvivik.android.wuuklib.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import com.belvivik.android.store.util.HandlerClickableSpan
import com.belvivik.android.wuuklib.DeviceOrientation
import com.belvivik.android.store.widget.LoggingTextWatcher
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * onChange gets the full text after each edit. A null Editable is passed on as the string "null",
 * because Kotlin's toString on null returns that.
 */
internal fun EditText.setTextChangeListener(onChange : (String) -> Unit) {
    addTextChangedListener(object: LoggingTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            onChange(s.toString())
        }
    })
}

/**
 * Only the first occurrence becomes clickable, and nothing changes if subString is absent. Spans
 * already in the text are dropped, since only its plain string is kept. For example, text "Read
 * terms" with subString "terms" spans 5 until 10.
 */
internal fun TextView.setClickable(subString: String, handler: () -> Unit = {}, underLine: Boolean = true) {
    val fullString = text.toString()
    val subIndex = fullString.indexOf(subString)
    val endIndex = subIndex + subString.length
    if (subIndex < 0) {
        return
    }
    val spannableStringBuilder = SpannableStringBuilder()
    val spannableString = SpannableString(fullString)

    // 设置字符颜色
    val color = ForegroundColorSpan(Color.parseColor("#2BBDC2"))

    val clickSpan = HandlerClickableSpan(handler, underLine)
    spannableString.setSpan(
        clickSpan,
        subIndex, endIndex,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableStringBuilder.append(spannableString)
    // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range also takes the color.
    spannableStringBuilder.setSpan(
        color, subIndex,
        endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    linksClickable = true
    isClickable = true
    // The click spans only receive touch events while LinkMovementMethod is set.
    movementMethod = LinkMovementMethod.getInstance()
    text = spannableStringBuilder
}

/**
 * If subString is missing, nothing changes, even when subString2 is present. If only subString2 is
 * missing, only the first range is linked. Each substring uses its first occurrence, and
 * overlapping ranges get both spans.
 */
internal fun TextView.setClickableDouble(subString: String, subString2: String, handler: () -> Unit = {}, handler2: () -> Unit = {}, underLine: Boolean = true) {
    val fullString = text.toString()
    val subIndex = fullString.indexOf(subString)
    val endIndex = subIndex + subString.length
    if (subIndex < 0) {
        return
    }

    val subIndex2 = fullString.indexOf(subString2)
    // When subString2 is absent this index is meaningless, so it is only used behind the subIndex2
    // >= 0 checks.
    val endIndex2 = subIndex2 + subString2.length

    val spannableStringBuilder = SpannableStringBuilder()
    val spannableString = SpannableString(fullString)

    // 设置字符颜色
    val color = ForegroundColorSpan(Color.parseColor("#2BBDC2"))

    val clickSpan = HandlerClickableSpan(handler, underLine)
    spannableString.setSpan(
        clickSpan,
        subIndex, endIndex,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    if (subIndex2 >= 0) {
        val clickSpan2 = HandlerClickableSpan(handler2, underLine)
        spannableString.setSpan(
            clickSpan2,
            subIndex2, endIndex2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    spannableStringBuilder.append(spannableString)
    spannableStringBuilder.setSpan(
        color, subIndex,
        endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )

    if (subIndex2 >= 0) {
        val color2 = ForegroundColorSpan(Color.parseColor("#2BBDC2"))
        spannableStringBuilder.setSpan(color2, subIndex2, endIndex2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    linksClickable = true
    isClickable = true
    movementMethod = LinkMovementMethod.getInstance()
    text = spannableStringBuilder
}

/**
 * Requires non-null layoutParams, which a view has once it has params, for example after being
 * added to a parent. Reassigning them makes the view apply the new height.
 */
internal fun View.setHeight(height: Int) {
    val layoutParams = this.layoutParams
    layoutParams.height = height
    this.layoutParams = layoutParams
    this.requestLayout()
}

/**
 * Colors only the first occurrence; no click handling is added.
 */
internal fun TextView.setSubStringColor(subString: String, colorString: String = "#2BBDC2") {
    val fullString = text.toString()
    val subIndex = fullString.indexOf(subString)
    val endIndex = subIndex + subString.length
    if (subIndex < 0) {
        return
    }
    val spannableStringBuilder = SpannableStringBuilder()
    val spannableString = SpannableString(fullString)
    spannableStringBuilder.append(spannableString)

    // 设置字符颜色
    val color = ForegroundColorSpan(Color.parseColor(colorString))

    spannableStringBuilder.setSpan(
        color, subIndex,
        endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    text = spannableStringBuilder
}

/**
 * Has the same layoutParams precondition as setHeight.
 */
internal fun View.setWidth(width: Int) {
    val layoutParams = this.layoutParams
    layoutParams.width = width
    this.layoutParams = layoutParams
    this.requestLayout()
}

/**
 * Slides the view horizontally by one screen width; in out mode it ends hidden.
 */
internal fun View.slidLeft(outMode: Boolean) {
    val screenWidth = DeviceOrientation.instance.screenWidth()
    val animator = ValueAnimator.ofFloat(0f, 1f)
    val destination = if (outMode) 0f else 1f
    animator.addUpdateListener { animation ->
        val ratio = animation.animatedValue as Float
        // In mode: destination 1, so translationX goes from W×(1−0)=W to 0 and the view enters
        // from the right. Out mode: it goes from 0 to −W and the view leaves to the left.
        this.translationX = screenWidth * (destination - ratio)
    }
    animator.duration = 450
    animator.interpolator = FastOutSlowInInterpolator()
    if (outMode) {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The offset is reset so that a later slide-in starts from the layout position.
                // Cancelling does nothing, so a cancelled slide-out leaves the view visible and
                // offset.
                visibility = View.GONE
                translationX = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    } else {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Places the view off-screen to the right before it becomes visible.
                translationX = screenWidth
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }
    animator.start()
}

/**
 * Mirror of slidLeft. In mode goes from −W to 0, entering from the left; out mode goes from 0 to
 * W, leaving to the right.
 */
internal fun View.slidRight(outMode: Boolean) {
    val screenWidth = DeviceOrientation.instance.screenWidth()
    val animator = ValueAnimator.ofFloat(0f, 1f)
    val destination = if (outMode) 0f else -1f
    animator.addUpdateListener { animation ->
        val ratio = animation.animatedValue as Float
        this.translationX = screenWidth * (destination + ratio)
    }
    animator.duration = 450
    animator.interpolator = FastOutSlowInInterpolator()
    if (outMode) {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
                translationX = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    } else {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Places the view off-screen to the left before it becomes visible.
                translationX = -screenWidth
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }
    animator.start()
}

/**
 * From the listener, block can run more than once. For example, layouts with heights 0, 100, 120,
 * 120 run it at 100 and at 120, and the listener is removed on the second 120. If the view never
 * gets a size, the listener stays registered.
 */
internal fun View.whenMeasured(block: (View) -> Unit) {
    if (measuredWidth > 0 && measuredHeight > 0) {
        block(this)
    } else {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Height at the last block call, and null until the first call, so the first layout
            // never matches it.
            var lastMeasuredHeight :Int? = null
            override fun onGlobalLayout() {
                // Stop listening once the height no longer changes between layouts
                if (lastMeasuredHeight == measuredHeight) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    return
                }
                if (measuredWidth > 0 && measuredHeight > 0) {
                    if (lastMeasuredHeight == null || lastMeasuredHeight != measuredHeight) {
                        lastMeasuredHeight = measuredHeight
                        block(this@whenMeasured)
                    }
                }
            }
        })
    }
}
