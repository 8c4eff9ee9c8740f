/*
 * Hosts the doorbell onboarding flow. On create it sets the base layout and puts the first step
 * fragment into the content frame. It also observes DeviceBoundStore.deviceBoundInfo, and when an
 * entry's token matches the view model's token, it copies the serial, did, dsk and init_string
 * into the view model that the step fragments share. actionForCancel asks for confirmation before
 * finishing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001new

import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.LayoutRes
import res.StringRes

class W0001DoorbellActivity : BaseActivity() {

    override fun initDataObserve() {
        super.initDataObserve()
        DeviceBoundStore.deviceBoundInfo.n(null)
        DeviceBoundStore.deviceBoundInfo.h(this) {
            if (it != null) {
                // Entries with another token are ignored, and the == true comparison makes a
                // nullable result count as no match.
                if (mViewModel.matchesDeviceToken(it.token) == true) {
                    actionSuccess()
                    // A missing sn or dsk is stored as an empty string, while did and init_string
                    // are passed on as they are.
                    mViewModel.setDeviceId(it.sn ?: "")
                    mViewModel.setDid(it.did)
                    mViewModel.setDsk(it.dsk?:"")
                    mViewModel.setServer(it.init_string)
                }
            }
        }
    }

    /**
     * The viewModels delegate is lazy, so initDataObserve can use it even though it is declared
     * further down.
     */
    private val mViewModel: W0001DoorbellViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_base, true)
        initContent()
    }

    private fun initContent() {
        // Reuses a fragment already registered under the class's simple name and creates a new one
        // only when none is found.
        val fragment =
            supportFragmentManager.findFragmentByTag(W0001Doorbell1Fragment::class.java.simpleName) as W0001Doorbell1Fragment?
                ?: W0001Doorbell1Fragment.Companion.newInstance()
        FragmentNavigator.navigate(supportFragmentManager, fragment, IdRes.contentFrame, false)
    }

    private fun actionSuccess() {

    }

    /**
     * Only the positive button finishes the activity, and the negative button leaves the flow
     * where it is.
     */
    fun actionForCancel() {
        DialogHelper.showDialog(
            context = this@W0001DoorbellActivity,
            title = getString(StringRes.doorbell_pair_title),
            message = getString(StringRes.doorbell_pair_message),
            positiveButtonText = getString(StringRes.dialog_action_ok),
            negativeButtonText = getString(StringRes.dialog_action_no),
            positiveButtonClick = {
                finish()
            },
            negativeButtonClick = {
            },
        )
    }

    companion object {
        const val TAG = "CameraPairActivity"
    }
}
