/*
 * Opens a help article in the in-app web view, choosing one of two articles by whether
 * deviceType.is530Series() holds.
 */
package com.belvivik.android.store.devices.live.playback

import android.widget.TextView
import com.belvivik.android.store.base.WebViewActivity

internal class OpenHelpArticleAction(
    private val view: TextView,
    private val fragment: PlaybackFragment,
) : (() -> Unit) {
    override fun invoke(): Unit = WebViewActivity.start(
        view.context,
        if (fragment.deviceType.is530Series()) {
            "https://support.vendor.example/hc/en-us/articles/1001"
        } else {
            "https://support.vendor.example/hc/en-us/articles/1002"
        }
    )
}
