/*
 * Click handler that passes the localized device-settings label to the view's onClickText
 * callback, if one is set.
 */
package com.belvivik.android.store.player

import android.content.Context
import com.belvivik.android.store.StringResources

class DeviceSettingsClick(private val view: LivePlayerView, private val context: Context) : () -> Unit {
    override fun invoke() {
        view.onClickText?.invoke(context.getString(StringResources.liveview_device_settings))
    }
}
