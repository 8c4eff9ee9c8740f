/*
 * Logs the outcome of Glide bitmap loads under the messaging service's tag, and leaves the result
 * for the target to handle.
 */
package com.belvivik.android.store.service

import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        e?.let { LogUtils.v("WUUKFirebaseMessagingService", "Download image fail: ${e.message}") }
        // Returning false lets Glide still call the target's own failure callback.
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        LogUtils.v("WUUKFirebaseMessagingService", "Download image success")
        // Returning false leaves delivery of the bitmap to the target.
        return false
    }
}
