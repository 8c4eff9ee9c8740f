/*
 * Builds the app's MaterialDialog prompts: a subscription tip, a P2P failure notice, and several
 * device or base-station removal choices, each created through DialogHelper.show and returned to
 * the caller. The removal dialogs use image views as checkboxes, start them selected, and flip
 * them on tap. The answer is read from those views only when the positive button fires and is then
 * passed to the caller's callback. The base-station dialog wires its own three buttons and
 * dismisses itself after each.
 */
@file:JvmName("DialogKt")

package com.belvivik.android.store.other.util

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.appmodule.ui.activity.AdvancedWebViewActivity
import com.belvivik.android.wuuklib.util.setClickable
import dialog.DialogHelper
import resource.R

/**
 * Shows a single OK dialog with the subscription tips text, and the OK press hands the dialog to
 * callback.
 */
fun showSubscriptionPlansDialog(context: Context, callback: (MaterialDialog) -> Unit): MaterialDialog {
    return DialogHelper.show(context = context, message = context.getString(R.string.subscription_plans_tips),
            positiveButtonText = context.getString(R.string.dialog_action_ok), positiveButtonCallback = callback)
}

fun showP2PError(context: Context, callback: (MaterialDialog) -> Unit): MaterialDialog {
    val v = View.inflate(context, R.layout.dialog_text, null)
    val tv = v.findViewById<TextView>(R.id.textTv)
    tv.setText(context.getString(R.string.error_p2p))
    // The text is given the button_here string and a handler that opens the support article in
    // AdvancedWebViewActivity with the same context.
    tv.setClickable(ResourceUtils.getString(R.string.button_here), {
        val url = "https://support.store.example/hc/en-us/articles/360039354792"
        AdvancedWebViewActivity.start(context, url)
    })
    // Outside taps and automatic dismissal are turned off, so callback, which receives the dialog,
    // is where closing can happen.
    return DialogHelper.show(context = context, title = "This Operation Failed", view = v, positiveButtonText = "OK", positiveButtonCallback = callback, cancelableOnTouchOutside = false, autoDismiss = false)
}

/**
 * callback gets one flag at OK time: true unless the user has tapped the checkbox an odd number of
 * times. Cancel passes no callback, so the caller hears nothing.
 */
fun showRemoveDevice(context: Context, showsCancelSubscription: Boolean, callback: (removeLinkedBasestation: Boolean) -> Unit): MaterialDialog {
    val view = View.inflate(context, R.layout.dialog_remove_device, null)
    val tvDetail = view.findViewById<TextView>(R.id.detailTv)
    val subItem = view.findViewById<View>(R.id.subscribeItem)
    val checkbox = view.findViewById<ImageView>(R.id.checkbox)
    tvDetail.setClickable(ResourceUtils.getString(R.string.button_here), {
        val url = "https://support.store.example/hc/en-us/articles/360039354792"
        AdvancedWebViewActivity.start(context, url)
    })

    // GONE also frees the row's space, so the dialog shrinks when the subscription row is not
    // wanted.
    subItem.visibility = if (showsCancelSubscription) View.VISIBLE else View.GONE

    // Preselected, so accepting without touching anything yields callback(true).
    checkbox.isSelected = true
    checkbox.setOnClickListener { v -> toggleCheckbox(checkbox, v) }

    return DialogHelper.show(context = context, view = view,
            positiveButtonText = context.getString(R.string.dialog_action_ok), positiveButtonCallback = { callback(checkbox.isSelected) },
            negativeButtonText = context.getString(R.string.dialog_action_cancel))

}

// The callback receives 0 for "yes" and 1 for "no"; cancel only dismisses.
fun showRemoveBasestationDialog(context: Context, callback: (which: Int) -> Unit): MaterialDialog {
    val view = View.inflate(context, R.layout.dialog_remove_device_of_basestation, null)
    // The dialog has to exist before the button handlers are set, because each handler captures it
    // to dismiss it.
    val dialog = DialogHelper.show(context = context, view = view)

    val yesBtn = view.findViewById<Button>(R.id.yesBtn)
    val noBtn = view.findViewById<Button>(R.id.noBtn)
    val cancelBtn = view.findViewById<Button>(R.id.cancelBtn)
    yesBtn.setOnClickListener { v -> onRemoveBasestationYes(callback, dialog, v) }
    noBtn.setOnClickListener { v -> onRemoveBasestationNo(callback, dialog, v) }
    cancelBtn.setOnClickListener { v -> onRemoveBasestationCancel(dialog, v) }

    return dialog
}

private fun onRemoveBasestationCancel(dialog: MaterialDialog, v: View?) {
    dialog.dismiss()
}

private fun onRemoveBasestationNo(callback: (Int) -> Unit, dialog: MaterialDialog, v: View) {
    // The answer is delivered before dismissal, so callback runs while the dialog is still
    // showing.
    callback(1)
    dialog.dismiss()
}

private fun onRemoveBasestationYes(callback: (Int) -> Unit, dialog: MaterialDialog, v: View) {
    callback(0)
    dialog.dismiss()
}

/**
 * Three-flag variant whose face and all-devices rows always show. All three boxes start selected,
 * so untapping only the face box gives callback(true, false, true).
 */
fun showRemoveDeviceY0110(context: Context, showsCancelSubscription: Boolean, callback: (removeLinkedBasestation: Boolean, removeDetectedFaces: Boolean, removeSharedDevices: Boolean) -> Unit): MaterialDialog {
    val view = View.inflate(context, R.layout.dialog_remove_device, null)
    val tvDetail = view.findViewById<TextView>(R.id.detailTv)
    val subItem = view.findViewById<View>(R.id.subscribeItem)
    val delFaceItem = view.findViewById<View>(R.id.delFaceItem)
    val delAllDevicesItem = view.findViewById<View>(R.id.delAllDevicesItem)
    val checkbox = view.findViewById<ImageView>(R.id.checkbox)
    val faceCb = view.findViewById<ImageView>(R.id.faceCb)
    val allDevicesCb = view.findViewById<ImageView>(R.id.delAllDevicesCb)
    tvDetail.setClickable(ResourceUtils.getString(R.string.button_here), {
        val url = "https://support.store.example/hc/en-us/articles/360039354792"
        AdvancedWebViewActivity.start(context, url)
    })

    delFaceItem.visibility = View.VISIBLE
    subItem.visibility = if (showsCancelSubscription) View.VISIBLE else View.GONE
    delAllDevicesItem.visibility = View.VISIBLE
    checkbox.isSelected = true
    checkbox.setOnClickListener { v -> toggleRemoveCheckbox(checkbox, v) }
    faceCb.isSelected = true
    faceCb.setOnClickListener { v -> toggleRemoveFaceCheckbox(faceCb, v) }
    allDevicesCb.isSelected = true
    allDevicesCb.setOnClickListener { v -> toggleRemoveAllDevicesCheckbox(allDevicesCb, v) }

    // isSelected is read inside the lambda, so the values are the ones current at the click, not
    // those set above.
    return DialogHelper.show(context = context, view = view,
            positiveButtonText = context.getString(R.string.dialog_action_ok), positiveButtonCallback = { callback(checkbox.isSelected, faceCb.isSelected, allDevicesCb.isSelected) },
            negativeButtonText = context.getString(R.string.dialog_action_cancel))

}

/**
 * Two-flag variant. The all-devices row is never touched here and keeps the layout's own
 * visibility.
 */
fun showRemoveDeviceY0910(context: Context, showsCancelSubscription: Boolean, callback: (removeLinkedBasestation: Boolean, removeDetectedFaces: Boolean) -> Unit): MaterialDialog {
    val view = View.inflate(context, R.layout.dialog_remove_device, null)
    val tvDetail = view.findViewById<TextView>(R.id.detailTv)
    val subItem = view.findViewById<View>(R.id.subscribeItem)
    val delFaceItem = view.findViewById<View>(R.id.delFaceItem)
    val checkbox = view.findViewById<ImageView>(R.id.checkbox)
    val faceCb = view.findViewById<ImageView>(R.id.faceCb)
    tvDetail.setClickable(ResourceUtils.getString(R.string.button_here), {
        val url = "https://support.store.example/hc/en-us/articles/360039354792"
        AdvancedWebViewActivity.start(context, url)
    })

    delFaceItem.visibility = View.VISIBLE
    subItem.visibility = if (showsCancelSubscription) View.VISIBLE else View.GONE
    checkbox.isSelected = true
    checkbox.setOnClickListener { v -> toggleRemoveDeviceCheckbox(checkbox, v) }
    faceCb.isSelected = true
    faceCb.setOnClickListener { v -> toggleRemoveDeviceFaceCheckbox(faceCb, v) }

    return DialogHelper.show(context = context, view = view,
            positiveButtonText = context.getString(R.string.dialog_action_ok), positiveButtonCallback = { callback(checkbox.isSelected, faceCb.isSelected) },
            negativeButtonText = context.getString(R.string.dialog_action_cancel))
}

/**
 * Flips the selected state that the positive-button lambdas later read. Each helper below does the
 * same for its own box.
 */
private fun toggleCheckbox(checkbox: ImageView, v: View) {
    checkbox.isSelected = !checkbox.isSelected
}

private fun toggleRemoveCheckbox(checkbox: ImageView, v: View?) {
    checkbox.isSelected = !checkbox.isSelected
}

private fun toggleRemoveFaceCheckbox(checkbox: ImageView, v: View) {
    checkbox.isSelected = !checkbox.isSelected
}

/**
 * Used only by the all-devices box of the three-flag dialog.
 */
private fun toggleRemoveAllDevicesCheckbox(checkbox: ImageView, v: View) {
    checkbox.isSelected = !checkbox.isSelected
}

private fun toggleRemoveDeviceCheckbox(checkbox: ImageView, v: View) {
    checkbox.isSelected = !checkbox.isSelected
}

/**
 * Used only by the face box of the two-flag dialog.
 */
private fun toggleRemoveDeviceFaceCheckbox(checkbox: ImageView, v: View) {
    checkbox.isSelected = !checkbox.isSelected
}
