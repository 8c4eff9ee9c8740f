/*
 * Runs the first screen of the Y0310 camera onboarding flow and asks for the Wi-Fi and location
 * permissions it needs. onCreate places Y0310Camera1Fragment in the content frame, then starts the
 * permission request. Permission results form a loop: a denial leads to a new request, or to the
 * app settings dialog if a permission is permanently denied. Returning from that settings screen
 * requests the permissions again. actionForCancel asks for confirmation before it closes the whole
 * flow.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001.DoorbellActivity
import com.belvivik.android.store.base.BaseActivity
import helper.DialogHelper
import helper.FragmentNavigator
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class Y0310CameraActivity : BaseActivity() {

    companion object {
        private val Perms = arrayOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        /**
         * The getter returns the Perms array itself each time, so requestPermission checks these
         * four permissions.
         */
        val perms: Array<String> get() = Perms

        /**
         * A null context makes this a no-op. The intent carries no extras, so the activity starts
         * with default state.
         */
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(context, Y0310CameraActivity::class.java))
            }
        }

        const val TAG = "CameraPair310Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(res.R.layout.activity_base, fullScreen = true)
        initContent()
        // The fragment is set up before the permission request, so it is attached whatever the
        // user answers. When every permission is already granted, requestPermission does nothing.
        requestPermission()
    }

    private fun initContent() {
        // Reuses a Y0310Camera1Fragment already registered under its class simple name, for
        // example after the activity is recreated. A new one is built only when the lookup returns
        // null.
        var fragment =
            supportFragmentManager.findFragmentByTag(Y0310Camera1Fragment::class.java.simpleName) as Y0310Camera1Fragment?
        fragment = fragment ?: Y0310Camera1Fragment.newInstance()
        FragmentNavigator.replace(
            supportFragmentManager, fragment, res.R.id.contentFrame, false
        )
    }

    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            val message = getString(res.R.string.permissions_hint1)
            EasyPermissions.requestPermissions(
                this,
                message,
                3,
                *DoorbellActivity.perms
            )
        }
    }

    /**
     * OK finishes the activity. No only closes the dialog, because its callback is empty.
     */
    fun actionForCancel() {
        DialogHelper.show(context = this,
            title = getString(res.R.string.doorbell_pair_title),
            message = getString(res.R.string.doorbell_pair_message),
            positiveAction = getString(res.R.string.dialog_action_ok),
            negativeAction = getString(res.R.string.dialog_action_no),
            positiveCallback = { finish() },
            negativeCallback = { })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen
        if (requestCode == 16061) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Acts only if at least one result is denied. For [GRANTED, DENIED] this is true; an
        // all-granted or empty grantResults array does nothing here.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            val deniedForever = EasyPermissions.somePermissionPermanentlyDenied(
                this,
                DoorbellActivity.perms.toList()
            )
            // Once a permission is permanently denied, asking again shows no system prompt, so the
            // user is sent to the settings dialog instead. Otherwise the request repeats until
            // every permission is granted or one is permanently denied.
            if (deniedForever) {
                AppSettingsDialog.Builder(this).setRationale("Need location permission to pair device")
                    .build().show()
            } else {
                requestPermission()
            }
        }
    }
}
