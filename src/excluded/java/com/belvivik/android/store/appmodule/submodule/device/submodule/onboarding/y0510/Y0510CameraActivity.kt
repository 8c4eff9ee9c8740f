/*
 * Hosts the Y0510 camera pairing flow. On creation it shows the base layout, places
 * Y0510Camera1Fragment in contentFrame, and requests Wi-Fi and location permissions. A denied
 * result either opens the app settings dialog or asks again, and returning from settings asks
 * again. Fragments call actionForCancel to confirm before the activity finishes.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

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
import res.R

class Y0510CameraActivity : BaseActivity() {
    companion object {
        const val TAG = "Y0510CameraActivity"
        /**
         * Wi-Fi state and location permissions whose presence decides whether requestPermission
         * asks at all.
         */
        private val Perms = arrayOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        fun start(context: Context?) {
            context?.startActivity(Intent(context, Y0510CameraActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()

        requestPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var denied = false
        // Sets denied if any result is PERMISSION_DENIED; return@forEach only moves on to the next
        // element. An empty result array leaves denied false, so nothing follows.
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_DENIED) {
                denied = true
                return@forEach
            }
        }
        if (denied) {
            // Once a permission is permanently denied, the system no longer prompts, so the user
            // is sent to app settings instead of being asked again.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.Perms.toList())) {
                AppSettingsDialog.Builder(this).b(getString(R.string.permissions_hint2)).build().show()
            } else {
                requestPermission()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the settings screen re-checks the permissions and requests them again
        // if any are still missing.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    private fun initContent() {
        // Reuses a Y0510Camera1Fragment found under its simple class name as tag, falling back to
        // a new instance.
        val fragment = supportFragmentManager.findFragmentByTag(
            Y0510Camera1Fragment::class.java.simpleName) as Y0510Camera1Fragment? ?: Y0510Camera1Fragment.newInstance()
        FragmentNavigator.replace(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            // Uses request code 3; onRequestPermissionsResult handles the outcome without checking
            // the code.
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_hint1), 3, *DoorbellActivity.Perms)
        }
    }

    fun actionForCancel() {
        // OK finishes the activity and leaves the pairing flow, while No only closes the dialog.
        DialogHelper.showDialog(this,
            getString(R.string.doorbell_pair_title),
            text = getString(R.string.doorbell_pair_message),
            okText = getString(R.string.dialog_action_ok),
            noText = getString(R.string.dialog_action_no),
            okCallback = {
                finish()
            },
            noCallback = { })
    }
}
