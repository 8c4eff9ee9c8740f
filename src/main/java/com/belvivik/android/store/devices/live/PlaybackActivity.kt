/*
 * Hosts a PlaybackFragment for a single device beneath a title bar that shows the device name and
 * has a back button. Callers open it through start, which packs the device id, the type name, the
 * display name, the connect params and an optional timestamp into intent extras. onCreate reads
 * the same keys back and passes them to PlaybackFragment.newInstance, which FragmentNavigator
 * places into ViewIds.contentFrame.
 */
package com.belvivik.android.store.devices.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.blankj.utilcode.util.BarUtils
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.live.playback.PlaybackFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.setLightStatusBar
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.LiveViewActivityBinding

class PlaybackActivity : BaseActivity() {
    private var binding: LiveViewActivityBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while this activity's window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = LiveViewActivityBinding.inflate(layoutInflater).also {
            setContentView(it.root, true)
            setLightStatusBar(this, true)
            it.navigationBarTvTitle.text = intent.getStringExtra(EXTRA_DEVICE_NAME)
            // The placeholder takes the current status bar height, so it fills exactly the bar's
            // vertical space.
            it.statusBarPlaceholder.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = BarUtils.getStatusBarHeight()
            }
            it.navigationBarBtnLeft.setOnClickListener { finish() }
        }

        // The device id, type and connect params must all be in the intent, or the `!!`
        // reads throw. A missing name reads as empty. A missing or null timestamp reads as 0.
        FragmentNavigator.replaceFragment(
            supportFragmentManager, PlaybackFragment.newInstance(
                intent.getStringExtra(EXTRA_DEVICE_ID)!!,
                intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty(),
                com.belvivik.android.store.model.DeviceType.valueOf(intent.getStringExtra(EXTRA_DEVICE_TYPE)!!),
                intent.getParcelableExtra(EXTRA_CONNECT_PARAMS)!!,
                intent.getLongExtra(EXTRA_VIDEO_TIMESTAMP, 0)
            ), ViewIds.contentFrame, false
        )
    }

    /**
     * These keys are the contract between start and onCreate, so a key renamed on one side only
     * makes the `!!` reads in onCreate throw.
     */
    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_TYPE = "type"
        const val EXTRA_CONNECT_PARAMS = "EXTRA_CONNECT_PARAMS"
        const val EXTRA_VIDEO_TIMESTAMP = "videoTimestamp"

        fun start(
            context: Context?,
            deviceId: String,
            deviceName: String?,
            deviceType: DeviceType,
            connectParams: P2PConnectParams,
            videoTimestamp: Long? = null
        ) {

            val intent = Intent(context, PlaybackActivity::class.java)
                .putExtra(EXTRA_DEVICE_ID, deviceId)
                .putExtra(EXTRA_DEVICE_TYPE, deviceType.name)
                .putExtra(EXTRA_DEVICE_NAME, deviceName)
                .putExtra(EXTRA_CONNECT_PARAMS, connectParams)
                .putExtra(EXTRA_VIDEO_TIMESTAMP, videoTimestamp)

            // With a null context nothing is started and no error is raised.
            context?.startActivity(intent)
        }
    }
}
