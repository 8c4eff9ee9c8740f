/*
 * A MaterialDialog callback object whose invoke takes no action on the dialog.
 */
package com.belvivik.android.store.devices.settings.face

import com.afollestad.materialdialogs.MaterialDialog

internal object FaceRecProfileAttemptDeleteCallback : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
    }
}
