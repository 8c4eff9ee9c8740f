/*
 * Hosts the camera onboarding steps in one content frame, starting with the choice of installation
 * method. onCreate shows that first step and then requests location permission. If the result
 * holds any denial, it either asks again or, when some permission is permanently denied, opens the
 * app settings dialog. A result with request code 16061 runs the check again. actionForCancel asks
 * for confirmation before the flow closes.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class Y0110OnboardingActivity : BaseActivity() {

    companion object {

        const val TAG = "CameraPair310Activity"

        private val Perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, Y0110OnboardingActivity::class.java))
        }

    }


    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val target = SelectInstallationMethodFragment.newInstance()

        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            target,
            ViewIds.contentFrame,
            false)
    }

    private fun requestPermission() {
        // Does nothing when every permission in Perms is already granted. The request uses code 3,
        // which onRequestPermissionsResult does not check.
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(StringResources.permissions_hint1),
                3,
                *DoorbellActivity.getPerms())
        }
    }

    fun actionForCancel() {
        // The negative button, labelled OK, finishes the activity; the positive button, labelled
        // No, runs an empty callback and leaves the user on the current step.
        DialogUtils.createDialog(
            this@Y0110OnboardingActivity,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),

            negativeText = getString(StringResources.dialog_action_ok),
            positiveText = getString(StringResources.dialog_action_no),

            negativeCallback = { finish() },
            positiveCallback = {}
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // An activity result with this code runs the permission check again.
            16061 -> {
                requestPermission()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(LayoutResources.activity_base,true)

        if (savedInstanceState == null) {
            initContent()
        }
        // Runs on every creation, including recreation, so a permission that is still missing is
        // asked for again.
        requestPermission()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // When every entry is granted nothing more happens; one denied entry is enough to start
        // the follow-up.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.getPerms().toList())) {
                // The rationale is a fixed English string rather than a string resource.
                AppSettingsDialog.Builder(this).setRationale("Need location permission to pair device")
                    .build().show()
            } else {
                requestPermission()
            }
        }
    }
}
