/*
 * Hosts the live view for one device and chooses which live fragment to show. Callers go through
 * start, which packs the device id, type, name, connection parameters and FC notice fields into
 * extras. onCreate reads them to initialize the LiveViewModel in LIVE mode and inflate the layout,
 * and initView and loadData use the same extras for the title, the optional FC dialog and the
 * fragment choice. When an existing instance receives a new intent, it tags that intent with
 * NEW_CALL and replaces itself with a fresh activity on the next resume.
 */
package com.belvivik.android.store.devices.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.ui.binding.LiveViewActivityBinding
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.LiveType
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.setLightStatusBar
import com.belvivik.p2p.P2PConnectParams

class LiveActivity : BaseActivity() {

    companion object {
        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_CONNECT_PARAMS = "EXTRA_CONNECT_PARAMS"

        const val EXTRA_FC_NOTICE = "isFcNotice"
        const val EXTRA_FC_ROLE = "fcRole"

        fun start(context: Context?, deviceId: String, deviceName: String?, deviceType: DeviceType, connectParams: P2PConnectParams, isFcNotice: Boolean = false, fcRole: Int = 1) {
            context?.startActivity(
                Intent(context, LiveActivity::class.java)
                    .putExtra(EXTRA_DEVICE_ID, deviceId)
                    .putExtra(EXTRA_DEVICE_TYPE, deviceType.name)
                    .putExtra(EXTRA_DEVICE_NAME, deviceName)
                    .putExtra(EXTRA_CONNECT_PARAMS, connectParams)
                    .putExtra(EXTRA_FC_NOTICE, isFcNotice)
                    .putExtra(EXTRA_FC_ROLE, fcRole)
            )
        }

        /**
         * Marker extra, set only by onNewIntent and removed in onResume before the restart.
         */
        const val NEW_CALL = "new_call"
    }

    private var binding: LiveViewActivityBinding? = null
    private val viewModel: LiveViewModel by viewModels()

    private fun createMainActivity() {
        // A count below 2 means this activity is alone in the app's activity list, so MainActivity
        // is started before finishing and the user does not simply leave the app.
        if (com.blankj.utilcode.util.ActivityUtils.getActivityList().size < 2) {
            MainActivity.start(this)
        }
    }

    override fun initView() {
        binding?.navigationBarTvTitle?.text = intent.getStringExtra(EXTRA_DEVICE_NAME)
        binding?.statusBarPlaceholder?.let {
            // Sizes the placeholder to the system status bar height so the content starts below
            // the bar.
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.height = com.blankj.utilcode.util.BarUtils.getStatusBarHeight()
            it.layoutParams = params
        }

        val isFcNotice = intent.getBooleanExtra(EXTRA_FC_NOTICE, false)
        val fcRole = intent.getIntExtra(EXTRA_FC_ROLE, 1)
        // The dialog appears only when the notice flag is true and the role is 1, and 1 is also
        // the default when the extra is absent.
        if (isFcNotice && fcRole == 1) {
            showFcDialog()
        }
    }

    private fun showFcDialog() {
        val title = getString(StringResources.dismount_alert_setting_title)
        val content = String.format(getString(StringResources.dialog_fc_tips), viewModel.deviceName)
        DialogUtils.createDialog(this, title, content, positiveText = getString(StringResources.dialog_action_yes), negativeText = getString(StringResources.dialog_action_no), onPositive = {
            viewModel.closeDismountAlert()
        })
    }

    override fun loadData() {
        val deviceType = intent.getStringExtra(EXTRA_DEVICE_TYPE) ?: return
        // Types that report control support get Y0510LiveFragment and all others get the plain
        // LiveFragment. With no type extra, no fragment is added.
        val fragment: Fragment = if (DeviceType.valueOf(deviceType).isControlSupported()) Y0510LiveFragment() else LiveFragment()
        FragmentNavigator.replaceFragment(supportFragmentManager, fragment, ViewIds.contentFrame, false)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val liveViewModel = viewModel
        val liveType = LiveType.LIVE
        // A missing id, type or connection extra returns before the layout is inflated, which
        // leaves binding null, so the safe calls in initView and initListener do nothing. An
        // unknown type name makes valueOf throw instead.
        val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: return
        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        val deviceType = intent.getStringExtra(EXTRA_DEVICE_TYPE)?.let { DeviceType.valueOf(it) } ?: return
        val connectParams = intent.getParcelableExtra<P2PConnectParams>(EXTRA_CONNECT_PARAMS)
            ?: return

        liveViewModel.initialize(liveType, deviceId, deviceName, deviceType, connectParams)

        binding = LiveViewActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
        setLightStatusBar(this, false)

        // Opening the device that is calling answers its call (callingDeviceId holds the calling sn).
        if (DeviceManager.callingDeviceId == viewModel.deviceId) {
            CallForegroundService.start(this, "action.accept.call")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The latest intent is kept via setIntent so that onResume, which runs after onNewIntent,
        // can detect the marker and copy its extras.
        intent.putExtra(NEW_CALL, true)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // 再次拉起直播页面
        if (intent.hasExtra(NEW_CALL)) {
            // The marker is removed before the extras are copied, so the restarted activity does
            // not restart itself again.
            intent.removeExtra(NEW_CALL)
            finish()
            val newIntent = Intent(this, LiveActivity::class.java).also {
                it.putExtras(intent)
            }
            startActivity(newIntent)
        }
    }

    override fun initListener() {
        binding?.navigationBarBtnLeft?.setOnClickListener {
            createMainActivity()
            finish()
        }
    }
}
