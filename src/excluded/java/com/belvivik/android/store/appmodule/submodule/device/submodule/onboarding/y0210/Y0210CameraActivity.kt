/*
 * Hosts the camera pairing flow in one content frame and starts it with the first step fragment.
 * It listens for device-bound results from DeviceBoundStore. When a result's token is accepted by
 * the view model, it shows step 4 once. It also copies the device's serial, did, dsk and init
 * string into the view model, which the step fragments share. actionForCancel asks the user to
 * confirm before closing the activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.R

class Y0210CameraActivity : BaseActivity() {
    companion object {
        const val TAG = "CameraPairActivity"

        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, Y0210CameraActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    private val mViewModel: Y0210CameraViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        initContent()
    }

    private fun initContent() {
        // After recreation the fragment manager may already hold the first step under its
        // class-name tag, so that instance is reused instead of adding a second one.
        var fragment = supportFragmentManager.findFragmentByTag(Y0210Camera0Fragment::class.java.simpleName)
        // A fragment of another type under that tag would make this cast throw.
        fragment = if (fragment == null) Y0210Camera0Fragment.create() else fragment as Y0210Camera0Fragment
        FragmentNavigator.showFragment(supportFragmentManager, fragment, R.id.contentFrame, false)
    }

    override fun initDataObserve() {
        super.initDataObserve()

        val binderStore = DeviceBoundStore
        binderStore.deviceBoundInfo().n(null)
        binderStore.deviceBoundInfo().h(this) {result ->
            // 设备令牌一致时视为绑定成功
            if (result == null) return@h
            // Results whose token the view model rejects change nothing: no navigation and no
            // stored fields.
            if (mViewModel.isSameDeviceToken(result.token)) {
                actionSuccess()

                // A null serial or dsk is stored as an empty string; did and init_string are
                // copied as they come.
                mViewModel.deviceId = result.sn ?: ""
                mViewModel.did = result.did
                mViewModel.dsk = result.dsk ?: ""
                mViewModel.server = result.init_string
            }
        }
    }

    private fun actionSuccess() {
        // pair成功, 去下一页
        var fragment = supportFragmentManager.findFragmentByTag(Y0210Camera4Fragment::class.java.simpleName)
        // Repeated successful results find step 4 already present and return, so it is pushed only
        // once.
        if (fragment != null) return
        fragment = Y0210Camera4Fragment.create()
        FragmentNavigator.showFragment(supportFragmentManager, fragment, R.id.contentFrame)
    }

    /**
     * Confirming finishes the whole pairing activity; declining leaves the current step on screen.
     */
    fun actionForCancel() {
        DialogHelper.showConfirmDialog(
            this,
            getString(R.string.doorbell_pair_title),
            getString(R.string.doorbell_pair_message),
            null,
            getString(R.string.dialog_action_ok),
            getString(R.string.dialog_action_no),
            {
                finish()
            },
            {
                // do nothing
            }
        )
    }
}
