/*
 * Shows a loading dialog with a transparent background through DialogUtils.createDialog. The
 * dialog is already visible when it is returned, and neither back press nor outside touches can
 * close it. Callers must dismiss it themselves, for example with DialogUtils.dismissDialog.
 */
package com.belvivik.android.store.util

import android.content.Context
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.blankj.utilcode.util.ColorUtils
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds

object LoadingDialogs {
    // The form some callers use
    val instance: LoadingDialogs
        get() = this


    fun createLoadingDialog(context: Context): MaterialDialog {
        return DialogUtils.createDialog(
            context,
            view = View.inflate(context, LayoutResources.view_loading, null),
            canCancelOnBackPress = false,
            canCancelOutside = false,
            backgroundColor = ColorUtils.getColor(ColorResIds.transparent),
            isNotFocusable = false
        )
    }

    fun createLoadingDialogWithMessage(context: Context, msg: String): MaterialDialog {
        return DialogUtils.createDialog(
            context,
            view = View.inflate(context, LayoutResources.view_loading, null),
            canCancelOnBackPress = false,
            canCancelOutside = false,
            backgroundColor = ColorUtils.getColor(ColorResIds.transparent),
            isNotFocusable = false
        ).apply {
            // Sets the text after the dialog is shown; the loading layout must contain a TextView
            // with this id, or this line throws.
            getCustomView().findViewById<TextView>(ViewIds.text).text = msg
        }
    }
}
