package com.belvivik.android.store.devices

import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.util.UserSession

internal class MotionSettingOnNeutral(c: ImageView) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        // Same effect as the positive button: the current selection is saved.
        UserSession.instance.setIgnoreMotionSettingCheck(checkbox.isSelected)
    }

    private val checkbox = c
}
