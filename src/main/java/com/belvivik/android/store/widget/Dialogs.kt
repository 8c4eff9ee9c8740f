/*
 * Builds modal dialogs for connection errors and device removal, each through
 * DialogUtils.instance.createDialog, and returns the MaterialDialog it creates. Several inflate a
 * shared text or removal layout, then fill in or hide parts of it. They wire a help link that
 * opens the matching device type's help page in WebViewActivity. Removal dialogs hold checkbox
 * values in ImageView selection, toggled by clicks. They read those values only when the positive
 * button fires and pass them to the caller's callback. The wrappers at the end expose the same
 * dialogs under other names and forms.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.base.WebViewActivity
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.DeviceHelpUrls
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.setLinkText
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.UnsupportedCommandException

/**
 * The callback is passed straight through as the positive listener, so it receives the dialog when
 * OK is pressed.
 */
fun showSubscriptionPlansTip(context: Context, callback: (MaterialDialog) -> Unit): MaterialDialog =
    DialogUtils.instance.createDialog(
        context,
        message = context.getString(StringResources.subscription_plans_tips),
        positiveButtonText = context.getString(StringResources.dialog_action_ok),
        positiveListener = callback
    )

/**
 * Generic connection failure dialog: its message carries a link to the help page for deviceType,
 * and OK hands the dialog to callback.
 */
fun showP2PError(context: Context, deviceType: DeviceType, callback: (MaterialDialog) -> Unit): MaterialDialog {

    val textView = View.inflate(context, LayoutResources.dialog_text, null)
    textView.findViewById<TextView>(ViewIds.textTv).run {
        text = context.getString(StringResources.error_p2p)
        val string = context.getString(StringResources.button_here)
        // setLinkText gets the localized button_here string and a click action that opens the help
        // URL for this device type.
        setLinkText(string, {
            WebViewActivity.start(context, DeviceHelpUrls.getUrl(type = deviceType))
        })
    }

    // Error dialogs can only be closed through their buttons
    return DialogUtils.instance.createDialog(
        context,
        "This Operation Failed",
        customView = textView,
        positiveButtonText = "OK"
    , positiveListener = callback,
        cancelable = false,
        cancelOnTouchOutside = false)
}

/**
 * The exception picks the dialog. UnsupportedCommandException gets a Yes/Cancel prompt offering a
 * firmware update; any other throwable gets the same help-linked failure text as the overload
 * above. Neither can be dismissed by back or an outside touch, so onCancel runs only from Cancel
 * or OK.
 */
fun showP2PError(context: Context,exception:Throwable,deviceType: DeviceType, connectParams: P2PConnectParams, onCancel:()->Unit):MaterialDialog{
    if(exception is UnsupportedCommandException){
        // Early return: Yes opens UpdateFirmwareActivity with the device id and the full
        // connectParams, and only Cancel calls onCancel.
        return DialogUtils.instance.createDialog(
            context,
            message = context.getString(StringResources.settings_tips7),
            positiveButtonText = context.getString(StringResources.dialog_action_yes),
            negativeButtonText = context.getString(StringResources.dialog_action_cancel),
            positiveListener = {
                UpdateFirmwareActivity.launch(context, connectParams.deviceId, deviceType, connectParams)
            },
            negativeListener = {
                onCancel()
            },
            cancelable = false,
            cancelOnTouchOutside = false
        )
    }

    // Reached only for exceptions other than UnsupportedCommandException; the help-link setup
    // repeats the first overload's.
    val textView = View.inflate(context, LayoutResources.dialog_text, null)
    textView.findViewById<TextView>(ViewIds.textTv).run {
        text = context.getString(StringResources.error_p2p)
        val string = context.getString(StringResources.button_here)
        setLinkText(string, {
            WebViewActivity.start(context, DeviceHelpUrls.getUrl(type = deviceType))
        })
    }
    // Unlike the first overload, OK here runs onCancel rather than passing the dialog on.
    return DialogUtils.instance.createDialog(
        context,
        "This Operation Failed",
        customView = textView,
        positiveButtonText = "OK"
        , positiveListener = {onCancel()},
        cancelable = false,
        cancelOnTouchOutside = false)
}

/**
 * Removal confirmation. Only OK reports, passing the checkbox's selected state to callback.
 */
fun showRemoveDevice(
    context: Context,
    hasSubscribe: Boolean,
    deviceType:DeviceType,
    callback: (Boolean) -> Unit
): MaterialDialog {

    val removeDeviceView = View.inflate(context, LayoutResources.dialog_remove_device, null)
    val detailTv = removeDeviceView.findViewById<TextView>(ViewIds.detailTv)
    val subscribeItem = removeDeviceView.findViewById<View>(ViewIds.subscribeItem)
    val checkbox = removeDeviceView.findViewById<ImageView>(ViewIds.checkbox)
    val string = context.getString(StringResources.button_here)
    detailTv.setLinkText(string, {
        WebViewActivity.start(context, DeviceHelpUrls.getUrl(type = deviceType))
    })
    // GONE removes the row from the layout, so the dialog keeps no empty space for it.
    subscribeItem.visibility = if (hasSubscribe) View.VISIBLE else View.GONE
    // The ImageView's selected state serves as the checkbox value and starts true, so pressing OK
    // without touching it reports true.
    checkbox.isSelected = true
    // Each click flips the state: one click reports false, two report true again.
    checkbox.setOnClickListener {
        it.isSelected = !it.isSelected
    }

    return DialogUtils.instance.createDialog(
        context,
        customView = removeDeviceView,
        positiveButtonText = context.getString(StringResources.dialog_action_ok),
        negativeButtonText = context.getString(StringResources.dialog_action_cancel),
        positiveListener = {
            callback(checkbox.isSelected)
        }
    )
}
/**
 * Three-way prompt driven by buttons in its own layout. Yes reports 0 and no reports 1; cancel
 * reports nothing.
 */
fun showRemoveDeviceOfBasestation(context:Context,callback: (Int) -> Unit): MaterialDialog {
    val removeDeviceView = View.inflate(context, LayoutResources.dialog_remove_device_of_basestation, null)

    // The dialog is created before the buttons are wired because each listener must dismiss it.
    val dialog = DialogUtils.instance.createDialog(
        context,
        customView = removeDeviceView)

    val yesBtn = removeDeviceView.findViewById<Button>(ViewIds.yesBtn)
    val noBtn = removeDeviceView.findViewById<Button>(ViewIds.noBtn)
    val cancelBtn = removeDeviceView.findViewById<Button>(ViewIds.cancelBtn)

    yesBtn.setOnClickListener {
        // Callback runs before dismiss, so it executes while the dialog is still open.
        callback.invoke(0)
        dialog.dismiss()
    }
    noBtn.setOnClickListener {
        callback.invoke(1)
        dialog.dismiss()
    }

    // No callback here, so callers receive no value when the user cancels this way.
    cancelBtn.setOnClickListener {
        dialog.dismiss()
    }

    return dialog
}
/**
 * Removal prompt for Y0110. On OK, callback gets the subscription, face and all-devices checkbox
 * states, in that order.
 */
fun showRemoveDeviceY0110(
    context: Context, hasSubscribe: Boolean,
    faceEnable:Boolean,
    callback: (Boolean,Boolean,Boolean) -> Unit
):MaterialDialog{
    val removeDeviceView = View.inflate(context, LayoutResources.dialog_remove_device, null)
    val detailTv = removeDeviceView.findViewById<TextView>(ViewIds.detailTv)
    val subscribeItem = removeDeviceView.findViewById<View>(ViewIds.subscribeItem)
    val delFaceItem = removeDeviceView.findViewById<View>(ViewIds.delFaceItem)
    val delAllDevicesItem = removeDeviceView.findViewById<View>(ViewIds.delAllDevicesItem)
    val checkbox = removeDeviceView.findViewById<ImageView>(ViewIds.checkbox)
    val faceCheckBox = removeDeviceView.findViewById<ImageView>(ViewIds.faceCb)
    val delAllDevicesCheckBox =removeDeviceView.findViewById<ImageView>(ViewIds.delAllDevicesCb)
    val string = context.getString(StringResources.button_here)
    detailTv.setLinkText(string, {
        // The help link is fixed to DeviceType.Y0110, whatever device the caller is removing.
        WebViewActivity.start(context, DeviceHelpUrls.getUrl(type = DeviceType.Y0110))
    })
    // The face row is forced visible here, whereas showRemoveDevice leaves it as the layout
    // defines it.
    delFaceItem.visibility = View.VISIBLE
    subscribeItem.visibility = if(hasSubscribe)View.VISIBLE else View.GONE
    // With faceEnable false, the all-devices row is hidden.
    delAllDevicesItem.visibility = if(!faceEnable) View.GONE else View.VISIBLE
    checkbox.isSelected = true
    checkbox.setOnClickListener {
        it.isSelected = !it.isSelected
    }

    faceCheckBox.isSelected = true
    faceCheckBox.setOnClickListener {
        it.isSelected = !it.isSelected
    }

    // Starts equal to faceEnable, so if untouched the third callback value is faceEnable itself;
    // for example, false when that row is hidden.
    delAllDevicesCheckBox.isSelected = faceEnable
    delAllDevicesCheckBox.setOnClickListener {
        it.isSelected = !it.isSelected
    }

    return DialogUtils.instance.createDialog(
        context,
        customView = removeDeviceView,
        positiveButtonText = context.getString(StringResources.dialog_action_ok),
        negativeButtonText = context.getString(StringResources.dialog_action_cancel),
        positiveListener = {
            callback(checkbox.isSelected,faceCheckBox.isSelected,delAllDevicesCheckBox.isSelected)
        }
    )
}
/**
 * Y0910 variant of the Y0110 dialog without the all-devices row. On OK, callback gets the
 * subscription and face states.
 */
fun showRemoveDeviceY0910(
    context: Context, hasSubscribe: Boolean,
    callback: (Boolean,Boolean) -> Unit
):MaterialDialog{
    val removeDeviceView = View.inflate(context, LayoutResources.dialog_remove_device, null)
    val detailTv = removeDeviceView.findViewById<TextView>(ViewIds.detailTv)
    val subscribeItem = removeDeviceView.findViewById<View>(ViewIds.subscribeItem)
    val delFaceItem = removeDeviceView.findViewById<View>(ViewIds.delFaceItem)
    val checkbox = removeDeviceView.findViewById<ImageView>(ViewIds.checkbox)
    val faceCheckBox = removeDeviceView.findViewById<ImageView>(ViewIds.faceCb)
    val string = context.getString(StringResources.button_here)
    detailTv.setLinkText(string, {
        // As in the Y0110 dialog, the help link ignores the caller and always targets
        // DeviceType.Y0910.
        WebViewActivity.start(context, DeviceHelpUrls.getUrl(type = DeviceType.Y0910))
    })
    delFaceItem.visibility = View.VISIBLE
    subscribeItem.visibility = if(hasSubscribe)View.VISIBLE else View.GONE
    checkbox.isSelected = true
    checkbox.setOnClickListener {
        it.isSelected = !it.isSelected
    }

    faceCheckBox.isSelected = true
    faceCheckBox.setOnClickListener {
        it.isSelected = !it.isSelected
    }

    return DialogUtils.instance.createDialog(
        context,
        customView = removeDeviceView,
        positiveButtonText = context.getString(StringResources.dialog_action_ok),
        negativeButtonText = context.getString(StringResources.dialog_action_cancel),
        positiveListener = {
            callback(checkbox.isSelected,faceCheckBox.isSelected)
        }
    )
}

/**
 * Removal prompt for a shared device: both the detail text and the subscription row are hidden,
 * and OK runs a callback with no arguments.
 */
fun showRemoveSharedDevice(
    context: Context,
    callback: () -> Unit
): MaterialDialog {

    val removeDeviceView = View.inflate(context, LayoutResources.dialog_remove_device, null)
    // Fetched as a plain View because only its visibility changes; no help link is wired here.
    val detailTv = removeDeviceView.findViewById<View>(ViewIds.detailTv)
    detailTv.visibility = View.GONE
    val subscribeItem = removeDeviceView.findViewById<View>(ViewIds.subscribeItem)
    subscribeItem.visibility = View.GONE

    return DialogUtils.instance.createDialog(
        context,
        customView = removeDeviceView,
        positiveButtonText = context.getString(StringResources.dialog_action_ok),
        negativeButtonText = context.getString(StringResources.dialog_action_cancel),
        positiveListener = {
            callback()
        }
    )
}

// The names and forms other callers use for the dialogs above
fun Context.showP2PErrorWithHelp(deviceType: DeviceType, onClose: () -> Unit): MaterialDialog =
    showP2PError(this, deviceType) { onClose() }

/**
 * The extension above compiles to the same JVM signature as this function (Context, DeviceType,
 * Function0). The distinct JvmName avoids that clash. Both end in showP2PError, with onClose
 * ignoring the dialog argument.
 */
@JvmName("showP2PErrorWithHelpOf")
fun showP2PErrorWithHelp(context: Context, deviceType: DeviceType, onClose: () -> Unit): MaterialDialog =
    context.showP2PErrorWithHelp(deviceType, onClose)

/**
 * Passes its arguments unchanged to the exception-based showP2PError, so OK and Cancel both call
 * onCancel, as described there.
 */
fun Context.showP2PConnectError(exception: Throwable, deviceType: DeviceType, connectParams: P2PConnectParams, onCancel: () -> Unit): MaterialDialog =
    showP2PError(this, exception, deviceType, connectParams, onCancel)

/**
 * Needs its own JVM name for the same reason: otherwise it would clash with the extension above.
 */
@JvmName("showP2PConnectErrorOf")
fun showP2PConnectError(context: Context, exception: Throwable, deviceType: DeviceType, connectParams: P2PConnectParams, onCancel: () -> Unit): MaterialDialog =
    showP2PError(context, exception, deviceType, connectParams, onCancel)

/**
 * Pure delegation to showRemoveDevice; no JvmName is needed because no top-level function has this
 * name and parameter list.
 */
fun Context.showRemoveDeviceDialog(hasSubscribe: Boolean, deviceType: DeviceType, callback: (Boolean) -> Unit): MaterialDialog =
    showRemoveDevice(this, hasSubscribe, deviceType, callback)

/**
 * Delegates to showRemoveSharedDevice, which calls callback only when OK is pressed.
 */
fun Context.showRemoveSharedDeviceDialog(callback: () -> Unit): MaterialDialog = showRemoveSharedDevice(this, callback)
