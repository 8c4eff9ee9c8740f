/*
 * Opens a fixed help article in the app's web view screen, using the given TextView's context, as
 * a no-argument action.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import android.widget.TextView
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity

class SupportArticleAction(
    private val thisApply: TextView
) : () -> Unit {
    override fun invoke() {
        AdvancedWebViewActivity.start(
            thisApply.context,
            "https://help.example/hc/en-us/articles/23227334612249"
        )
    }
}
