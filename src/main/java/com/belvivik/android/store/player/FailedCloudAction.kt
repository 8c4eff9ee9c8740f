/*
 * Sends the cloud-suggestion button text to the view's textClickableCall each time this function
 * is invoked.
 */
package com.belvivik.android.store.player

import android.content.Context
import com.belvivik.android.store.StringResources

class FailedCloudAction(private val view: MediaPlayerView, private val context: Context): () -> Unit {
  override fun invoke() {
    view.textClickableCall.invoke(context.getString(StringResources.button_cloud_suggest));
  }
}
