/*
 * Hosts the chime pairing flow. On creation it inflates the base layout, shows the first pairing
 * fragment in the content frame, then asks for location permissions. A denied result either opens
 * the system settings dialog, when a permission is permanently denied, or asks again. A cancel
 * action asks for confirmation before finishing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001.DoorbellActivity
import com.belvivik.android.store.base.BaseActivity

import dialog.DialogHelper
import dialog.FragmentNavigator

import res.IdRes
import res.LayoutRes
import res.StringRes

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class ChimePairActivity : BaseActivity() {

    companion object {
        private val Perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        const val TAG = "ChimePairActivity"

        fun start(context: Context?) {
            context?.let { context.startActivity(Intent(context, ChimePairActivity::class.java)) }
        }
    }

    private fun initContent() {
        // Reuses a fragment already registered under this simple-name tag rather than building a
        // new one, so only one first step exists.
        val fragment = supportFragmentManager.findFragmentByTag(ChimePair1Fragment::class.java.simpleName) as ChimePair1Fragment?
            ?: ChimePair1Fragment.newInstance()
        // addToBackstack = false keeps this first step off the back stack.
        FragmentNavigator.replace(supportFragmentManager, fragment, IdRes.contentFrame, addToBackstack = false)
    }

    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            // Request code 3 tags this request, but onRequestPermissionsResult ignores the code,
            // so every result is handled the same way.
            EasyPermissions.requestPermissions(
                this, getString(StringRes.permissions_hint1),
                3,
                *DoorbellActivity.getPermissions()
            )
        }
    }

    fun actionForCancel() {
        // Only the positive button finishes the activity; the negative handler does nothing more.
        DialogHelper.showDialog(this,
            getString(StringRes.doorbell_pair_title),
            getString(StringRes.doorbell_pair_message),
            positiveText = getString(StringRes.dialog_action_ok),
            negativeText = getString(StringRes.dialog_action_no),
            onPositive = {
                finish()
            },
            onNegative = {
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)

        initContent()

        requestPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If every entry is granted, nothing further happens here.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            // Permanently denied permissions can only be granted from the system settings
            if (EasyPermissions.somePermissionPermanentlyDenied(this, DoorbellActivity.getPermissions().asList())) {
                AppSettingsDialog.Builder(this).setRationale("Need location permission to pair device").build().show()
            } else {
                // Asking again does nothing once all of Perms are granted, because
                // requestPermission checks them first.
                requestPermission()
            }
        }
    }
}
