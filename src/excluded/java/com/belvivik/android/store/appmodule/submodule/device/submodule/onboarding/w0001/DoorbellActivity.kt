/*
 * Hosts DoorbellFragment for doorbell onboarding and keeps the screen on while it is shown. On
 * create, it adds the fragment and then checks the Wi-Fi and location permissions in Perms. Once
 * all of them are held, it starts observing Wi-Fi scan results through WifiListUtils, with the
 * subscription added to mDisposables. If a permission is permanently denied, it shows the app
 * settings dialog, and returning with request code 16061 runs the check again.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager

import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.WifiListUtils

import common.FragmentNavigator
import common.addTo

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class DoorbellActivity : BaseActivity() {

    private lateinit var fragmentDoorbell: DoorbellFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
        requestPermission()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onBackPressed() {
        // The fragment is asked first only when the back stack is empty. A true return means it
        // handled the back press.
        if (supportFragmentManager.backStackEntryCount == 0 && fragmentDoorbell.onBackPress()) {
            return
        }

        super.onBackPressed()
    }

    private fun initContent() {
        val tag = DoorbellFragment::class.java.simpleName
        // Looks up an existing fragment by its class's simple name and creates a new one only if
        // none is found.
        fragmentDoorbell =
            supportFragmentManager.findFragmentByTag(tag) as DoorbellFragment?
                ?: DoorbellFragment.newInstance()

        FragmentNavigator.addFragment(
            supportFragmentManager,
            fragmentDoorbell,
            R.id.contentFrame,
            false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16061) {
            requestPermission()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If any result is a denial, the user is sent to the settings dialog when some permission
        // in Perms is permanently denied. Otherwise the request is repeated, which keeps asking
        // until every permission is granted or one is permanently denied. The request code is not
        // checked here.
        val hasPermissionDenied = grantResults.any { it == PackageManager.PERMISSION_DENIED }
        if (hasPermissionDenied) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, Perms.toList())) {
                AppSettingsDialog.Builder(this)
                    .b(getString(R.string.permissions_hint2))
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        } else if (grantResults.isNotEmpty()) {
            // The Wi-Fi scan starts only when results came back and no requested permission was denied.
            getWifiListData()
        }
    }

    private fun requestPermission() {
        // The request uses code 3. If every permission is already held, scanning starts
        // immediately.
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permissions_hint1),
                3,
                *Perms
            )
        } else {
            getWifiListData()
        }
    }

    private fun getWifiListData() {
        // The scan is subscribed with no result or error handlers.
        WifiListUtils.observeScanResults(this).subscribe().addTo(mDisposables)
    }

    companion object {
        const val TAG = "DoorbellActivity"
        /**
         * The same list is used both for the permission check and for detecting permanent denials.
         */
        val Perms = arrayOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        /**
         * A null context does nothing.
         */
        fun start(context: Context?) {
            context?.apply {
                startActivity(Intent(context, DoorbellActivity::class.java))
            }
        }
    }
}
