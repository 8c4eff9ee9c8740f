/*
 * Neutral-button handler for the motion setting dialog that saves the ImageView's selected state
 * as the preference for ignoring the motion setting check.
 */
package com.belvivik.android.store.devices

import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.util.AppPreferences

internal class MotionSettingOnNeutral(c: ImageView) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        AppPreferences.isIgnoreMotionSettingCheck = checkbox.isSelected
    }

    private val checkbox = c
}
