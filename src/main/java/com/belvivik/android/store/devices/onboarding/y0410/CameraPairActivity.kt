/*
 * Hosts the camera pairing flow in one content frame and starts it at step 0 on a first creation.
 * It clears the shared bound-device value and then observes it. When an emitted device's token
 * matches the view model, it moves to step 4 once and copies the device identifiers into the view
 * model. actionForCancel asks for confirmation before closing.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder

class CameraPairActivity : BaseActivity() {
    private val mViewModel: CameraPairViewModel by viewModels()

    private fun actionSuccess() {
        // Skips the replace when a fragment tagged with CameraPair4Fragment's simple class name is
        // already present, so repeated matching emissions do not push the step again.
        if (supportFragmentManager.findFragmentByTag(CameraPair4Fragment::class.java.simpleName) == null) {
            val fragment = CameraPair4Fragment.create()
            FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame)
        }
    }

    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val fragment = CameraPair0Fragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    ///////////////////////
    /// Activity callback
    //////////////////////

    fun actionForCancel() {
        // OK finishes the activity; the No callback is empty.
        DialogUtils.createDialog(
            this,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            null,
            getString(StringResources.dialog_action_ok),
            getString(StringResources.dialog_action_no),
            { _: MaterialDialog -> finish() },
            { _: MaterialDialog -> }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)

        if (savedInstanceState == null) {
            initContent()
        }
    }

    override fun initDataObserve() {
        super.initDataObserve()
        // The holder is shared, so a value left from an earlier pairing would be delivered as soon
        // as observation starts. Clearing it first means the initial emission is null, and the
        // check below drops it.
        StoreViewModelHolder.getBoundDeviceInfo().value = null
        StoreViewModelHolder.getBoundDeviceInfo().observe(this) {
            if (it == null) {
                return@observe
            }

            // Emissions whose token does not match the view model are ignored.
            if (mViewModel.matchesDeviceToken(it.token)) {
                actionSuccess()
                // These fields are set after actionSuccess has requested the step 4 replacement.
                mViewModel.deviceId = it.sn
                mViewModel.did = it.did
                mViewModel.dsk = it.dsk
                mViewModel.server = it.init_string
            }
        }
    }

    companion object {
        const val TAG = "CameraPairActivity"

        fun start(context: Context?) {
            // With a null context nothing is started.
            context?.startActivity(Intent(context, CameraPairActivity::class.java))
        }
    }
}
