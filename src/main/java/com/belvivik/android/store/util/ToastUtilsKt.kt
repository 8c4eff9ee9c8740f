/*
 * Shows long toasts and does nothing when the context is null.
 */
package com.belvivik.android.store.util

import android.content.Context
import android.widget.Toast
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.p2p.P2PException

internal fun showErrorToast(
    context: Context?,
    exception: Throwable
) {
    if (context == null) return
    // HTTP and P2P errors show their own message, each with its own fallback when that message is
    // null; any other throwable shows a fixed string resource.
    val message: String = when (exception) {
        is HTTPServiceException ->
            exception.message ?: context.getString(StringResources.error_network)
        is P2PException -> exception.message ?: "Operation failed"
        else -> context.getString(StringResources.events_list_video_play_error_3)
    }

    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

internal fun showToast(
    context: Context?,
    message: String
) {
    if (context == null) return
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
