/*
 * Runs the camera onboarding flow: on a first creation it puts the first step fragment into the
 * content frame, then checks fine location permission on every creation. A missing permission is
 * requested through EasyPermissions. A denial asks again unless a permission is permanently
 * denied, in which case an app settings dialog is shown. Returning from settings triggers the
 * check once more. Steps can call actionForCancel to confirm leaving before the activity finishes.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class BA530CameraActivity : BaseActivity() {
    companion object {
        const val TAG = "CameraPair310Activity"
        /**
         * This is the only permission the check in requestPermission looks at; getPermissions
         * hands it to other code.
         */
        private val Perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        /**
         * Because of the safe call, a null context starts nothing.
         */
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, BA530CameraActivity::class.java))
        }

        fun getPermissions(): Array<String> = Perms
    }

    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val fragment = BA530Camera1Fragment.create()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    private fun requestPermission() {
        // Nothing is asked when every permission in Perms is already held; the request itself
        // passes the doorbell list with request code 3, which onRequestPermissionsResult does not
        // check.
        if (!EasyPermissions.hasPermissions(this, *getPermissions())) {
            val message = getString(StringResources.permissions_hint1)
            EasyPermissions.requestPermissions(this,
                message,
                3,
                *DoorbellActivity.getPerms())
        }
    }

    /**
     * Asks before leaving the flow: the lambda after the button labels finishes the activity, and
     * the last lambda is empty.
     */
    fun actionForCancel() {
        DialogUtils.createDialog(this,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            null,
            getString(StringResources.dialog_action_ok),
            getString(StringResources.dialog_action_no),
            { finish() },
            {})
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code used by AppSettingsDialog
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Coming back from system settings re-runs the check, so a grant made there is picked
            // up and a still missing permission is asked for again.
            requestPermission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        if (savedInstanceState == null) {
            initContent()
        }
        // Unlike initContent, this runs on each creation, recreation included.
        requestPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only a denial acts here; an empty grantResults array, as on a cancelled request,
        // contains no denial, so nothing happens.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            // When a permission is permanently denied, the request would not be shown again, so
            // the user is sent to app settings; otherwise the request repeats until it is granted
            // or permanently denied.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.getPerms().toList())) {
                AppSettingsDialog.Builder(this)
                    .setRationale("Need location permission to pair device")
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        }
    }
}
