/*
 * Hosts the chime pairing steps in one content frame and owns the activity-scoped
 * B0110ChimeViewModel that the step fragments share. A first start shows B0110Chime0Fragment, and
 * later progress is driven by the shared bound-device LiveData in StoreViewModelHolder. When a
 * bound-device value arrives whose token the view model accepts, the activity picks the next step
 * by device type and stores the device's identifiers in the view model. Cancel asks for
 * confirmation before finishing.
 */
package com.belvivik.android.store.devices.onboarding.b0110

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder

class B0110ChimeActivity : BaseActivity() {
    companion object {
        const val TAG = "CameraPairActivity"

        fun start(context: Context?) {
            context?.startActivity(Intent(context, B0110ChimeActivity::class.java))
        }
    }

    private val mViewModel by viewModels<B0110ChimeViewModel>()

    private fun actionSuccess() {
        // With no device set, the null-safe type check is false, so the base-station step is
        // chosen.
        val deviceType = mViewModel.device

        if (deviceType?.type == DeviceType.Y0110) {
            // Replaces only when no fragment tagged with that class's simple name is present, so
            // repeated matching values do not swap in the same step again.
            if (supportFragmentManager.findFragmentByTag(B0110Chime3Fragment::class.java.simpleName) == null) {
                FragmentNavigator.replaceFragment(
                    supportFragmentManager,
                    B0110Chime3Fragment.newInstance(),
                    ViewIds.contentFrame
                )
            }
        } else {
            if (supportFragmentManager.findFragmentByTag(B0110BindBasestation3Fragment::class.java.simpleName) == null) {
                FragmentNavigator.replaceFragment(
                    supportFragmentManager,
                    B0110BindBasestation3Fragment.newInstance(),
                    ViewIds.contentFrame
                )
            }
        }
    }

    private fun initContent() {
        // Runs on a first start only: after recreation the fragment manager restores the step shown.
        val instance = B0110Chime0Fragment.newInstance()

        FragmentNavigator.replaceFragment(
            supportFragmentManager,
            instance,
            ViewIds.contentFrame,
            false
        )
    }

    fun actionForCancel() {
        // Only the positive button finishes the activity; the negative handler does nothing.
        DialogUtils.createDialog(
            this,
            getString(StringResources.doorbell_pair_title),
            getString(StringResources.doorbell_pair_message),
            positiveText = getString(StringResources.dialog_action_ok),
            negativeText = getString(StringResources.dialog_action_no),
            onPositive = {
                finish()
            },
            onNegative = {
            }
        )
    }

    override fun initDataObserve() {
        super.initDataObserve()
        // Clears any value left by an earlier pairing before observing; LiveData hands its current
        // value to a new observer, so a stale device would otherwise trigger success at once.
        StoreViewModelHolder.getBoundDeviceInfo().value = null

        StoreViewModelHolder.getBoundDeviceInfo().observe(this) {
            if (it == null) return@observe
            // Values with a different token are ignored; navigation is requested before sn, did,
            // dsk and init_string are copied into the view model.
            if (mViewModel.isSameDeviceToken(it.token)) {
                actionSuccess()
                mViewModel.deviceId = it.sn
                mViewModel.did = it.did
                mViewModel.dsk = it.dsk
                mViewModel.server = it.init_string
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        if (savedInstanceState == null) {
            initContent()
        }
    }
}
