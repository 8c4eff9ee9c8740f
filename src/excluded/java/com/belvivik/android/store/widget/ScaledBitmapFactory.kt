/*
 * Each call scales the view's source bitmap to a filtered square whose side is twice its radius.
 */
package com.belvivik.android.store.widget

import android.graphics.Bitmap

internal class ScaledBitmapFactory(private val view: DoubleValueSeekBarView): () -> Bitmap {
    override fun invoke(): Bitmap = Bitmap
            .createScaledBitmap(view.sourceBitmap, view.radius * 2, view.radius * 2, true)
}
