package com.belvivik.android.store.util

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A ClickableSpan that runs the given handler on click. When underlined is false it only clears
 * the underline and skips the default drawing, so the text also keeps its own color instead of the
 * link color.
 */
class HandlerClickableSpan(
    private val handler: () -> Unit,
    private val underlined: Boolean
) : ClickableSpan() {
    override fun onClick(widget: View) {
        handler()
    }

    override fun updateDrawState(ds: TextPaint) {
        if (underlined) {
            super.updateDrawState(ds)
        } else {
            ds.isUnderlineText = false
        }
    }
}
