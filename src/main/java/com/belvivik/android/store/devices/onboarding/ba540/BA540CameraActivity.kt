/*
 * Hosts the BA540 camera pairing flow: on first creation it puts BA540Camera1Fragment in the
 * content frame, and on every creation it asks for location permission if it is missing. A denial
 * leads to one of two paths. A permanent denial shows the app-settings dialog, and coming back
 * from settings checks again. Any other denial asks again straight away. Fragments can call
 * actionForCancel to confirm before the screen closes.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellActivity
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.DialogUtils

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AppSettingsDialog

class BA540CameraActivity : BaseActivity() {
    companion object {
        const val TAG = "CameraPair310Activity"

        /**
         * Only this array decides whether a request is needed; the request itself and the
         * permanent-denial check use DoorbellActivity.getPerms().
         */
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        /**
         * With a null context the safe call skips startActivity, so nothing happens.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, BA540CameraActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        if (savedInstanceState == null) {
            initContent()
        }
        // Runs on recreation as well, but requestPermission does nothing once perms are held.
        requestPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the settings screen opened by AppSettingsDialog checks again, so the
        // prompt returns if permission is still missing.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a denial is acted on. A non-permanent denial asks again at once, so the prompt
        // repeats until the user grants it or blocks it for good.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.getPerms().asList())) {
                AppSettingsDialog.Builder(this)
                    .setRationale(
                        "Need location permission to pair device",
                    )
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        }
    }

    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val fragment = BA540Camera1Fragment.newInstance()
        FragmentNavigator.replaceFragment(
            supportFragmentManager, fragment,
            ViewIds.contentFrame, false
        )
    }

    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(StringResources.permissions_hint1),
                3,
                *DoorbellActivity.getPerms()
            )
        }
    }

    /**
     * OK finishes the activity; No runs an empty handler and the user stays in the flow.
     */
    fun actionForCancel() {
        DialogUtils.createDialog(
            this,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            positiveText = getString(StringResources.dialog_action_ok),
            negativeText = getString(StringResources.dialog_action_no),
            onPositive = { this.finish() },
            onNegative = {}
        )
    }

}
