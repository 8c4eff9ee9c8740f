/*
 * Runs the Y0910 camera pairing flow. On a first start it places the first pairing step fragment
 * in the content frame, and on every creation it checks for location permission. Permission
 * handling cycles between requestPermission, the system result callback and the app-settings
 * screen. A temporary denial prompts again, while a permanent one sends the user to settings, and
 * returning from settings triggers another check. actionForCancel asks for confirmation before
 * finishing the activity.
 */
package com.belvivik.android.store.devices.onboarding.y0910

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

class Y0910CameraActivity : BaseActivity() {

    companion object {
        const val TAG = "CameraPair910Activity"
        /**
         * Only the check in requestPermission reads this array; the request itself and the
         * permanent-denial test use DoorbellActivity.getPerms().
         */
        private val Perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        /**
         * A null context does nothing; otherwise the activity starts with no extras.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, Y0910CameraActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        // A null bundle means a fresh start, but the permission check below still runs after every
        // recreation.
        if (savedInstanceState == null) {
            initContent()
        }

        //Check location permission
        requestPermission()
    }


    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val camera1Fragment = Y0910Camera1Fragment.newInstance()

        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            camera1Fragment,
            ViewIds.contentFrame,
            false
        )
    }

    /**
     * The positive button finishes the activity, and the negative one only closes the dialog,
     * leaving the current step in place.
     */
    fun actionForCancel() {
        DialogUtils.createDialog(
            this@Y0910CameraActivity,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            null,
            getString(StringResources.dialog_action_ok),
            getString(StringResources.dialog_action_no),
            { finish() },
            {}
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screen opened from onRequestPermissionsResult returns here, and
        // requestPermission then asks again if the permission is still missing.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this@Y0910CameraActivity, *Perms)) {
            // The request code 3 is never compared in onRequestPermissionsResult, which reacts to
            // any permission result.
            EasyPermissions.requestPermissions(
                this@Y0910CameraActivity,
                getString(StringResources.permissions_hint1),
                3,
                *DoorbellActivity.getPerms()
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // One denied entry is enough to take this branch; an all-granted or empty result does
        // nothing.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(
                    this@Y0910CameraActivity,
                    DoorbellActivity.getPerms().asList()
                )
            ) {
                // A permanently denied permission can no longer be requested in the app, so the
                // user is sent to system settings, and the return lands in onActivityResult.
                AppSettingsDialog.Builder(this)
                    .setRationale("Need location permission to pair device")
                    .build()
                    .show()
            } else {
                // A denial that is not permanent is requested again straight away.
                requestPermission()
            }
        }
    }
}
