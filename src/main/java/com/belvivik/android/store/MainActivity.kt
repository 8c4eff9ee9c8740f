/*
 * Hosts the main screen, where a bottom navigation bar switches among up to five tab fragments
 * that are created on first selection and afterwards only hidden and shown. On load it asks for
 * permissions, shows a startup update dialog from the current configuration and connects an MQTT
 * client. Incoming MQTT messages are routed by their "event" field into StoreViewModelHolder live
 * data. Notification extras from the launch intent or a new intent open either a live view or a
 * recorded event. EventBus is registered in onCreate and unregistered in onDestroy, and code that
 * changes the tab calls navigateTo, which selects a navigation item so that the item listener runs
 * setTabSelection.
 */
package com.belvivik.android.store

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.FragmentTransaction
import app.ui.binding.ActivityMainBinding
import com.belvivik.android.store.model.eventbugevent.ToEventListEvent
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.google.gson.JsonParser
import com.belvivik.android.store.account.AccountFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.DeviceListFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.live.LiveActivity
import com.belvivik.android.store.events.EventListFragment
import com.belvivik.android.store.events.EventListViewModel
import com.belvivik.android.store.events.EventPlayerActivity
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.bean.EventVideo
import com.belvivik.android.store.model.bean.MqttEventDeviceAlready
import com.belvivik.android.store.model.bean.MqttEventDeviceShare
import com.belvivik.android.store.model.bean.MqttEventDeviceSn
import com.belvivik.android.store.model.bean.MqttEventRemoveShare
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.security.SecurityFragment
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.store.StoreFragment
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.ScreenUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.TrackManager
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setLightStatusBar
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PVersion
import mqtt.MqttListener
import mqtt.MqttManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity() {

    companion object {
        const val TAG = "MainActivity"

        /**
         * Any extras in data reach handleFirebaseMessage through loadData or onNewIntent; a null
         * context starts nothing.
         */
        fun start(context: Context?, data: Bundle? = null) {
            val intent = Intent(context, MainActivity::class.java)
            if (data != null) {
                intent.putExtras(data)
            }
            context?.startActivity(intent)
        }
    }

    private var binding: ActivityMainBinding? = null
    private val viewModel: MainViewModel by viewModels()
    private var mqttClient: MqttManager? = null
    private var deviceListFragment: DeviceListFragment? = null
    private var eventListFragment: EventListFragment? = null
    private var securityFragment: SecurityFragment? = null
    private var accountFragment: AccountFragment? = null
    private var storeFragment: StoreFragment? = null
    /**
     * Starts at -1, which matches no tab, so the first setTabSelection call always builds a
     * transaction.
     */
    private var index = -1
    /**
     * Set once onSaveInstanceState has run, so the next tab transaction commits allowing state
     * loss; setTabSelection clears it after each commit.
     */
    private var isSaveInstanceState = false
    private val eventsViewModel: EventListViewModel by viewModels()

    /**
     * The full set that is requested. On API 33 and above it is notification plus phone state, on
     * API 28 and below it is storage plus phone state, and in between it is phone state alone.
     */
    private val permissionList: Array<String> by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        } else {
            arrayOf(Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * This subset, which leaves out phone state, decides whether a denial is acted on and whether
     * later requests are needed. Between API 29 and 32 it is empty.
     */
    private val requiredPermissionList: Array<String> by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            arrayOf()
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Registered before the layout is set so ToEventListEvent posts are received for the whole
        // life of the activity, until onDestroy.
        EventBus.getDefault().register(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        if (!Configuration.current.isEnableStore) {
            // When the store is disabled its menu item is removed, so navigateTo(4) then names an
            // item that is absent from the menu.
            binding?.navView?.menu?.removeItem(R.id.navigation_store)
        }
        // A null tint list lets each menu icon keep its own colours.
        binding?.navView?.itemIconTintList = null
    }

    override fun initListener() {
        // Menu ids map to the indices used by setTabSelection: devices 0, events 1, security 2,
        // account 3, store 4, matching navigateTo. Devices and account take a dark status bar
        // style and the others a light one.
        binding?.navView?.setOnNavigationItemSelectedListener { item: MenuItem ->
            if (item.itemId == R.id.navigation_devices) {
                setLightStatusBar(this, false)
                setTabSelection(0)
            } else if (item.itemId == R.id.navigation_events) {
                setLightStatusBar(this)
                setTabSelection(1)
            } else if (item.itemId == R.id.navigation_security) {
                setLightStatusBar(this)
                setTabSelection(2)
            } else if (item.itemId == R.id.navigation_store) {
                setLightStatusBar(this)
                setTabSelection(4)
            } else if (item.itemId == R.id.navigation_account) {
                setLightStatusBar(this, false)
                setTabSelection(3)
            }
            // Returning true marks the tapped item as selected.
            true
        }
    }

    override fun loadData() {
        // Selecting the devices item fires the navigation listener, which adds the first fragment.
        navigateTo(0)
        requestPermission()
        checkAppUpdate()
        // From API 31 onward MQTT is only connected when exact alarms may be scheduled; on older
        // versions it always connects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            if (alarmManager.canScheduleExactAlarms()) {
                startMqtt()
            }
        } else {
            startMqtt()
        }
        TrackManager.setupSchedule(this)
        viewModel.clearCache()
        // Extras present on the launching intent are treated as a notification payload.
        val bundle = intent.extras
        if (bundle != null) {
            handleFirebaseMessage(bundle)
        }
        // Factory builds show a non-cancelable-looking warning dialog with a single OK button on
        // every load.
        if (BuildConfig.IS_FACTORY_VERSTION) {
            DialogUtils.createDialog(this,
                content = "注意！！注意！！你使用的是工厂版本！！",
                positiveText = "OK"
            )
        }
    }

    override fun initDataObserve() {
        // Mirrors the shared flag into the call foreground service, starting it on true and
        // stopping it on false.
        StoreViewModelHolder.callNotificationEnabled.observe(this) { shouldStart ->
            if (shouldStart) {
                CallForegroundService.start(applicationContext, "action.start")
            } else {
                CallForegroundService.stop(applicationContext)
            }
        }
    }

    /**
     * Positions outside 0..4 return without changing anything. Setting selectedItemId triggers the
     * listener set in initListener, so tab switching and status bar styling happen there.
     */
    fun navigateTo(pos: Int) {
        val navItem = when (pos) {
            0 -> R.id.navigation_devices
            1 -> R.id.navigation_events
            2 -> R.id.navigation_security
            3 -> R.id.navigation_account
            4 -> R.id.navigation_store
            else -> return
        }
        binding?.navView?.selectedItemId = navItem
    }

    fun toggleNavigationView(visible: Boolean) {
        binding?.navView?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toEventListEvent(event: ToEventListEvent) {
        // Without a profile id only the device filter applies. With one a placeholder filter is added,
        // where a null profile name becomes an empty string.
        if (event.profileId == null) {
            eventsViewModel.setFilters(listOf(
                EventFilter(
                    EventFilter.Type.DEVICE,
                    event.name,
                    event.sn
                )
            ))
        } else {
            eventsViewModel.setFilters(listOf(
                EventFilter(
                    EventFilter.Type.DEVICE,
                    event.name,
                    event.sn
                ),
                EventFilter(
                    EventFilter.Type.PLACEHOLDER,
                    event.profileName.orEmpty(),
                    event.sn,
                    profileId = event.profileId
                )
            ))
        }
        // Filters are set first so the events tab shows the filtered list when it appears.
        navigateTo(1)
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // Payloads delivered to an already running activity are handled the same way as at
                // launch.
                handleFirebaseMessage(bundle)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the app settings screen opened by AppSettingsDialog asks for the
        // permissions again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermission()
        }
    }

    override fun onBackPressed() {
        // While the store user flag is true, back does nothing at all.
        if (StoreViewModelHolder.storeUser.value == true) {
            return
        }
        if (ScreenUtils.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, back only rotates to portrait and stays on the current screen.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (binding?.navView?.visibility == View.GONE) {
            // With the navigation bar hidden the current tab is in edit mode
            val navId = binding?.navView?.selectedItemId
            if (navId == R.id.navigation_events) {
                eventListFragment?.toggleEditMode()
            } else if (navId == R.id.navigation_security) {
                securityFragment?.toggleDevicesEditMode()
            }
        } else {
            // With the navigation bar visible, an editing security tab leaves edit mode first. On
            // the devices tab the task moves to the background, keeping the activity alive, and
            // any other tab returns to devices.
            if (securityFragment != null && securityFragment!!.isEditing) {
                securityFragment?.toggleEdit()
            } else if (binding?.navView?.selectedItemId == R.id.navigation_devices) {
                moveTaskToBack(true)
            } else {
                navigateTo(0)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first denied result is acted on; the break stops the loop after it.
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                // Nothing happens while the required subset is held, even when optional phone
                // state was denied.
                if (!EasyPermissions.hasPermissions(this, *requiredPermissionList)) {
                    // If any permission in the full list can no longer be asked for, the user is
                    // sent to app settings, and onActivityResult asks again on return. Otherwise
                    // the request is repeated directly.
                    if (EasyPermissions.somePermissionPermanentlyDenied(
                            this, permissionList.toList()
                        )
                    ) {
                        AppSettingsDialog.Builder(this)
                            .setRationale("")
                            .build()
                            .show()
                    } else {
                        requestPermission()
                    }
                }
                break
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isSaveInstanceState = true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The MQTT connection lives as long as this activity.
        if (mqttClient != null) {
            mqttClient!!.disconnect()
        }
    }

    private fun handleFirebaseMessage(data: Bundle) {
        LogUtils.v(TAG, "handleFirebaseMessage(${data.getString("kind")})")

        // Each of kind, sn, device_kind, did, dsk and initString must be present or the payload is
        // ignored. Name may be null, role defaults to 1 and time defaults to 0.
        val kind = data.getString("kind") ?: return
        val sn = data.getString("sn") ?: return
        val type = data.getString("device_kind")?.toInt()?.let { DeviceType.fromInt(it) } ?: return
        val name = data.getString("name")
        val role = data.getString("role")?.toInt() ?: 1
        // Only W0001 devices read a protocol major version from base_version; for example "1.4.0"
        // gives 1 and P2PVersion.V1, while a missing value or any other type gives 2 and V2.
        val version = if (type == DeviceType.W0001) {
            data.getString("base_version")?.let { SemVer.parse(it) }?.major ?: 2
        } else {
            2
        }
        val time = data.getString("time")?.toLong() ?: 0
        val did = data.getString("did") ?: return
        val dsk = data.getString("dsk") ?: return
        val initString = data.getString("initString") ?: return
        val p2pVersion = if (version == 1) P2PVersion.V1 else P2PVersion.V2

        // Kind "1" always opens the live view. The kinds listed next are routed by age, and any
        // other kind is ignored.
        if (kind == "1") {
            LiveActivity.start(
                this, sn, name, type, P2PConnectParams(
                    sn, did, dsk, initString, p2pVersion
                )
            )
        } else if (
            kind.let { it == "2" || it == "5" || it == "6" || it == "7" || it == "8"
                    || it == "9" || it == "10" || it == "13" || it == "15" }
        ) {
            // Recent notifications open the live view, older ones the recorded event
            if ((System.currentTimeMillis() / 1000 - time) < 150) {
                // For example, time 1000 and now 1100 gives 100 seconds, under 150, so the live
                // view opens. A missing time stays 0, so the age is always large and the event
                // path is taken. The flag kind == "6" and the role are passed along.
                LiveActivity.start(
                    this, sn, name, type, P2PConnectParams(
                        sn, did, dsk, initString, p2pVersion
                    ),
                    kind == "6", role
                )
            } else {
                // time is in seconds, as the age check divides milliseconds by 1000. While
                // loading, a HUD is shown. A null result, an event without uuid, or an error falls
                // back to the events tab.
                viewModel.fetchEventVideo(sn, time.toInt()).showLoadingHUD(this).subscribe(
                    { event: EventVideo? ->
                        if (event == null || event.uuid == null) {
                            navigateTo(1)
                        } else {
                            // The fetched event is given the connection values from the payload
                            // before the player opens.
                            event.sn = sn
                            event.did = did
                            event.dsk = dsk
                            event.initString = initString
                            EventPlayerActivity.start(this, event)
                        }
                    },
                    { navigateTo(1) }
                ).addToComposite(mDisposables)
            }
        }
    }


    private fun checkAppUpdate() {
        val config = Configuration.current.startupDialog ?: return
        // Only kind 1 is handled; other kinds, or no startup dialog, show nothing.
        when (config.kind) {
            1 -> {
                // A forced update shows a dialog that cannot be cancelled and is not dismissed
                // after OK, so the user can only go to the market.
                if (config.force) {
                    DialogUtils.createDialog(this, title = config.title, content = config.body, positiveText = getString(
                        com.belvivik.android.store.R.string.dialog_action_ok
                    ), onPositive = {
                        viewModel.openMarket(this)
                    },
                        cancelable = false, cancelOnTouchOutside = false, isDismissAfterAction = false
                    )
                } else if (viewModel.shouldShowUpdateToday()) {
                    // The current day is stored as an eight-digit year-month-day string before the
                    // optional dialog is shown. It is recorded whether or not the user accepts.
                    SPStaticUtils.put(
                        "show_app_update_time",
                        DateUtils.formatCurrentTime("yyyyMMdd")
                    )
                    DialogUtils.createDialog(this, title = config.title, content = config.body, positiveText = getString(
                        com.belvivik.android.store.R.string.dialog_action_ok
                    ),
                        negativeText = getString(com.belvivik.android.store.R.string.dialog_action_cancel),
                        onPositive = { viewModel.openMarket(this) }, onNegative = {
                        },
                        cancelOnTouchOutside = false
                    )
                }
            }
        }
    }

    private fun requestPermission() {
        // Only the very first call checks the full list, then sets the flag. Later calls skip
        // asking when the required subset is held. When a request is needed, the full list is
        // asked for with request code 3.
        if (AppPreferences.isIgnoreRequestReadPhoneStatePermission) {
            if (EasyPermissions.hasPermissions(this, *requiredPermissionList)) {
                return
            }
        } else {
            AppPreferences.isIgnoreRequestReadPhoneStatePermission = true
            if (EasyPermissions.hasPermissions(this, *permissionList)) {
                return
            }
        }
        val rationale = resources.getString(com.belvivik.android.store.R.string.main_hint_1)
        EasyPermissions.requestPermissions(this, rationale, 3, *permissionList)
    }

    private fun setTabSelection(index: Int) {
        // Re-selecting the current tab is a no-op, which avoids re-adding or re-showing fragments.
        if (this.index == index) {
            return
        }
        this.index = index
        val transaction = supportFragmentManager.beginTransaction()
        // Every existing fragment is hidden first, so after the commit only the selected one is
        // visible.
        hideFragments(transaction)
        when (index) {
            0 -> {
                // Fragments are created and added on first selection and kept in their fields, so
                // their state survives tab switches.
                if (deviceListFragment == null) {
                    deviceListFragment = DeviceListFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, deviceListFragment!!)
                } else {
                    transaction.show(deviceListFragment!!)
                    // On returning to the devices tab it is told to restore its bar animation
                    // state.
                    deviceListFragment?.animatorBarForRecyclerScroll(true)
                }
            }
            1 -> {
                if (eventListFragment == null) {
                    eventListFragment = EventListFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, eventListFragment!!)
                } else {
                    transaction.show(eventListFragment!!)
                }
            }
            2 -> {
                if (securityFragment == null) {
                    securityFragment = SecurityFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, securityFragment!!)
                } else {
                    transaction.show(securityFragment!!)
                }
            }
            3 -> {
                if (accountFragment == null) {
                    accountFragment = AccountFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, accountFragment!!)
                } else {
                    transaction.show(accountFragment!!)
                }
            }
            4 -> {
                if (storeFragment == null) {
                    storeFragment = StoreFragment.newInstance()
                    transaction.add(R.id.nav_host_fragment, storeFragment!!)
                } else {
                    transaction.show(storeFragment!!)
                }
            }
        }
        // After onSaveInstanceState a plain commit would throw IllegalStateException, so state
        // loss is allowed for that one commit.
        if (isSaveInstanceState) {
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
        isSaveInstanceState = false
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        if (deviceListFragment != null) transaction.hide(deviceListFragment!!)
        if (eventListFragment != null) transaction.hide(eventListFragment!!)
        if (securityFragment != null) transaction.hide(securityFragment!!)
        if (accountFragment != null) transaction.hide(accountFragment!!)
        if (storeFragment != null) transaction.hide(storeFragment!!)
    }

    private fun startMqtt() {
        // Any earlier client is disconnected before a new one is created, so only one connection
        // is active.
        if (this.mqttClient != null) {
            this.mqttClient!!.disconnect()
        }
        // Without a signed-in user id or MQTT credentials no client is created.
        val id = User.current?.id ?: return
        val mqtt = User.current?.mqtt ?: return
        this.mqttClient = MqttManager(this.applicationContext,
            id,
            mqtt.username,
            mqtt.password,
            mqtt.clientId,
            object  : MqttListener{
                override fun onMessage(topic: String, message: String) {
                    val event = try {
                        // Messages that are not JSON objects are logged and dropped. A missing
                        // "event" field yields null, which matches no branch below.
                        JsonParser.parseString(message).asJsonObject.get("event")?.asString
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    when (event) {
                        "stop_call" ->
                            (GsonUtils.fromJson(message, MqttEventRemoveShare::class.java)).let {
                                if (DeviceManager.callingDeviceId == it.data.sn) {
                                    CallForegroundService.start(
                                        this@MainActivity, "action.decline_call"
                                    )
                                }
                            }
                        "device_sn" ->
                            (GsonUtils.fromJson(message, MqttEventDeviceSn::class.java)).let {
                                // Pairing results are published only when their token matches the
                                // doorbell token currently held by the store flow, so messages for
                                // other pairings are ignored.
                                if (Store.Doorbell.deviceToken == it?.data?.token) {
                                    StoreViewModelHolder.boundDeviceInfo.value = it.data
                                }
                            }
                        "device_already_paired" ->
                            (GsonUtils.fromJson(message, MqttEventDeviceAlready::class.java)).let {
                                if (Store.Doorbell.deviceToken == it?.data?.token) {
                                    StoreViewModelHolder.alreadyPairedInfo.value = it?.data
                                }
                            }
                        "device_share" ->
                            StoreViewModelHolder.deviceShareEvent.value =
                                GsonUtils.fromJson(message, MqttEventDeviceShare::class.java)
                        "remove_share" ->
                            (GsonUtils.fromJson(message, MqttEventRemoveShare::class.java))?.data?.sn?.let {
                                StoreViewModelHolder.removedShareSn.value = it
                            }
                    }
                }
            }
        )
        // Connecting happens after the field is assigned, so onDestroy and the next startMqtt can
        // disconnect this client.
        this.mqttClient!!.connect()
    }

}
