/*
 * Hosts the doorbell setup fragment in the content frame and keeps the screen on. It also makes
 * sure fine location access is granted before running one Wi-Fi scan. A denied request is asked
 * again unless it was permanently denied, in which case the app settings dialog is shown.
 * Returning from that settings screen repeats the check.
 */
package com.belvivik.android.store.devices.onboarding.doorbell

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager

import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class DoorbellActivity : BaseActivity() {

    companion object {
        const val TAG = "DoorbellActivity"
        private val Perms = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
        fun getPerms() = Perms

        fun start(context: Context?) {
            context?.let { context.startActivity(Intent(it, DoorbellActivity::class.java)) }
        }
    }

    private lateinit var fragmentDoorbell: DoorbellFragment

    /**
     * get the Wi-Fi Data from phone (radio)
     */
    private fun getWifiListData() {
        // Only the scan itself is started; no result handler is attached here. The subscription is
        // added to mDisposables, so its lifetime follows that composite.
        WifiScanHelper.scanOnce(this).subscribe().addToComposite(mDisposables)
    }

    private fun initContent() {
        // Reuses a fragment already registered under the class's simple name, otherwise creates a
        // new one.
        fragmentDoorbell = supportFragmentManager.findFragmentByTag(DoorbellFragment::class.java.simpleName) as DoorbellFragment?
            ?: DoorbellFragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragmentDoorbell, ViewIds.contentFrame, false)
    }

    private fun requestPermission() {
        val perms = Perms
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            // Asks with request code 3; the result handler below does not check the code.
            EasyPermissions.requestPermissions(
                this,
                getString(StringResources.permissions_hint1),
                3,
                *perms
            )
        } else {
            getWifiListData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        initContent()
        requestPermission()
        // Keeps the display awake while setup runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onBackPressed() {
        // The fragment gets the back press only when nothing is on the back stack; a true return
        // means it handled it.
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (fragmentDoorbell.onBackPress()) {
                return // process self
            }
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reached when the user comes back from the app settings screen opened by
            // AppSettingsDialog, so permissions are checked again.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> {
                requestPermission()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A non-permanent denial goes back to requestPermission, which asks again, so the prompt
        // repeats until it is granted or permanently denied.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, Perms.asList())) {
                AppSettingsDialog.Builder(this)
                    .setRationale(getString(StringResources.permissions_hint2))
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        } else if (EasyPermissions.hasPermissions(this, *Perms)) {
            getWifiListData()
        }
    }
}
