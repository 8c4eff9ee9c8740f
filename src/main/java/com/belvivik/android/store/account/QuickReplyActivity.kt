/*
 * Hosts QuickReplyFragment in the content frame and asks for the RECORD_AUDIO permission. onCreate
 * sets the layout, places the fragment, then checks the permission. A denial that is not permanent
 * triggers another request, while a permanent one opens the app settings dialog, and returning
 * from settings checks again. Declining the rationale closes the activity, and back presses go to
 * the fragment first.
 */
package com.belvivik.android.store.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BackPressHandler
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.FragmentNavigator

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class QuickReplyActivity : BaseActivity(), EasyPermissions.RationaleCallbacks {

    companion object {
        const val TAG = "QuickReplyActivity"

        fun start(context: Context?) {
            context?.also {
                it.startActivity(Intent(it, QuickReplyActivity::class.java))
            }
        }

        private val Perms = arrayOf(
            Manifest.permission.RECORD_AUDIO,
        )
    }

    private fun initContent() {
        val fragment = supportFragmentManager.let {
            val tag = QuickReplyFragment::class.java.simpleName
            // Reuses a fragment already registered under the class's simple name, as after the
            // activity is recreated, and only otherwise creates a new one.
            it.findFragmentByTag(tag) as QuickReplyFragment? ?: let {
                QuickReplyFragment.create()
            }
        }
        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            fragment,
            ViewIds.contentFrame,
            false,
        )
    }

    private fun requestPermission() {
        // Requests only when some permission in Perms is missing; when all are granted nothing
        // happens.
        val shouldUse = EasyPermissions.hasPermissions(this, *Perms)
        if (!shouldUse) {
            EasyPermissions.requestPermissions(
                this,
                getString(StringResources.quick_reply_tips),
                3,
                *Perms
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(ViewIds.contentFrame)
        // The activity handles the press itself only when the fragment is absent, does not
        // implement BackPressHandler, or returns false from onBackPressed.
        if (fragment == null || (fragment !is BackPressHandler) || !fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        initContent()
        requestPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied entry restarts the flow, so the user is asked again until they grant the
        // permission, go to settings or decline the rationale.
        if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, Perms.toList())) {
                AppSettingsDialog.Builder(this)
                    .setRationale("")
                    .build().show()
            } else {
                requestPermission()
            }
        }
    }

    /**
     * Declining the rationale ends the activity.
     */
    override fun onRationaleDenied(requestCode: Int) {
        finish()
    }

    override fun onRationaleAccepted(requestCode: Int) {

    }
}
