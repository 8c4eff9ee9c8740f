/*
 * Builds MaterialDialog instances and shows them at once. Every public builder ends in
 * createDialog, which merges alias parameters by taking the first non-null one. It then applies
 * the cancel and window settings, runs the caller's configuration, adds the view, title, message
 * and buttons, and shows the dialog before returning it. The wrappers turn no-argument callbacks
 * into dialog callbacks that ignore the dialog.
 */
package com.belvivik.android.store.util

import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView

object DialogUtils {

    // The names some callers use for createDialog
    val instance: DialogUtils
        get() = this

    /**
     * Wraps onPositive so it ignores the dialog argument; a null callback stays null, and a button
     * is still added for any non-empty text.
     */
    fun showDialog(
        context: Context,
        message: String? = null,
        positiveText: String? = null,
        negativeText: String? = null,
        onPositive: (() -> Unit)? = null
    ) = createDialog(context, message = message, positiveActionText = positiveText, negativeActionText = negativeText,
        positiveAction = onPositive?.let { { _: MaterialDialog -> it() } })

    /**
     * Forwards to showDialog with the arguments in the same order; no title is passed.
     */
    fun createTitleTwoBtnDialog(
        context: Context,
        message: String? = null,
        confirmText: String? = null,
        cancelText: String? = null,
        confirmListener: (() -> Unit)? = null
    ) = showDialog(context, message, confirmText, cancelText, confirmListener)

    /**
     * One-button dialog; cancelable and cancelOnTouchOutside feed createDialog's back-press and
     * outside-touch settings, from which its cancel defaults are derived.
     */
    fun showMessageDialog(
        context: Context,
        message: String? = null,
        actionText: String? = null,
        action: (() -> Unit)? = null,
        cancelable: Boolean = true,
        cancelOnTouchOutside: Boolean = true
    ) = createDialog(context, message = message, positiveActionText = actionText,
        positiveAction = action?.let { { _: MaterialDialog -> it() } },
        canCancelOnBackPress = cancelable, canCancelOutside = cancelOnTouchOutside)

    /**
     * cancelable defaults to canCancelOnBackPress, and canceledOnTouchOutside defaults through
     * cancelOnTouchOutside to canCancelOutside, so an explicit value for the later name wins.
     */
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
        isNotFocusable: Boolean = false,
        // The names other callers use for the parameters above
        content: CharSequence? = null,
        customView: View? = null,
        positiveText: String? = null,
        positiveButtonText: String? = null,
        negativeText: String? = null,
        negativeButtonText: String? = null,
        onPositive: ((MaterialDialog) -> Unit)? = null,
        positiveListener: ((MaterialDialog) -> Unit)? = null,
        positiveCallback: ((MaterialDialog) -> Unit)? = null,
        onNegative: ((MaterialDialog) -> Unit)? = null,
        negativeListener: ((MaterialDialog) -> Unit)? = null,
        negativeCallback: ((MaterialDialog) -> Unit)? = null,
        cancelable: Boolean = canCancelOnBackPress,
        cancelOnTouchOutside: Boolean = canCancelOutside,
        canceledOnTouchOutside: Boolean = cancelOnTouchOutside
    ): MaterialDialog {
        // These locals shadow the parameters, and the first non-null name in each chain wins, e.g.
        // positiveAction beats onPositive, which beats positiveListener.
        val message: CharSequence? = message ?: content
        val view = view ?: customView
        val positiveActionText = positiveActionText ?: positiveText ?: positiveButtonText
        val negativeActionText = negativeActionText ?: negativeText ?: negativeButtonText
        val positiveAction = positiveAction ?: onPositive ?: positiveListener ?: positiveCallback
        val negativeAction = negativeAction ?: onNegative ?: negativeListener ?: negativeCallback
        return MaterialDialog(context)
                .cancelable(cancelable)
                .cancelOnTouchOutside(canceledOnTouchOutside).also { dialog ->
                    backgroundColor?.let { color ->
                        dialog.view.setBackgroundColor(color)
                    }
                    if (isNotFocusable) {
                        // The dialog window then takes no key input focus.
                        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    }
                    // Runs before the view, title, message and buttons are set, so those later
                    // calls take precedence over anything the configuration set on the same parts.
                    configuration?.let { it(dialog) }
                    view?.let { dialog.customView(null, it) }
                    if (!title.isNullOrEmpty()) {
                        dialog.title(null, title)
                    }
                    if (!message.isNullOrEmpty()) {
                        dialog.message(null, message)
                    }
                    // A button is added only for non-empty text; an action given without text is
                    // never attached.
                    if (!positiveActionText.isNullOrEmpty()) {
                        dialog.positiveButton(null, positiveActionText, positiveAction)
                    }
                    if (!negativeActionText.isNullOrEmpty()) {
                        dialog.negativeButton(null, negativeActionText, negativeAction)
                    }
                    if (!isDismissAfterAction) {
                        // With auto-dismiss off, pressing a button no longer closes the dialog, so
                        // the action must dismiss it.
                        dialog.noAutoDismiss()
                    }
                }
                .apply {
                    // Shown before it is returned, so callers get a dialog that is already
                    // visible.
                    show()
                }
    }

    fun dismissDialog(dialog: MaterialDialog?) {
        dialog?.run {
            // A null or hidden dialog is left alone; an IllegalArgumentException from dismiss, as
            // when the window is already detached, is swallowed.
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
