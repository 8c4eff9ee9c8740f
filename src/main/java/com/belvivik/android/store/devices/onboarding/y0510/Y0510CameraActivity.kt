/*
 * Runs the Y0510 camera onboarding flow. On creation it sets the shared base layout, places the
 * first step fragment in the content frame, and asks for location permission through
 * EasyPermissions. A denied result leads to another request. Once a permission is permanently
 * denied, it leads to the app settings dialog instead, and returning from settings in
 * onActivityResult starts the request again. actionForCancel asks for confirmation before it
 * finishes the activity.
 */
package com.belvivik.android.store.devices.onboarding.y0510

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

class Y0510CameraActivity : BaseActivity() {

    companion object {
        const val TAG = "Y0510CameraActivity"

        /**
         * A null context is ignored and nothing starts.
         */
        fun start(context: Context?) {
            if (context != null){
                val i = Intent(context, Y0510CameraActivity::class.java)
                context.startActivity(i)
            }
        }
        private val Perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    private fun initContent(){
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val f = Y0510Camera1Fragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, f,
            ViewIds.contentFrame, false)
    }

    private fun requestPermission(){
        // Nothing is requested once every entry of Perms is granted, so calls from onCreate and
        // from the settings return end here after a grant.
        if (!EasyPermissions.hasPermissions(this, *Perms)){
            val hints = getString(StringResources.permissions_hint1)
            EasyPermissions.requestPermissions(this, hints, 3, *DoorbellActivity.getPerms())
        }
    }

    fun actionForCancel(){
        // The confirming button finishes the activity, which closes the whole flow. The other
        // button runs an empty action.
        DialogUtils.createDialog(this,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            null, getString(StringResources.dialog_action_ok),
            getString(StringResources.dialog_action_no),
            { finish() },
            {},
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Coming back from the system settings screen checks the permission again and asks
            // again if it is still missing.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> {
                requestPermission()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        if (savedInstanceState == null) {
            initContent()
        }
        // This runs on every creation, recreation included, unlike initContent, so the permission
        // is checked again after a configuration change.
        requestPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a denial of at least one permission is acted on; a full grant needs no further step
        // here.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED}) {
            // After "never ask again", a runtime request shows no prompt, so the user is sent to
            // the app settings. Otherwise the request repeats, looping until the permission is
            // granted or permanently denied.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.getPerms().asList())){
                AppSettingsDialog.Builder(this)
                    .setRationale(getString(StringResources.permissions_hint2))
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        }
    }
}
