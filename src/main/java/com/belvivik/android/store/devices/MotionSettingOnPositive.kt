/*
 * Positive-button handler that stores the ImageView's selected state as the ignore-motion-check
 * preference, exactly as the neutral button does.
 */
package com.belvivik.android.store.devices

import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.util.AppPreferences

internal class MotionSettingOnPositive(c: ImageView) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        AppPreferences.isIgnoreMotionSettingCheck = checkbox.isSelected
    }

    private val checkbox = c
}
