/*
 * Click handler for the failure message that opens the help page for the device type in a web
 * view, skipping when deviceType is null.
 */
package com.belvivik.android.store.player

import android.content.Context
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.util.DeviceHelpUrls

class ErrorHelpClick(private val view: LivePlayerView, private val context: Context) : () -> Unit {
    override fun invoke() {
        view.deviceType?.let { WebViewActivity.start(context, DeviceHelpUrls.getUrl(it)) }
    }

}
