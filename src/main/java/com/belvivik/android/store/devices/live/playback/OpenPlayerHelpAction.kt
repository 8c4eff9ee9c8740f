/*
 * Opens the help page for the fragment's device type in the in-app web view, taking its address
 * from DeviceHelpUrls.
 */
package com.belvivik.android.store.devices.live.playback

import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.util.DeviceHelpUrls

internal class OpenPlayerHelpAction(private val fragment: PlaybackFragment) : (() -> Unit) {
    override fun invoke(): Unit = WebViewActivity.start(
        fragment.context,
        DeviceHelpUrls.getUrl(fragment.deviceType)
    )
}
