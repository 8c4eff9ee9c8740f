/*
 * Hosts a device's live view as tabs in a swipe-locked pager, with a playback tab added where the
 * device type supports it. start() records the current device in DeviceRepository and packs the
 * device details into extras. onCreate hands them to LiveViewModel, and the initView, initListener
 * and loadData hooks build the pager, wire back navigation and fill the pages. A new intent
 * reaching a running instance is marked in onNewIntent. In onResume it is replaced by a fresh
 * instance with the same extras, and the device id is not cleared during that hand-over.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayoutMediator
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback.PlaybackFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0510.Y0510LiveFragment
import com.belvivik.android.store.appmodule.ui.activity.MainActivity
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.service.CallForegroundService
import databinding.LiveActivityBinding
import helper.ActivityHelper
import helper.DialogHelper
import pager.LivePagerAdapter
import repository.DeviceRepository
import res.R

class LiveActivity : BaseActivity() {
    /**
     * Null until onCreate inflates it; the !! uses assume onCreate got past its early returns.
     */
    private var binding: LiveActivityBinding? = null

    private val viewModel by viewModels<LiveViewModel>()
    private var adapter: LivePagerAdapter? = null

    /**
     * Pager index applied after the pages are set: LIVE_VIEW (0) or PLAYBACK (1).
     */
    private var selectTab: Int = 0

    // Set when this instance finishes to hand over to a fresh instance for a new intent.
    private var restarting = false

    companion object {
        fun start(
            context: Context?,
            type: LiveType = LiveType.LIVE,
            deviceId: String,
            deviceName: String?,
            deviceType: DeviceType,
            did: String,
            server: String,
            baseVersion: Int,
            newTask: Boolean = false,
            isFcNotice: Boolean = false,
            selectTab: Int = 0,
            videoTimestamp: Long?=null,
            fcRole: Int = 1
        ) {
            // Set before the activity exists, so the repository already names this device when the
            // new instance starts.
            DeviceRepository.setCurrentDeviceId(deviceId)

            val intent =
                Intent(context, LiveActivity::class.java)
                    .putExtra(EXTRA_TYPE, type.name)
                    .putExtra(EXTRA_DEVICE_ID, deviceId)
                    .putExtra(EXTRA_DEVICE_TYPE, deviceType.name)
                    .putExtra(EXTRA_DEVICE_NAME, deviceName)
                    .putExtra(EXTRA_DID, did)
                    .putExtra(EXTRA_SERVER, server)
                    .putExtra(EXTRA_BASE_VERSION, baseVersion)
                    .putExtra(EXTRA_SELECT_TAB, selectTab)
                    .putExtra(EXTRA_VIDEO_TIMESTAMP, videoTimestamp)
                    .putExtra(EXTRA_FC_NOTICE, isFcNotice)
                    .putExtra(EXTRA_FC_ROLE, fcRole)
            // Needed when context is not an Activity, such as a service or application context.
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }

        const val EXTRA_TYPE = "type"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DID = "did"
        const val EXTRA_SERVER = "server"
        const val EXTRA_BASE_VERSION = "base_version"
        const val EXTRA_IS_ACCEPTED = "is_accepted"
        const val NEW_CALL = "new_call"
        const val EXTRA_SELECT_TAB = "selectTab"
        const val EXTRA_VIDEO_TIMESTAMP = "videoTimestamp"
        const val EXTRA_FC_ROLE = "fcRole"
        const val EXTRA_FC_NOTICE = "isFcNotice"


        /**
         * These match the order in which loadData adds pages: live always first, playback second
         * when supported.
         */
        const val LIVE_VIEW = 0
        const val PLAYBACK = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A missing type, id, device type, did or server makes onCreate return here, before the
        // layout is inflated. A name unknown to LiveType or DeviceType makes valueOf throw.
        // baseVersion falls back to 2, and a null videoTimestamp from start() reads back as 0.
        viewModel.setup(
            type = intent.getStringExtra(EXTRA_TYPE)?.let { LiveType.valueOf(it) } ?: return,
            deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: return,
            deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME),
            deviceType =
            intent.getStringExtra(EXTRA_DEVICE_TYPE)?.let { DeviceType.valueOf(it) } ?: return,
            did = intent.getStringExtra(EXTRA_DID) ?: return,
            server = intent.getStringExtra(EXTRA_SERVER) ?: return,
            baseVersion = intent.getIntExtra(EXTRA_BASE_VERSION, 2),
            videoTimestamp = intent.getLongExtra(EXTRA_VIDEO_TIMESTAMP,0)
        )
        binding = LiveActivityBinding.inflate(layoutInflater)

        selectTab = intent.getIntExtra(EXTRA_SELECT_TAB, 0)

        setContentView(binding!!.root, true)
        ActivityHelper.setLightStatusBar(this,false)
        // Sent on every creation, including the fresh instance made by the restart in onResume.
        stopCall()
    }

    override fun initView() {
        super.initView()
        binding?.deviceNameText?.text = intent.getStringExtra(EXTRA_DEVICE_NAME)
        binding?.titleBar?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.height = BarUtils.getStatusBarHeight()
            it.layoutParams = params
        }

        adapter = LivePagerAdapter(supportFragmentManager, lifecycle)
        binding!!.liveViewViewpager2.let {
            it.adapter = adapter
            // 只缓存左右各1页实例
            it.offscreenPageLimit = 1

            // Pages change only through the tab layout or navigateTo.
            it.isUserInputEnabled = false
        }

        val tabLayout = binding!!.tabLayout
        TabLayoutMediator(tabLayout, binding!!.liveViewViewpager2) { tab, position ->
            tab.text = adapter!!.pages[position].second
        }.attach()

        val type = intent.getStringExtra(EXTRA_DEVICE_TYPE)?:return
        // Tabs are shown only when isPlaybackSupported() is true, the same test loadData uses to
        // add the playback page.
        if (DeviceType.valueOf(type).isPlaybackSupported()) {
            binding?.tabLayout?.visibility =  View.VISIBLE
        }

        val isFcNotice = intent.getBooleanExtra(EXTRA_FC_NOTICE, false)
        val fcRole = intent.getIntExtra(EXTRA_FC_ROLE, 1)
        // Role 1 is also the default when EXTRA_FC_ROLE is absent.
        if (isFcNotice && fcRole == 1){
            showFcDialog()
        }
    }

    private fun showFcDialog(){
        DialogHelper.showDialog(
            this,
            getString(R.string.dismount_alert_setting_title),
            String.format(getString(R.string.dialog_fc_tips), viewModel.deviceName),
            null,
            getString(R.string.dialog_action_yes), getString(R.string.dialog_action_no),{
                viewModel.dismountFc()
            })
    }


    override fun initListener() {
        super.initListener()
        binding?.backView?.setOnClickListener {
            createMainActivity()
            finish()
        }
    }

    fun createMainActivity() {
        // When this is the only activity in the list, for example after start() with newTask,
        // MainActivity is opened first so that finishing still leaves a screen.
        if (ActivityUtils.getActivityList().size < 2)
            MainActivity.launch(this)
    }

    override fun loadData() {
        super.loadData()

        val pages = mutableListOf<Pair<Fragment, String>>()
        val type = intent.getStringExtra(EXTRA_DEVICE_TYPE)?:return
        // Y0510 gets its own live fragment; every other type uses LiveFragment.
        if (DeviceType.valueOf(type) == DeviceType.Y0510){
            pages.add(
                Y0510LiveFragment() to getString(R.string.liveview_title)
            )
        }else{
            pages.add(
                LiveFragment() to getString(R.string.liveview_title)
            )
        }

        if (DeviceType.valueOf(type).isPlaybackSupported()) {
            // The device details come from the view model that onCreate filled in, and the
            // fragment also receives the tab layout itself.
            pages.add(
                PlaybackFragment.newInstance(
                    viewModel.deviceId,
                    viewModel.deviceName,
                    viewModel.deviceType,
                    viewModel.did,
                    viewModel.server,
                    viewModel.p2pVersion,
                    viewModel.videoTimestamp,
                    binding?.tabLayout!!
                ) to getString(R.string.playback_title)
            )
        }

        // adapter is created in initView; if it is still null, these pages are not applied.
        adapter?.pages = pages

        // Posting defers the index until the pager has taken the new pages, so selectTab 1 is not
        // applied to a pager that is still empty.
        binding!!.liveViewViewpager2.post {
            binding!!.liveViewViewpager2.currentItem = selectTab
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait restores the tabs only when playback is supported, matching initView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding?.tabLayout?.visibility =  View.GONE
            binding?.controlBar?.visibility = View.GONE
        }else{
            if (viewModel.deviceType.isPlaybackSupported())
                binding?.tabLayout?.visibility =  View.VISIBLE
            binding?.controlBar?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // restarting is true only for the instance finished in onResume; skipping the reset keeps
        // the id the replacement instance needs.
        if (!restarting) DeviceRepository.setCurrentDeviceId(null)
    }

    // activity置前，通知该activity刷新视频响应
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The marker is acted on in onResume, which runs after onNewIntent when the activity
        // returns to the front.
        intent.putExtra(NEW_CALL, true)

        this.intent = intent
    }

    override fun onResume() {
        super.onResume()

        val intent = this.intent

        if (intent.hasExtra(NEW_CALL)) {
            // Removing it first means the copied extras lack the marker, so the replacement does
            // not restart again.
            intent.removeExtra(NEW_CALL)

            restarting = true
            finish()
            // The new instance reads the copied extras in onCreate without calling start(), so
            // DeviceRepository keeps the id set by the latest start().
            startActivity(
                Intent(this, LiveActivity::class.java).apply {
                    putExtras(intent)
                }
            )
        }
    }

    private fun stopCall() {
        CallForegroundService.sendAction(this, "action.cancel_call")
    }

    fun getCurrentPage(): Int? {
        return binding?.liveViewViewpager2?.currentItem
    }

    fun  navigateTo(page : Int){
        // ViewPager2 clamps an index past the last page, so PLAYBACK on a device without playback
        // stays on LIVE_VIEW.
        binding?.liveViewViewpager2?.currentItem = page
    }
}
