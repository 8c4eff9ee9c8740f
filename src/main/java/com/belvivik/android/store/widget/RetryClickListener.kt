/*
 * Forwards a retry-button click to the player view's retryClickableCall and does nothing when that
 * callback is null.
 */
package com.belvivik.android.store.widget

import android.view.View

class RetryClickListener(private val view: MultiPlayerView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.retryClickableCall?.invoke()
    }
}
