/*
 * Hosts the camera pairing flow. On creation it shows the first pairing fragment in the content
 * frame, then asks for Wi-Fi and location permissions. The permission handlers form a loop: each
 * denial asks again. When a permission is permanently denied, the user is sent to the app settings
 * screen, and returning from it triggers another request. Cancelling from the screen goes through
 * a confirmation dialog that finishes the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001.DoorbellActivity
import com.belvivik.android.store.base.BaseActivity
import dialog.DialogHelper
import dialog.FragmentNavigator
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import res.IdRes
import res.LayoutRes
import res.StringRes

class Y0910CameraActivity : BaseActivity() {

    companion object {
        const val TAG = "CameraPair910Activity"

        /**
         * A null context is ignored, and the activity is started without extras.
         */
        fun start(context: Context?) {
            context?.let { c ->
                Intent(c, Y0910CameraActivity::class.java)
                    .let { c.startActivity(it) }
            }
        }
        /**
         * Checked before requesting: when every one of these is already held, no request is made.
         */
        private val Perms = arrayOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )

    }

    private fun initContent() {
        // After a recreation the fragment manager may already hold the fragment under its
        // class-name tag, so that instance is reused instead of adding a second one.
        val frag = supportFragmentManager.findFragmentByTag(Y0910Camera1Fragment::class.java.simpleName) as Y0910Camera1Fragment?
            ?: Y0910Camera1Fragment.create()
        FragmentNavigator.showFragment(supportFragmentManager, frag, IdRes.contentFrame, false)
    }

    private fun requestPermission() {
        // Nothing happens when all of Perms are granted. This is also what ends the re-request
        // loop driven by onRequestPermissionsResult and onActivityResult.
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            val rationale: String = getString(StringRes.permissions_hint1)
            EasyPermissions.requestPermissions(this, rationale, 3, *(DoorbellActivity.requiredPermissions()))
        }
    }

    /**
     * The OK button is wired as the negative action and closes the activity, abandoning pairing;
     * the other button only dismisses the dialog.
     */
    fun actionForCancel() {
        DialogHelper.showDialog(
            this@Y0910CameraActivity,
            getString(StringRes.doorbell_pair_title),
            getString(StringRes.doorbell_pair_message),
            negativeText = getString(StringRes.dialog_action_ok),
            positiveText = getString(StringRes.dialog_action_no),
            onNegativePressed = {
                finish()
            },
            onPositivePressed = {

            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // back from the app settings screen opened by AppSettingsDialog
        if (requestCode == 16061) {
            this.requestPermission()
        }
    }

    /**
     * The fragment is put in place before permissions are requested, so the first pairing screen
     * is already showing when the permission prompt appears.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        initContent()
        requestPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a result with at least one denial acts; an empty result, as when the request is
        // interrupted, does nothing. The request code is not checked, so any permission result
        // reaches this logic.
        if (grantResults.any {
                it == PackageManager.PERMISSION_DENIED
            }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(
                    this,
                    DoorbellActivity.requiredPermissions().toList()
                )
            ) {
                // When a permission can no longer be asked for, the settings dialog is shown
                // instead; coming back from settings lands in onActivityResult, which requests
                // again.
                AppSettingsDialog.Builder(this)
                    .b("Need location permission to pair device")
                    .build()
                    .d()
            } else {
                this.requestPermission()
            }
        }
    }

}
