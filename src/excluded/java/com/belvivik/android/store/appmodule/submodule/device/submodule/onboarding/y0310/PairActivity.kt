/*
 * Hosts the pairing flow: on creation it puts step one (Pair1Fragment) into the content frame and
 * then asks for the Wi-Fi and location permissions. After a denial, permission results loop back
 * into requestPermission. Once a permission is permanently denied, they route the user to an app
 * settings dialog instead, and returning from it re-runs the check. The fragments call
 * actionForCancel from their head bars to confirm leaving the flow.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import ad.DialogHelper
import ad.FragmentNavigator
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001.DoorbellActivity
import com.belvivik.android.store.base.BaseActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class PairActivity : BaseActivity() {

    companion object {
        const val TAG = "CameraPair310Activity"

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PairActivity::class.java))
        }

        private val Perms = arrayOf(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
        /**
         * Returns the shared array itself, not a copy, so callers can change it.
         */
        fun getPermissions() = Perms
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)

        initContent()

        requestPermission()
    }

    private fun initContent() {
        // An existing Pair1Fragment found under its simple class name is reused; otherwise a new
        // one is made.
        var frag = supportFragmentManager.findFragmentByTag(Pair1Fragment::class.java.simpleName) as Pair1Fragment?
        if (frag == null) {
            frag = Pair1Fragment.newInstance()
        }

        FragmentNavigator.replace(supportFragmentManager, frag, R.id.contentFrame, false)
    }

    private fun requestPermission() {
        val locationPermed = EasyPermissions.a(this, *Perms)
        if (!locationPermed) {
            EasyPermissions.requestPermissions(this, "Enable Wuuk to access your location to get Wifi information.",
                3, *DoorbellActivity.getPermissions())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // returning from the app settings screen
        if (requestCode == 16061) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is interrupted, counts as not blocked, and
        // nothing further happens.
        val isBlocked = grantResults.any { it == PackageManager.PERMISSION_DENIED }
        if (isBlocked) {
            val shouldShow = EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.getPermissions().toList())
            if (shouldShow) { // permanently denied: send the user to the app settings
                val builder = AppSettingsDialog.Builder(this)
                    .b("Need location permission to pair device")
                    .build()
                builder.show()
            }
            else { // else just ask again
                // Re-asking on every ordinary denial keeps prompting until the user grants or
                // permanently denies.
                requestPermission()
            }
        }
    }

    fun actionForCancel() {
        // Of the two callbacks, the first finishes the activity and so ends pairing; the second
        // does nothing, leaving the user on the current step.
        DialogHelper.show(this, this.getString(R.string.dialog_doorbell_pair_title),
            this.getString(R.string.dialog_doorbell_pair_message),
            null, this.getString(R.string.dialog_action_ok), this.getString(R.string.dialog_action_no),
            {
                finish()
            }, {
            })
    }
}
