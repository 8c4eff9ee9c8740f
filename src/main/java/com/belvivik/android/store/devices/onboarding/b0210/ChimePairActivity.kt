/*
 * Hosts the chime pairing steps in the content frame, beginning with ChimePair1Fragment on a fresh
 * start. Later steps replace it through FragmentNavigator. On every create it asks for location
 * permission if that permission is not already held. A denial either opens the app settings
 * dialog, when the permission is permanently denied, or asks again. actionForCancel shows a
 * confirmation dialog that closes the whole flow.
 */
package com.belvivik.android.store.devices.onboarding.b0210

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

class ChimePairActivity : BaseActivity() {

    companion object {
        const val TAG = "ChimePairActivity"

        /**
         * The permission list checked before making a request. The request itself and the
         * permanent-denial check both use DoorbellActivity.getPerms().
         */
        private val Perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        /**
         * A null context is ignored, and no activity is started.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, ChimePairActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val fragment = ChimePair1Fragment.create()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)

        if (savedInstanceState == null) {
            initContent()
        }
        // Runs after recreation too, but it only shows the request while the permission is still
        // missing.
        requestPermission()
    }

    private fun requestPermission() {
        if (!EasyPermissions.hasPermissions(this, *Perms)) {
            val txt = getString(StringResources.permissions_hint1)
            // The request code 3 identifies this request. The rationale text is shown when
            // EasyPermissions decides a rationale is needed.
            EasyPermissions.requestPermissions(this, txt, 3, *DoorbellActivity.getPerms())
        }
    }

    /**
     * OK finishes this activity and so ends the whole pairing flow. The negative callback is
     * empty, so choosing No keeps the user on the current step.
     */
    fun actionForCancel() {
        DialogUtils.createDialog(
            context = this,
            title = getString(StringResources.doorbell_pair_title),
            message = getString(StringResources.doorbell_pair_message),
            positiveText = getString(StringResources.dialog_action_ok),
            negativeText = getString(StringResources.dialog_action_no),
            positiveCallback = {
                finish()
            },
            negativeCallback = {},
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grantResults, as when the request is interrupted, leaves isAllowed true, so
        // nothing follows.
        var isAllowed = true
        for (item in grantResults) {
            if (item == PackageManager.PERMISSION_DENIED) {
                isAllowed = false
                break
            }
        }

        if (!isAllowed) {
            // A permanent denial sends the user to app settings through AppSettingsDialog. Any
            // other denial asks again, and this repeats on each denial until the permission is
            // granted or permanently denied.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, listOf(*DoorbellActivity.getPerms()))) {
                AppSettingsDialog.Builder(this)
                    .setRationale("Need location permission to pair device")
                    .build()
                    .show()
            } else {
                requestPermission()
            }
        }
    }

}
