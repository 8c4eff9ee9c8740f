package com.belvivik.android.store.util

import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import m2.a_2

object DialogUtils {

    fun createDialog(
        context: Context,
        title: String? = null,
        message: String? = null,
        view: View? = null,
        positiveActionText: String? = null,
        negativeActionText: String? = null,
        positiveAction: ((MaterialDialog) -> Unit)? = null,
        negativeAction: ((MaterialDialog) -> Unit)? = null,
        configuration: ((MaterialDialog) -> Unit)? = null,
        isDismissAfterAction: Boolean = true,
        canCancelOnBackPress: Boolean = true,
        canCancelOutside: Boolean = true,
        @ColorInt backgroundColor: Int? = null,
        isNotFocusable: Boolean = false
    ): MaterialDialog {
        // The dialog is already shown when it is returned.
        return MaterialDialog(context)
                .b(canCancelOnBackPress)
                .a(canCancelOutside).also { dialog ->
                    backgroundColor?.let { color ->
                        dialog.h().setBackgroundColor(color)
                    }
                    if (isNotFocusable) {
                        // This is applied only when requested, and it is skipped if the dialog has
                        // no window.
                        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    }
                    // configuration runs before the custom view, texts and buttons are set.
                    configuration?.let { a_2.b(dialog, it) }
                    view?.let { dialog.customView(null, it) }
                    // Null or empty texts are skipped. A button appears only with non-empty text,
                    // so an action without text is never attached.
                    if (!title.isNullOrEmpty()) {
                        dialog.w(null, title)
                    }
                    if (!message.isNullOrEmpty()) {
                        dialog.n(null, message)
                    }
                    if (!positiveActionText.isNullOrEmpty()) {
                        dialog.t(null, positiveActionText, positiveAction)
                    }
                    if (!negativeActionText.isNullOrEmpty()) {
                        dialog.p(null, negativeActionText, negativeAction)
                    }
                    if (!isDismissAfterAction) {
                        dialog.q()
                    }
                }
                .apply {
                    show()
                }
    }

    /**
     * A null or hidden dialog is left alone. An IllegalArgumentException from dismiss is
     * swallowed.
     */
    fun dismissDialog(dialog: MaterialDialog?) {
        dialog?.run {
            if (isShowing) {
                try {
                    dismiss()
                } catch (ex: IllegalArgumentException) {
                    // ignored
                }
            }
        }
    }

}
