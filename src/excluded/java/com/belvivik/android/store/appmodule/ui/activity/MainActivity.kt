/*
 * Hosts the main bottom-navigation screen: it swaps five lazily created tab fragments in and out,
 * asks for runtime permissions, shows startup dialogs, and routes notification extras to the live
 * view or the event player. Opening work happens in loadData, which picks the devices tab,
 * requests permissions, checks for an app update, starts the MQTT client and handles any launch
 * extras. Tab changes go from navigateTo, which sets the selected menu item, to the listener set
 * in initListener, and then to setTabSelection, which runs one fragment transaction. MQTT events
 * and EventBus events are passed on to DeviceBoundStore or the events view model, then shown on
 * the main thread.
 */
package com.belvivik.android.store.appmodule.ui.activity

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.b0_2
import com.google.gson.JsonParser
import com.belvivik.android.store.appmodule.BuildFlags
import com.belvivik.android.store.appmodule.R
import com.belvivik.android.store.appmodule.submodule.account.AccountFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.live.LiveActivity
import com.belvivik.android.store.appmodule.submodule.device.ui.fragment.DeviceListFragment
import com.belvivik.android.store.appmodule.submodule.event.ui.EventListFragment
import com.belvivik.android.store.appmodule.submodule.event.ui.EventPlayerActivity
import com.belvivik.android.store.appmodule.submodule.event.viewmodel.EventListViewModel
import com.belvivik.android.store.appmodule.submodule.security.ui.SecurityFragment
import com.belvivik.android.store.appmodule.submodule.store.StoreFragment
import com.belvivik.android.store.appmodule.viewmodel.MainViewModel
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.bean.Configuration
import com.belvivik.android.store.model.bean.MqttEventDeviceAlready
import com.belvivik.android.store.model.bean.MqttEventDeviceShare
import com.belvivik.android.store.model.bean.MqttEventDeviceSn
import com.belvivik.android.store.model.bean.MqttEventRemoveShare
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.model.enums.LiveType
import com.belvivik.android.store.model.eventbugevent.ToEventListEvent
import com.belvivik.android.store.other.util.AppPrefs
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.TrackManager
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.common.SemVer
import dialog.AccountSession
import dialog.ActivityHelper
import dialog.DeviceOrientation
import dialog.DialogHelper
import databinding.DisposableUtils
import messaging.MqttMessage
import mqtt.MqttClient
import mqtt.MqttEventListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity() {
    /**
     * Set in onCreate; every later access uses safe calls, so methods reached before inflation do
     * nothing.
     */
    private var binding: DisposableUtils? = null
    /**
     * Each tab fragment stays null until its tab is first selected, and after that it is only
     * hidden and shown, never replaced.
     */
    private var deviceListFragment: DeviceListFragment? = null
    private var eventListFragment: EventListFragment? = null
    private var securityFragment: SecurityFragment? = null
    private var storeFragment: StoreFragment? = null
    private var accountFragment: AccountFragment? = null

    /**
     * Index of the visible tab; -1 makes sure the first setTabSelection call always runs.
     */
    private var index = -1
    /**
     * Set true by onSaveInstanceState so the next tab switch commits with state loss allowed
     * instead of throwing; setTabSelection clears it after committing.
     */
    private var isSaveInstanceState = false
    private val viewModel: MainViewModel by viewModels()
    private val eventsViewModel: EventListViewModel by viewModels()
    private var mqttClient: MqttClient? = null

    /**
     * Permissions asked for in one request; the list depends on the API level, so READ_PHONE_STATE
     * is always included, notifications are added from API 33, and storage is added on API 28 and
     * below.
     */
    private val permissionList: Array<String> by lazy {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE
            )
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
            else -> arrayOf(Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * Subset of permissionList that must be granted; on API 29 to 32 it is empty, so only the
     * first-run request in requestPermission asks for anything there.
     */
    private val requiredPermissionList: Array<String> by lazy {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            else -> arrayOf()
        }
    }

    companion object {
        const val TAG = "MainActivity"

        /**
         * A null context starts nothing; any bundle is copied into the intent extras, which
         * loadData passes to handleFirebaseMessage.
         */
        fun launch(context: Context?, bundle: Bundle? = null) {
            val intent = Intent(context, MainActivity::class.java)
            bundle?.let { bundle -> intent.putExtras(bundle) }
            context?.startActivity(intent)
        }
    }

    override fun loadData() {
        // Only selects the menu item; the fragment swap happens in the navigation listener from
        // initListener.
        navigateTo(0)
        requestPermission()
        viewModel.updateFcmToken()
        viewModel.createNotificationChannels(this)
        checkAppUpdate()
        // On API 31 and above MQTT starts only while exact alarms are allowed; below that it
        // always starts.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val alarmManager: AlarmManager =
                    getSystemService(Context.ALARM_SERVICE) as AlarmManager
                if (alarmManager.canScheduleExactAlarms()) {
                    startMqtt()
                }
            }
            else -> startMqtt()
        }

        TrackManager.setupSchedule(this)

        viewModel.cleanCacheFiles(this)

        // 处理通知消息
        intent?.extras?.let(::handleFirebaseMessage)
        if (BuildFlags.IS_FACTORY_VERSTION) {
            DialogHelper.show(
                context = this,
                message = "注意！！注意！！你使用的是工厂版本！！",
                positiveBtnName = ""
            )
        }
    }

    /**
     * Reads a notification payload and opens a live view or an event video. It gives up quietly
     * when kind, sn, initString, did or the token is missing, or when device_kind does not map to
     * a DeviceType.
     */
    private fun handleFirebaseMessage(bundle: Bundle) {
        val kind = bundle.getString("kind") ?: return
        val sn = bundle.getString("") ?: return
        bundle.getString("device_kind")?.toInt()
            ?.let { DeviceType.fromInt(it) }?.let { deviceType ->
                val initString = bundle.getString("initString") ?: return
                val time = bundle.getString("time")?.toLong() ?: 0L
                // Only W0001 devices read base_version; for example "3.1.0" gives 3, while a
                // missing or unparseable value falls back to 2, the same as all other device
                // types.
                val baseVersion = if (deviceType != DeviceType.W0001) 2 else {
                    val version =
                        SemVer.parse(bundle.getString("base_version") ?: "")
                    version?.major ?: 2
                }
                val name = bundle.getString("name")
                var did = bundle.getString("did") ?: return
                val token = bundle.getString("") ?: return
                // A bare did gets the token appended, so "abc" with token "xyz" becomes "abc:xyz";
                // a did that already has a colon is kept as it is.
                if (!did.contains(":") && token != "") did = "$did:$token"

                // Defaults to 1 when the payload has no role.
                val cloud = bundle.getInt("role", 1)
                when (kind) {
                    "2", "5", "6", "7" -> {
                        // Both values are in seconds. With time 1000, a current time of 1100 gives
                        // left 100, which opens live view, while 1200 gives 200 and loads the
                        // recorded event instead.
                        val currtime = System.currentTimeMillis() / 1000
                        val left = currtime - time
                        if (left < 150L) LiveActivity.start(
                            context = this,
                            type = LiveType.LIVE,
                            sn = sn,
                            name = name,
                            deviceType = deviceType,
                            token = did,
                            initString = initString,
                            baseVersion = baseVersion,
                            isCalled = kind == "",
                            cloud = cloud
                        ) else {
                            showLoading()
                            // On success with a uuid, the loaded event is given the notification's
                            // sn, did and initString before the player opens; a null result, a
                            // missing uuid or an error falls back to the events tab.
                            viewModel.loadEventVideo(sn, time.toInt(), onSuccess = {
                                hideLoading()
                                if (it != null && it.uuid != null) {
                                    it.apply {
                                        this.sn = sn
                                        this.did = did
                                        this.initString = initString
                                    }
                                    EventPlayerActivity.launch(this, it)
                                } else navigateTo(1)
                            }, onError = {
                                hideLoading()
                                navigateTo(1)
                            })
                        }
                    }
                    "1" -> LiveActivity.start(
                        context = this,
                        type = LiveType.CALL,
                        name = name,
                        sn = sn,
                        deviceType = deviceType,
                        token = did,
                        initString = initString,
                        baseVersion = baseVersion,
                    )
                    else -> return
                }
            }
    }

    override fun initDataObserve() {
        // Any value other than true, null included, stops the call foreground service.
        DeviceBoundStore.callingState().observe(this) {
            if (it == true) CallForegroundService.sendAction(applicationContext, "action.start")
            else CallForegroundService.stop(applicationContext)
        }
    }

    override fun initListener() {
        // The tab indices here follow setTabSelection, where store is 4 and account is 3.
        // Returning true always lets the item become selected, including items with no branch
        // here.
        binding?.navView?.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_devices -> {
                    // Devices and account tabs lock orientation, while events, security and store
                    // tabs use updateOrientation instead.
                    ActivityHelper.setOrientation(this, false)
                    setTabSelection(0)
                }
                R.id.navigation_events -> {
                    ActivityHelper.updateOrientation(this)
                    setTabSelection(1)
                }
                R.id.navigation_security -> {
                    ActivityHelper.updateOrientation(this)
                    setTabSelection(2)
                }
                R.id.navigation_store -> {
                    ActivityHelper.updateOrientation(this)
                    setTabSelection(4)
                }
                R.id.navigation_account -> {
                    ActivityHelper.setOrientation(this, false)
                    setTabSelection(3)
                }
            }
            true
        }
    }

    fun toggleNavigationView(show: Boolean) {
        // Hiding the bar also changes what onBackPressed does: while it is gone, back toggles edit
        // mode instead of leaving the tab.
        binding?.navView?.apply { visibility = if (show) View.VISIBLE else View.GONE }
    }

    private fun checkAppUpdate() {
        // Only dialogs of kind 1 are handled. A forced dialog has no cancel button and cannot be
        // closed by an outside touch, while an optional one is shown only when
        // shouldShowUpdateDialog allows it.
        Configuration.current.startupDialog?.let { dialog ->
            if (dialog.kind != 1) return
            if (dialog.force) {
                DialogHelper.show(
                    context = this,
                    title = dialog.title,
                    message = dialog.body,
                    positiveBtnName = getString(R.string.dialog_action_ok),
                    onPositiveClick = {
                        viewModel.openStoreListing(this)
                    },
                    isCancelableOutSideTouch = false,
                    constrainWidth = false,
                    closeIconVisible = false
                )
            } else if (viewModel.shouldShowUpdateDialog()) {
                b0_2.f("show_app_update_time", AccountSession.time(""))
                DialogHelper.show(
                    context = this,
                    title = dialog.title,
                    message = dialog.body,
                    positiveBtnName = getString(R.string.dialog_action_ok),
                    negativeBtnName = getString(R.string.dialog_action_cancel),
                    onPositiveClick = {
                        viewModel.openStoreListing(this)
                    },
                    onNegativeClick = {},
                    constrainWidth = false,
                    closeIconVisible = false
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handles notification extras when the running activity receives a new intent, the same
        // way loadData does on first start.
        intent?.extras?.let(::handleFirebaseMessage)
    }

    private fun requestPermission() {
        // The request always asks for the full permissionList, even when only a required
        // permission is missing; request code 3 ties it to onRequestPermissionsResult.
        val request: () -> Unit = {
            EasyPermissions.requestPermissions(
                this,
                resources.getString(R.string.main_hint_1),
                3,
                *permissionList
            )
        }

        when {
            // After the first run, a request is made only when a required permission is missing,
            // so optional permissions that were declined are not asked for again.
            AppPrefs.permissionRequested() -> {
                if (!EasyPermissions.hasPermissions(this, *requiredPermissionList)) {
                    request()
                }
            }
            else -> {
                // The flag is saved before the check, so the full list is asked for on the first
                // run only.
                AppPrefs.setPermissionRequested(true)
                if (!EasyPermissions.hasPermissions(this, *permissionList)) {
                    request()
                }
            }
        }
    }

    /**
     * Hides every created fragment, then adds the chosen one on its first use or shows it again,
     * all in one transaction. Selecting the tab that is already shown does nothing.
     */
    private fun setTabSelection(index: Int) {
        if (this.index == index) return
        this.index = index
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (index) {
            0 -> {
                if (null == deviceListFragment) {
                    deviceListFragment = DeviceListFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, deviceListFragment!!)
                } else transaction.show(deviceListFragment!!).also {
                    // Coming back to the devices tab also expands its bar.
                    deviceListFragment!!.animatorBarForRecyclerScroll(expandBar = true)
                }
            }
            1 -> {
                if (null == eventListFragment) {
                    eventListFragment = EventListFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, eventListFragment!!)
                } else transaction.show(eventListFragment!!)
            }
            2 -> {
                if (null == securityFragment) {
                    securityFragment = SecurityFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, securityFragment!!)
                } else transaction.show(securityFragment!!)
            }
            3 -> {
                if (null == accountFragment) {
                    accountFragment = AccountFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, accountFragment!!)
                } else transaction.show(accountFragment!!)
            }
            4 -> {
                if (null == storeFragment) {
                    storeFragment = StoreFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, storeFragment!!)
                } else transaction.show(storeFragment!!)
            }
        }
        // A commit after onSaveInstanceState would throw, so the loss-tolerant commit is used in
        // that case.
        if (isSaveInstanceState) transaction.commitAllowingStateLoss()
        else transaction.commit()

        isSaveInstanceState = false
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        deviceListFragment?.let { transaction.hide(it) }
        eventListFragment?.let { transaction.hide(it) }
        securityFragment?.let { transaction.hide(it) }
        accountFragment?.let { transaction.hide(it) }
        storeFragment?.let { transaction.hide(it) }
    }

    /**
     * Tab numbers match setTabSelection (0 devices, 1 events, 2 security, 3 account, 4 store); any
     * other number is ignored.
     */
    fun navigateTo(tab: Int) {
        when (tab) {
            0 -> binding?.navView?.selectedItemId = com.belvivik.android.store.appmodule.R.id.navigation_devices
            1 -> binding?.navView?.selectedItemId = com.belvivik.android.store.appmodule.R.id.navigation_events
            2 -> binding?.navView?.selectedItemId = com.belvivik.android.store.appmodule.R.id.navigation_security
            3 -> binding?.navView?.selectedItemId = com.belvivik.android.store.appmodule.R.id.navigation_account
            4 -> binding?.navView?.selectedItemId = com.belvivik.android.store.appmodule.R.id.navigation_store
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-runs the permission check when this request code comes back, so permissions granted
        // in another screen are picked up.
        if (requestCode == 16061) {
            requestPermission()
        }
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
    }

    override fun onBackPressed() {
        // Back is ignored entirely while fullScreenState is true.
        if (DeviceBoundStore.fullScreenState().value == true) return

        when (DeviceOrientation.orientation()) {
            2 -> setRequestedOrientation(1)
            else -> {
                // A hidden navigation bar means a tab is in its edit mode, so back toggles that
                // mode on the events or security tab and does nothing on other tabs.
                if (binding?.navView?.isGone == true) {
                    when (binding?.navView?.selectedItemId) {
                        R.id.navigation_events -> eventListFragment?.toggleEditMode()
                        R.id.navigation_security -> securityFragment?.toggleEditMode()
                        else -> {}
                    }
                } else {
                    // Back from the devices tab moves the task to the background instead of
                    // finishing, and back from any other tab returns to devices.
                    val isDevices = binding?.navView?.selectedItemId == R.id.navigation_devices
                    if (isDevices) {
                        moveTaskToBack(true)
                    } else {
                        navigateTo(0)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so toEventListEvent only receives events
        // while the activity exists.
        EventBus.getDefault().register(this)
        StringResolver.init(this)
        binding = DisposableUtils.inflate(layoutInflater).also { setContentView(it.root) }

        // 未启用商店时去掉商店标签
        if (!Configuration.current.isEnableStore) {
            // Removing the store item means navigateTo(4) finds no matching item once the store is
            // disabled.
            binding?.navView?.menu?.removeItem(R.id.navigation_store)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Disconnecting here ends the MQTT session that startMqtt opened for this activity.
        mqttClient?.disconnect()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Nothing happens when every permission was granted.
        val hasDeny = grantResults.any { it == PackageManager.PERMISSION_DENIED }
        if (hasDeny) {
            // 必需权限均已授予则跳出
            if (EasyPermissions.hasPermissions(this, *requiredPermissionList)) return

            // 权限被永久禁用时引导至应用设置页
            if (EasyPermissions.somePermissionPermanentlyDenied(this, permissionList.toList())) {
                // When a permission can no longer be asked for, the settings dialog is shown
                // instead of asking again.
                AppSettingsDialog.Builder(this).b("").build().show()
            } else {
                // Otherwise the request runs again, and keeps repeating while the user denies a
                // required permission without marking it permanent.
                requestPermission()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read by setTabSelection to choose commitAllowingStateLoss for the next transaction.
        isSaveInstanceState = true
    }

    /**
     * Runs on the main thread. It replaces the event filters with one device filter, adds a
     * placeholder filter when a profileId is present, and then switches to the events tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toEventListEvent(event: ToEventListEvent) {
        if (event.profileId == null) {
            eventsViewModel.setFilters(
                listOf(
                    EventFilter(
                        type = EventFilter.Type.DEVICE,
                        name = event.name,
                        sn = event.sn
                    )
                )
            )
        } else {
            eventsViewModel.setFilters(
                listOf(
                    EventFilter(
                        type = EventFilter.Type.DEVICE,
                        name = event.name,
                        sn = event.sn
                    ),
                    EventFilter(
                        type = EventFilter.Type.PLACEHOLDER,
                        name = event.profileName ?: "",
                        sn = event.sn,
                        placeholderId = event.profileId
                    )
                )
            )
        }
        navigateTo(1)
    }

    private fun startMqtt() {
        // Any earlier client is disconnected first, so calling this again keeps a single
        // connection open.
        mqttClient?.disconnect()
        // Without a logged-in user, MQTT credentials or a user id, no client is created and
        // mqttClient keeps its old, now disconnected, instance.
        val mqtt = User.current?.mqtt ?: return
        val user = User.current?.id ?: return
        mqttClient =
            MqttClient(user, mqtt.username, mqtt.password, mqtt.clientId, object : MqttEventListener {
                override fun onMessage(topic: String, message: MqttMessage) {
                    // Each message is parsed twice: once here to read the event field, then again
                    // into the bean type matching that field. Invalid JSON is logged and dropped.
                    val event: String? = try {
                        val json = JsonParser.parseString(message.toString()).asJsonObject
                        json.get("event")?.asString
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }

                    event ?: return
                    when (event) {
                        "device_share" -> {
                            val share = GsonUtils.fromJson(message.toString(), MqttEventDeviceShare::class.java)
                            // The callback may run off the main thread, so each handler is posted
                            // to the UI thread; stop_call alone is sent straight to the service
                            // from the callback.
                            runOnUiThread { handleDeviceShare(share) }
                        }
                        "remove_share" -> {
                            val r = GsonUtils.fromJson(message.toString(), MqttEventRemoveShare::class.java)
                            runOnUiThread { handleRemoveShare(r) }
                        }
                        "device_already_paired" -> {
                            val already =
                                GsonUtils.fromJson(message.toString(), MqttEventDeviceAlready::class.java)
                            runOnUiThread { handleDeviceAlready(already) }
                        }
                        "device_sn" -> {
                            val sn = GsonUtils.fromJson(message.toString(), MqttEventDeviceSn::class.java)
                            runOnUiThread { handleDeviceSn(sn) }
                        }
                        "stop_call" -> {
                            CallForegroundService.sendAction(this@MainActivity, "action.cancel_call")
                        }
                        else -> return
                    }
                }

                private fun handleDeviceSn(sn: MqttEventDeviceSn?) {
                    // The serial-number event is passed on only when its token matches the stored
                    // doorbell token, and is dropped when no token is stored.
                    val deviceToken = Store.Doorbell.deviceToken ?: return
                    if (deviceToken == sn?.data?.token) {
                        DeviceBoundStore.doorbell().n(sn?.data)
                    }
                }

                private fun handleDeviceAlready(already: MqttEventDeviceAlready?) {
                    // 门铃只针对该设备配网
                    Store.Doorbell.deviceToken?.takeIf { it.isNotBlank() }?.let { token ->
                        if (token != already?.data?.token) return
                    }

                    DeviceBoundStore.intercom().n(already?.data)
                }

                private fun handleRemoveShare(r: MqttEventRemoveShare?) {
                    // Events without data or sn are dropped.
                    r?.data?.sn?.let { DeviceBoundStore.remove().n(it) }
                }

                private fun handleDeviceShare(share: MqttEventDeviceShare?) {
                    // The share event is passed on as it is, null included.
                    DeviceBoundStore.share().n(share)
                }
            }).apply { connect() }
    }
}
