/*
 * Asks the user, through a two-button dialog, whether to open the system notification settings for
 * this app. Accept launches a settings screen and closes the dialog. Deny stores a preference flag
 * and closes it. The companion show builds a fresh instance on each call, and that instance keeps
 * the dialog so either button can dismiss it.
 */
package com.belvivik.android.store.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.DialogUtils

class NotificationPermissionDialog(private val activity: Activity) {
    private var dialog: MaterialDialog? = null

    companion object {
        fun show(activity: Activity) {
            NotificationPermissionDialog(activity).apply { showDialog() }
        }
    }

    fun openNotificationSettings() {
        // From Android 8.0 the per-app notification settings screen is opened with the package
        // name and uid as extras. Older versions fall back to the app details screen, addressed by
        // a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                putExtra("app_uid", activity.applicationInfo?.uid)
            }

            activity.startActivity(intent)
        } else {
            // On the fallback path, a failure to start the settings activity is printed rather
            // than thrown.
            try {
                val intent = Intent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.fromParts("package", activity.packageName, null)
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                }

                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showDialog() {
        val view = View.inflate(activity, LayoutResources.view_dialog_notification_setting, null)
        view.findViewById<Button>(ViewIds.denyBtn).setOnClickListener { this.onDenyClick(it) }
        view.findViewById<Button>(ViewIds.acceptBtn).setOnClickListener { this.onAcceptClick(it) }

        dialog = DialogUtils.instance.createDialog(activity, view = view)
    }

    private fun onDenyClick(view: View) {
        // Persists the refusal in AppPreferences before the dialog closes.
        AppPreferences.isIgnoreNotificationPermissionCheck = true
        dialog?.dismiss()
    }

    private fun onAcceptClick(view: View) {
        openNotificationSettings()
        dialog?.dismiss()
    }
}
