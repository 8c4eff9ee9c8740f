/*
 * Hosts the camera pairing flow in one content frame, starting at CameraPair0Fragment, and owns
 * the CameraPairViewModel that its fragments share. It observes DeviceBoundStore's bound info.
 * When a value arrives whose token the view model accepts, it shows CameraPair4Fragment and copies
 * the device identifiers into the view model. Cancelling asks for confirmation before the activity
 * finishes.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class CameraPairActivity : BaseActivity() {
    companion object {
        const val TAG = "CameraPairActivity"

        fun start(context: Context?) {
            // A null context makes this a no-op instead of a crash.
            if (context == null) return
            context.startActivity(Intent(context, CameraPairActivity::class.java))
        }
    }

    private val mViewModel: CameraPairViewModel by viewModels()


    private fun initContent() {
        // Reuses an existing fragment found under its class simple name, for example after
        // recreation, instead of stacking a new one.
        val fragment = supportFragmentManager.findFragmentByTag(CameraPair0Fragment::class.java.simpleName) as CameraPair0Fragment?
            ?: CameraPair0Fragment.create()
        FragmentNavigator.showFragment(
            supportFragmentManager, fragment, IdRes.contentFrame,
            false
        )
    }

    private fun actionSuccess() {
        // The tag check keeps repeated matching emissions from adding more than one
        // CameraPair4Fragment.
        if (supportFragmentManager.findFragmentByTag(CameraPair4Fragment::class.java.simpleName) == null) {
            FragmentNavigator.showFragment(
                supportFragmentManager, CameraPair4Fragment.create(), IdRes.contentFrame
            )
        }
    }

    override fun initDataObserve() {
        super.initDataObserve()
        DeviceBoundStore.boundInfo().n(null)
        DeviceBoundStore.boundInfo().observe(this) {
            // Null emissions are ignored, and so are emissions whose token does not match.
            if (it == null) return@observe
            if (mViewModel.matchesToken(it.token)) {
                actionSuccess()
                // A null sn or dsk is stored as an empty string, while did and init_string are
                // copied unchanged.
                mViewModel.deviceId = it.sn ?: ""
                mViewModel.did = it.did
                mViewModel.dsk = it.dsk ?: ""
                mViewModel.server = it.init_string
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        // Runs after setContentView so the content frame exists when the first fragment is
        // attached.
        initContent()
    }

    fun actionForCancel() {
        // OK finishes the activity, and No only dismisses the dialog, which leaves the flow where
        // it was.
        DialogHelper.showConfirmDialog(
            this,
            getString(StringRes.doorbell_pair_title),
            getString(StringRes.doorbell_pair_message),
            positiveText = getString(StringRes.dialog_action_ok),
            negativeText = getString(StringRes.dialog_action_no),
            onPositive = { finish() },
            onNegative = {}
        )
    }
}
