/*
 * Hosts the chime onboarding flow and owns the view model that its fragments share. A fresh launch
 * shows the first step, and after a restore the fragments the system brings back are kept. It
 * observes bound-device info, and when a non-null report's token matches the view model, it
 * advances to a third step chosen by device type. It then copies that report's serial, did, dsk
 * and init string into the view model.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.other.util.DeviceBoundStore
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class B0110ChimeActivity : BaseActivity() {

    private val mViewModel: B0110ChimeViewModel by viewModels()

    companion object {
        const val TAG = "CameraPairActivity"
        fun launch(context: Context?) {
            context?.startActivity(Intent(context, B0110ChimeActivity::class.java))
        }
    }

    private fun actionSuccess() {
        // Y0110 devices go to the chime step, and any other or unknown type goes to the base
        // station step.
        if (mViewModel.device?.type === DeviceType.Y0110) {
            // The tag check keeps repeated matching reports from replacing the step again.
            if (supportFragmentManager.findFragmentByTag(B0110Chime3Fragment::class.java.simpleName) == null) {
                FragmentNavigator.replaceFragment(supportFragmentManager, B0110Chime3Fragment
                        .create(), IdRes.contentFrame)
            }
        }else{
            if (supportFragmentManager.findFragmentByTag(B0110BindBasestation3Fragment::class.java.simpleName) == null) {
                FragmentNavigator.replaceFragment(supportFragmentManager, B0110BindBasestation3Fragment
                        .newInstance(), IdRes.contentFrame)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        // On recreation the fragment manager restores the existing fragments, so the first step is
        // added only once.
        if (savedInstanceState == null) {
            initContent()
        }
    }

    private fun initContent() {
        // Reuses a tagged first-step fragment if one exists, otherwise creates a new one.
        val fragment = supportFragmentManager.findFragmentByTag(B0110Chime0Fragment::class.java.simpleName)
                as B0110Chime0Fragment? ?: B0110Chime0Fragment.newInstance()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment,
                IdRes.contentFrame, false)
    }

    fun actionForCancel() {
        // Confirm finishes the activity and abandons pairing, while the negative button only
        // dismisses the dialog.
        DialogHelper.showDialog(this, getString(StringRes.doorbell_pair_title), getString(StringRes
                .doorbell_pair_message), null, getString(StringRes.dialog_action_ok), getString(StringRes
                .dialog_action_no), { finish() }, { })
    }

    override fun initDataObserve() {
        super.initDataObserve()
        DeviceBoundStore.Instance.boundInfo().n(null)
        DeviceBoundStore.Instance.boundInfo().h(this) {
            // Reports without a matching token are ignored, so only this pairing session's device
            // advances the flow.
            if (it != null && mViewModel.matchesDeviceToken(it.token)) {
                actionSuccess()
                // A missing serial or dsk becomes an empty string, while the init string is copied
                // as-is.
                mViewModel.deviceId = it.sn ?: ""
                mViewModel.did = it.did
                mViewModel.dsk = it.dsk ?: ""
                mViewModel.server = it.init_string
            }
        }
    }

}
