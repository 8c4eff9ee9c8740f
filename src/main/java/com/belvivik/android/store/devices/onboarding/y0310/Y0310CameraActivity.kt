/*
 * Hosts the Y0310 camera pairing flow. It shows Y0310Camera1Fragment in ViewIds.contentFrame and
 * keeps asking for the location permission. A plain denial asks again. A permanent denial opens
 * AppSettingsDialog, and returning from settings through onActivityResult checks once more.
 */
package com.belvivik.android.store.devices.onboarding.y0310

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

class Y0310CameraActivity : BaseActivity() {
    companion object {
        const val TAG = "CameraPair310Activity"
        fun start(context: Context?) {
            context?.startActivity(Intent(context, Y0310CameraActivity::class.java))
        }

        /**
         * Only this list is checked before asking, while the request and the permanent-denial
         * check use DoorbellActivity.getPerms().
         */
        val Perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }



    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val fragment = Y0310Camera1Fragment.newInstance()
        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            fragment,
            ViewIds.contentFrame, false
        )
    }

    /**
     * Does nothing when Perms is already held; otherwise shows permissions_hint1 as rationale and
     * asks under request code 3, with the answer arriving in onRequestPermissionsResult.
     */
    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this, *Perms)) {

            EasyPermissions.requestPermissions(
                this, getString(StringResources.permissions_hint1),
                3, *DoorbellActivity.getPerms()
            )
        }
    }

    /**
     * OK finishes this activity and with it every step of the flow; No leaves the user on the
     * current step.
     */
    fun actionForCancel() {
        DialogUtils.createDialog(this,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            positiveText = getString(StringResources.dialog_action_ok),
            negativeText = getString(StringResources.dialog_action_no),
            onPositive = { finish() },
            onNegative = { }
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // The result code is ignored, so the permission is checked again and asked for afresh
            // if still missing.
            requestPermission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        if (savedInstanceState == null) {
            initContent()
        }
        // Unlike initContent, this runs on every creation, including recreation.
        requestPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestCode is not checked; an empty grantResults counts as no denial, so nothing
        // follows.
        val anyDenied = grantResults.any { it == PackageManager.PERMISSION_DENIED }
        if (anyDenied) {
            // At least one deny
            // Check if permanently denied:
            if (EasyPermissions.somePermissionPermanentlyDenied(
                    this,
                    DoorbellActivity.getPerms().toList()
                )
            ) {
                // The system prompt will not show again, so the user is sent to app settings, and
                // the return comes back through onActivityResult.
                AppSettingsDialog.Builder(this)
                    .setRationale("Need location permission to pair device")
                    .build().show()
            } else {
                // The prompt repeats until granted or permanently denied.
                requestPermission()
            }
        }
    }


}
