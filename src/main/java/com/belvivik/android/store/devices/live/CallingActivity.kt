/*
 * Shows an incoming device call as a full-screen activity that can wake the screen and appear over
 * the lock screen. It reads the device and connection details from the extras that LiveActivity
 * defines, initializes the LiveViewModel in CALL mode and hosts a LiveFragment. Both the launching
 * intent and a later one carrying the accept action push ANSWER into the view model. Destroying
 * the activity always hands the decline action to CallForegroundService.
 */
package com.belvivik.android.store.devices.live

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.AppUtils
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.LiveType
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.setLightStatusBar
import com.belvivik.p2p.P2PConnectParams

class CallingActivity : BaseActivity() {

    companion object {
        private const val TAG = "CallingActivity"
    }

    /**
     * These lazy extras use !!, so a missing extra throws on first access, and valueOf throws for
     * a name that matches no DeviceType. All four are first read in onCreate, when they are passed
     * to the view model.
     */
    private val deviceType: DeviceType by lazy {
        DeviceType.valueOf(
            intent.getStringExtra(LiveActivity.EXTRA_DEVICE_TYPE)!!
        )
    }
    private val deviceId: String by lazy {
        intent?.getStringExtra(LiveActivity.EXTRA_DEVICE_ID)!!
    }
    private val connectParams: P2PConnectParams by lazy {
        intent?.getParcelableExtra<P2PConnectParams>(LiveActivity.EXTRA_CONNECT_PARAMS)!!
    }
    private val deviceName: String by lazy {
        intent?.getStringExtra(LiveActivity.EXTRA_DEVICE_NAME)!!
    }
    private val viewModel: LiveViewModel by viewModels()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // From API 27 the activity methods replace the deprecated window flags for showing over
        // and dismissing the keyguard, and older versions get the equivalent flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        viewModel.initialize(LiveType.CALL, deviceId, deviceName, deviceType, connectParams)

        setContentView(LayoutResources.activity_call, true)
        setLightStatusBar(this, false)

        // Reusing a fragment already registered under this tag avoids a second LiveFragment after
        // the activity is recreated.
        val fragment = supportFragmentManager.findFragmentByTag(LiveFragment::class.java.simpleName) ?: LiveFragment()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)

        if (intent.action == "action.accept.call") {
            viewModel.alarmLiveData.value = LiveFragment.CallingAction.ANSWER
        }

        LogUtils.v(TAG, "onCreate: Call($deviceId, $deviceType, ${AppUtils.isAppForeground()})")
    }

    override fun onDestroy() {
        super.onDestroy()
        CallForegroundService.start(this, "action.decline_call")
        LogUtils.v(TAG, "onDestroy")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtils.v(TAG, "onNewIntent: ${intent.action}")
        if (intent.action == "action.accept.call") {
            viewModel.alarmLiveData.value = LiveFragment.CallingAction.ANSWER
        }
    }
}
