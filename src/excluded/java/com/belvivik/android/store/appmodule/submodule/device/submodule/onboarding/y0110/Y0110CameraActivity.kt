/*
 * Runs the Y0110 camera pairing screen: onCreate sets the base layout, puts Y0110Camera0Fragment
 * in the content frame, then asks for Wi-Fi and location permissions through EasyPermissions.
 * Permission results and the return from the settings screen both feed back into
 * requestPermission. A result with any denied entry leads to one of two paths. If a permission was
 * permanently denied, the app settings dialog opens. Otherwise the prompt is shown again.
 * actionForCancel is public so that hosted screens can ask the user to confirm leaving the flow.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001.DoorbellActivity
import com.belvivik.android.store.base.BaseActivity
import fd.IdRes
import fd.LayoutRes
import fd.StringRes
import fe.DialogHelper
import fe.FragmentNavigator
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class Y0110CameraActivity : BaseActivity() {

    companion object {
        const val TAG = "CameraPair310Activity"

        /**
         * Does nothing when context is null; the intent carries no extras, so the screen starts
         * the same way every time.
         */
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity(Intent(context, Y0110CameraActivity::class.java))
            }
        }

        /**
         * Used only for the hasPermissions check in requestPermission; the actual request and the
         * permanent-denial check use DoorbellActivity.perms().
         */
        private val Perms = arrayOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        // The layout must be set before initContent, because the fragment is placed into
        // IdRes.contentFrame, which the layout provides.
        initContent()
        requestPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any single denied entry counts as a denial: for results [GRANTED, DENIED] the loop stops
        // at the second entry. An empty grantResults array, as for an interrupted request, leaves
        // denied false, so nothing further happens. The request code is not checked.
        var denied = false
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                denied = true
                break
            }
        }
        if (denied) {
            // The system no longer shows its prompt for a permanently denied permission, so the
            // user is sent to the app settings instead of being asked again.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.perms().asList())) {
                AppSettingsDialog.Builder(this)
                    .b("Need location permission to pair device")
                    .build()
                    .show()
            } else {
                // Denied but still askable, so the rationale prompt is shown again right away.
                requestPermission()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Back from the app settings screen opened by AppSettingsDialog
            16061 -> {
                requestPermission()
            }
        }
    }

    private fun initContent() {
        // If the fragment manager already holds one under the simple class name (for example after
        // the activity is recreated), it is reused instead of adding a second instance.
        val fragment = supportFragmentManager.findFragmentByTag(Y0110Camera0Fragment::class.java.simpleName) as Y0110Camera0Fragment?
            ?: Y0110Camera0Fragment.newInstance()
        FragmentNavigator.showFragment(supportFragmentManager, fragment, IdRes.contentFrame, false)
    }

    private fun requestPermission() {
        // Skips the request entirely when every permission in Perms is already held; 3 is the
        // request code passed to the system.
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            val msg = getString(StringRes.permissions_hint1)
            EasyPermissions.requestPermissions(
                this,
                msg,
                3,
                *DoorbellActivity.perms()
            )
        }
    }

    /**
     * OK (left) finishes the activity; No (right) runs an empty action, so the flow stays open.
     */
    fun actionForCancel() {
        DialogHelper.showDialog(
            this,
            getString(StringRes.doorbell_pair_title),
            getString(StringRes.doorbell_pair_message),
            leftText = getString(StringRes.dialog_action_ok),
            rightText = getString(StringRes.dialog_action_no),
            leftAction = { finish() },
            rightAction = { }
        )
    }
}
