/*
 * Starts alpha and rotation animations on a view and adds any given listener before the start.
 */
package com.belvivik.android.store.util

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

object ViewAnimationUtils {

    fun animateAlpha(
        view: View?,
        duration: Long = 300,
        fade: Boolean,
        listener: AnimatorListenerAdapter? = null
    ) {
        if (view == null) return

        // fade = true animates alpha from 0 to 1, fading in; false animates from 1 to 0.
        val animator = if (fade) {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        } else {
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        }
        // A factor of 1.8 slows the end more strongly than the default 1.0.
        animator.interpolator = DecelerateInterpolator(1.8f)
        animator.duration = duration
        listener?.let { animator.addListener(it) }
        animator.start()
    }

    fun animateRotation(
        view: View,
        start: Float,
        end: Float,
        duration: Long = 225L,
        listener: AnimatorListenerAdapter? = null
    ) {
        // Rotation values are in degrees, e.g. 0 to 180 turns the view half way round.
        val rotation = ObjectAnimator.ofFloat(view, View.ROTATION, start, end)
        rotation.duration = duration
        listener?.let { rotation.addListener(it) }
        rotation.start()
    }

}
