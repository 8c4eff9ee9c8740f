/*
 * Sends the "here" button text to textClickableCall when invoked; used as the retry link when SD
 * is unavailable.
 */
package com.belvivik.android.store.player

import android.content.Context
import com.belvivik.android.store.StringResources

class FailedRetryHereAction(private val view: MediaPlayerView, private val context: Context) : () -> Unit {
  override fun invoke() {
    view.textClickableCall.invoke(context.getString(StringResources.button_here));
  }
}
