/*
 * Hosts QuickReplyFragment in the shared base layout and asks for the RECORD_AUDIO permission as
 * soon as it is created. Any denial in a permission result either reopens the request or, when the
 * permission is permanently denied, shows the settings dialog, and returning from that screen asks
 * again. The loop ends only when the permission is granted or the rationale is declined, which
 * finishes the activity. Back presses go to the hosted fragment first.
 */
package com.belvivik.android.store.appmodule.submodule.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.activity.BackPressHandler
import com.belvivik.android.store.base.BaseActivity

import dialog.AppLogger
import dialog.FragmentNavigator

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class QuickReplyActivity : BaseActivity(), EasyPermissions.RationaleCallbacks {

    companion object {
        const val TAG = "QuickReplyActivity"
        private val Perms = arrayOf(Manifest.permission.RECORD_AUDIO)

        /**
         * 统一跳转入口
         */
        fun start(context: Context?) {
            // A null context makes this a no-op.
            if (context == null) {
                return
            }
            val intent = Intent(context, QuickReplyActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
        requestPermission()
    }

    private fun initContent() {
        // Reuses a fragment already registered under QuickReplyFragment's simple class name before
        // creating a new instance.
        val fragment =
            supportFragmentManager.findFragmentByTag(QuickReplyFragment::class.java.simpleName) as QuickReplyFragment?
                ?: QuickReplyFragment.newInstance()

        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            fragment,
            R.id.contentFrame, false
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array counts as not denied, so nothing follows.
        val isDenied = grantResults.any { it == PackageManager.PERMISSION_DENIED }
        if (isDenied) {
            AppLogger.log("tag", "-----some permission denied")
            if (EasyPermissions.somePermissionPermanentlyDenied(this, Perms.asList())) {
                AppSettingsDialog.Builder(this).b("").build().show()
            } else {
                // When not permanently denied, the request is shown again, so the user is asked
                // until they grant, deny permanently or decline the rationale.
                requestPermission()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen
        when (requestCode) {
            16061 -> {
                requestPermission()
            }
        }
    }

    private fun requestPermission() {
        // Does nothing when RECORD_AUDIO is already held, which ends the re-request loop.
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.quick_reply_tips),
                3, *Perms
            )
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
        AppLogger.log(TAG, "-----onRationaleAccepted $requestCode")
    }

    override fun onRationaleDenied(requestCode: Int) {
        AppLogger.log(TAG, "-----onRationaleDenied $requestCode")
        // Declining the rationale closes the screen, since it is not used without the permission.
        finish()
    }

    override fun onBackPressed() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.contentFrame)
        AppLogger.log(
            "tag",
            "-----onBackPress $fragment ${supportFragmentManager.n0()}"
        )
        // A BackPressHandler fragment that returns true consumes the press; otherwise the default
        // back behaviour runs.
        if (fragment != null && fragment is BackPressHandler) {
            val handled = fragment.onBackPressed()
            if (handled) {
                return
            }
        }
        super.onBackPressed()
    }
}
