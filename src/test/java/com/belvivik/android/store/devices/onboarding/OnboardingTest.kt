package com.belvivik.android.store.devices.onboarding

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.dialogWith
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.openDeviceList
import com.belvivik.android.store.devices.texts
import com.belvivik.android.store.devices.onboarding.b0110.B0110Chime0Fragment
import com.belvivik.android.store.devices.onboarding.b0110.B0110Chime3Fragment
import com.belvivik.android.store.devices.onboarding.b0110.B0110ChimeActivity
import com.belvivik.android.store.devices.onboarding.b0210.ChimePair5Fragment
import com.belvivik.android.store.devices.onboarding.b0210.ChimePairActivity
import com.belvivik.android.store.devices.onboarding.b0210.ChimePairViewModel
import com.belvivik.android.store.devices.onboarding.ba530.BA530Camera1Fragment
import com.belvivik.android.store.devices.onboarding.ba530.BA530Camera5Fragment
import com.belvivik.android.store.devices.onboarding.ba530.BA530CameraActivity
import com.belvivik.android.store.devices.onboarding.ba530.BA530InputDeviceNameFragment
import com.belvivik.android.store.devices.onboarding.ba540.BA540Camera1Fragment
import com.belvivik.android.store.devices.onboarding.ba540.BA540Camera5Fragment
import com.belvivik.android.store.devices.onboarding.ba540.BA540CameraActivity
import com.belvivik.android.store.devices.onboarding.ba540.BA540InputDeviceNameFragment
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellActivity
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellFragment
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellViewModel
import com.belvivik.android.store.devices.onboarding.doorbell.WifiPayloadBuilder
import com.belvivik.android.store.devices.onboarding.y0110.PAStep1Fragment
import com.belvivik.android.store.devices.onboarding.y0110.PAStep7Fragment
import com.belvivik.android.store.devices.onboarding.y0110.Y0110OnboardingActivity
import com.belvivik.android.store.devices.onboarding.y0210.Y0210Camera0Fragment
import com.belvivik.android.store.devices.onboarding.y0210.Y0210CameraActivity
import com.belvivik.android.store.devices.onboarding.y0310.Pair5Fragment
import com.belvivik.android.store.devices.onboarding.y0310.Y0310Camera3Fragment
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraViewModel
import com.belvivik.android.store.devices.onboarding.y0410.CameraPair0Fragment
import com.belvivik.android.store.devices.onboarding.y0410.CameraPair4Fragment
import com.belvivik.android.store.devices.onboarding.y0410.CameraPairActivity
import com.belvivik.android.store.container.onBoarding.y0410.CameraPair5Fragment
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.waitUntil
import com.belvivik.android.store.tops
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowLog
import stubs.device.Pairing
import stubs.device.StandInBaseStation
import stubs.device.StandInBlePeripheral
import stubs.device.StandInDevice
import stubs.device.StandInDoorbell
import stubs.device.StandInQrCamera
import stubs.server.CloudApi

/**
 * Pairing from the Devices tab: category and type selection, then one test per pairing method, each with
 * the stand-in device doing the device's side, to the device shown in the main list; and their rules.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    companion object {
        private val link by lazy { StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) } }
        private val pairing by lazy { Pairing(StubCloud.api.url(), link) }
        // wired to the LAN: takes the app's broadcast, which never leaves the host in tests
        private val baseStation by lazy { StandInBaseStation(pairing).listen("127.0.0.1") }
    }

    private val state get() = StubCloud.api.state()

    @Before
    fun setUp() {
        StubCloud.api
        pairing
        System.setProperty("onboarding.b0210.broadcast.host", "127.0.0.1")
        System.setProperty("onboarding.trial.url", StubCloud.api.url() + "store/trial")
        // no Wi-Fi: the Wi-Fi steps fall back to typing the network name
        (RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        // the cloud's device_sn reaches the app over MQTT, as on a phone (the main screen's client)
        System.setProperty("store.mqtt.url", "tcp://127.0.0.1:1883")
        state.publisher = CloudApi.Mqtt("127.0.0.1:1883", null, null)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        state.publisher = null
        main?.pause()?.stop()?.destroy() // its MQTT client leaves with it
    }

    private var main: ActivityController<MainActivity>? = null

    /** Signs in on the main screen (a new account by default). */
    private fun onMainScreen(email: String = newAccount()) {
        signIn(email)
        main = subscribed { Robolectric.buildActivity(MainActivity::class.java).setup() }
    }

    /**
     * Opens a main screen by [open] and waits until its MQTT client is subscribed to the account's events: the cloud
     * sends a pairing result once, when the device binds, and a client that subscribes later never gets it.
     */
    private fun subscribed(open: () -> ActivityController<MainActivity>): ActivityController<MainActivity> {
        val subscriptions = { ShadowLog.getLogsForTag("MQTTClient").count { it.msg.startsWith("subscribe success") } }
        val before = subscriptions()
        return open().also { waitUntil { subscriptions() > before } }
    }

    /** A new account owning a device of [type] that answers on the stand-in link, signed in on the main screen; its serial number. */
    private fun onMainScreenWith(type: DeviceType): String {
        val email = newAccount()
        val sn = state.addDevice(email, newSn(), type.value, "Parent").sn
        link.addDevice("USE-$sn", "dsk-$sn")
        onMainScreen(email)
        waitUntil { DeviceManager.devices.any { it.sn == sn } } // the main screen loaded it
        return sn
    }

    /** Back on the main screen (opened anew, subscribed again), it lists [count] devices, one of them (or a device paired to one) named [name]. */
    private fun assertListed(count: Int, name: String) {
        main!!.pause().stop().destroy()
        main = subscribed { openDeviceList(count).first }
        val list = main!!.get().findViewById<RecyclerView>(R.id.list_rv)
        waitUntil { (0 until list.childCount).any { name in list.getChildAt(it).texts() } }
    }

    /** Waits for the pairing result the cloud sent over MQTT; the serial number it names. */
    private fun boundSn(): String {
        waitUntil { StoreViewModelHolder.boundDeviceInfo.value != null }
        return StoreViewModelHolder.boundDeviceInfo.value!!.sn
    }

    private fun FragmentActivity.step(): Fragment? = supportFragmentManager.findFragmentById(R.id.contentFrame)

    private fun RecyclerView.clickItem(matches: (Any?) -> Boolean) {
        val adapter = adapter as BaseQuickAdapter<*, *>
        val position = adapter.data.indexOfFirst(matches)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun FragmentActivity.type(id: Int, text: String) = step()!!.requireView().findViewById<EditText>(id).setText(text)

    private fun FragmentActivity.click(id: Int) {
        step()!!.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun FragmentActivity.check(id: Int) {
        step()!!.requireView().findViewById<CheckBox>(id).isChecked = true
    }

    @Test
    fun addButtonCategoryAndTypeOpenThePairingOfThatType() {
        onMainScreen()
        waitUntil { AppPreferences.configuration != null } // the remote config, fetched as the app started
        val main = main!!.get()
        main.findViewById<View>(R.id.add_btn).performClick()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val types = { (onboarding.step()!!.requireView().findViewById<RecyclerView>(R.id.recycler_deviceType).adapter as BaseQuickAdapter<*, *>).data }

        onboarding.findViewById<RecyclerView>(R.id.recycler_deviceType).clickItem { (it as DeviceCategory).kind == 5 }
        assertEquals(listOf(DeviceType.Y0110, DeviceType.B0110), types()) // the remote config offers them
        onboarding.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        onboarding.findViewById<RecyclerView>(R.id.recycler_deviceType).clickItem { (it as DeviceCategory).kind == 3 }
        assertTrue(onboarding.step() is SelectDeviceTypeFragment)
        assertEquals(listOf(DeviceType.Y0510, DeviceType.Y0310, DeviceType.Y0910), types())
        val labels = onboarding.step()!!.requireView().findViewById<RecyclerView>(R.id.recycler_deviceType).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_deviceName).text.toString() } }
        assertEquals(listOf("PAN & Tilt Cam Pro", "Wired Cam Pro", "Wired Cam Pro v2"), labels) // each type by its name
        onboarding.step()!!.requireView().findViewById<RecyclerView>(R.id.recycler_deviceType).clickItem { it == DeviceType.Y0310 }
        assertEquals(Y0310CameraActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }

    @Test
    fun qrCodeCameraReadsTheCodeOnTheScreenAndIsListedByItsName() {
        onMainScreen()
        val timer = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        val camera = Robolectric.buildActivity(Y0310CameraActivity::class.java).setup().get()

        camera.click(R.id.continueBtn) // step 1 makes the pairing token
        waitUntil { camera.step() !is com.belvivik.android.store.devices.onboarding.y0310.Y0310Camera1Fragment }
        camera.click(R.id.continueBtn) // step 2
        assertTrue(camera.step() is Y0310Camera3Fragment)
        camera.type(R.id.wifiName, "HomeNet")
        camera.click(R.id.wifiContinueBtn)
        camera.type(R.id.password, "secret-pass")
        camera.click(R.id.passContinueBtn)
        assertTrue(camera.step() is Pair5Fragment)

        // the camera in pairing mode, held before the phone, reads the QR code and binds with its token
        val model = androidx.lifecycle.ViewModelProvider(camera)[Y0310CameraViewModel::class.java]
        waitUntil { model.qrBitmap.value != null } // the layout's placeholder shows until the code is made
        // a user reaches the code: brought on screen, it shows whole
        val qr = camera.step()!!.requireView().findViewById<android.widget.ImageView>(R.id.wuukQRCodeTV)
        qr.requestRectangleOnScreen(android.graphics.Rect(0, 0, qr.width, qr.height), true)
        val seen = android.graphics.Rect()
        assertTrue(qr.getGlobalVisibleRect(seen) && seen.height() == qr.height)
        val sn = StandInQrCamera(pairing, DeviceType.Y0310.value).look(camera.step()!!.requireView())!!["sn"]
        waitUntil { model.deviceBoundInfo?.sn == sn } // the cloud's device_sn: the app reads device/bound
        camera.click(R.id.continue_Btn)
        camera.type(R.id.userEmail, "Garden")
        camera.click(R.id.continueBtn)
        waitUntil { camera.step() is Y0310SeriesCompleteFragment || camera.step() is CloudSuggestFragment }
        assertListed(1, "Garden")
    }

    @Test
    fun boundToAnotherAccountIsReportedAsAlreadyPaired() {
        val sn = newSn()
        state.addDevice(newAccount(), sn, DeviceType.Y0310.value, "Theirs")
        signIn(newAccount())
        val model = Y0310CameraViewModel()
        model.createToken({}, {}, {})
        waitUntil { model.deviceTokenInfo != null }
        // the camera is still bound elsewhere: the cloud rejects it (1034)
        assertEquals(null, pairing.bind(model.deviceTokenInfo!!.deviceToken, sn, DeviceType.Y0310.value))
        var failed = false
        model.deviceBoundStatus({}, { failed = true })
        waitUntil { failed }
        assertEquals(true, model.bindConflict)
    }

    @Test
    fun doorbellPairsBySoundWaveAndTakesOnlyTheDeviceSnEventOfItsToken() {
        onMainScreen()
        val doorbell = Robolectric.buildActivity(DoorbellActivity::class.java).setup().get()
        val model = androidx.lifecycle.ViewModelProvider(doorbell)[DoorbellViewModel::class.java]

        doorbell.click(R.id.continueBtn) // power up; makes the pairing token
        waitUntil { model.stepLiveData.value == DoorbellFragment.DoorbellStep.Step3 }
        doorbell.click(R.id.continueBtn)
        doorbell.type(R.id.wifiName, "HomeNet")
        doorbell.click(R.id.wifiContinueBtn)
        doorbell.type(R.id.password, "secret-pass")
        doorbell.click(R.id.passContinueBtn)
        doorbell.click(R.id.voiceListener) // the Wi-Fi as sound
        waitUntil { doorbell.findViewById<View>(R.id.actionCheckBtn).isEnabled }
        doorbell.click(R.id.actionCheckBtn)
        assertEquals(DoorbellFragment.DoorbellStep.Step5, model.stepLiveData.value)

        // a device_sn event of another pairing is not this doorbell
        StoreViewModelHolder.boundDeviceInfo.value = DeviceBoundInfo(newSn(), "d", "k", "other-token", "127.0.0.1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DoorbellFragment.DoorbellStep.Step5, model.stepLiveData.value)

        // the doorbell in pairing mode heard the tone: it binds, and the cloud's device_sn moves the app on
        StandInDoorbell(pairing).pairingMode()
        waitUntil { model.stepLiveData.value == DoorbellFragment.DoorbellStep.Step6 }
        // the naming step shows its field, not the sound step's button
        assertTrue(doorbell.findViewById<View>(R.id.name).isShown && !doorbell.findViewById<View>(R.id.actionCheckBtn).isShown)
        doorbell.type(R.id.name, "Front")
        doorbell.click(R.id.continueBtn)
        waitUntil { model.stepLiveData.value == DoorbellFragment.DoorbellStep.Step7 }
        // the last step goes on to the device list
        assertTrue(doorbell.findViewById<View>(R.id.exitBtn).isShown)
        doorbell.click(R.id.exitBtn)
        assertEquals(MainActivity::class.java.name, shadowOf(doorbell).nextStartedActivity.component!!.className)
        assertListed(1, "Front")
    }

    @Test
    fun doorbellSoundCarriesANetworkNameWithAccentsWhole() {
        // the two bytes of the first "é" fall on either side of the message's 32nd byte
        val credentials = WifiPayloadBuilder.buildPayload("0a1b2c3d4e5f", "Maison-du-Lac-été", "secret-pass")
        assertEquals("00a1b2c3d4e5f1911Maison-du-Lac-étésecret-pass", credentials.header + credentials.payload)
    }

    @Test
    fun doorbellOnAPhoneWithoutBluetoothStaysOnThePasswordStepAndSaysSo() {
        onMainScreen()
        ShadowBluetoothAdapter.setIsBluetoothSupported(false) // a phone without Bluetooth
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val doorbell = Robolectric.buildActivity(Y0110OnboardingActivity::class.java).setup().get()

        doorbell.click(R.id.powerItem) // powered by its adapter
        doorbell.click(R.id.continueBtn) // step 1 makes the pairing token
        waitUntil { doorbell.step() !is PAStep1Fragment }
        repeat(4) { doorbell.click(R.id.continueBtn) } // steps 2 to 5
        doorbell.type(R.id.wifiName, "HomeNet")
        doorbell.click(R.id.wifiContinueBtn)
        doorbell.type(R.id.password, "secret-pass")
        doorbell.click(R.id.passContinueBtn)
        assertTrue(doorbell.step() is PAStep7Fragment)
        assertTrue(dialogWith(doorbell.getString(R.string.y0110_step_4_2)) != null) // asks for Bluetooth
    }

    @Test
    fun baseStationTakesTheTokenBroadcastOverUdpAndBinds() {
        onMainScreen()
        baseStation
        val chime = Robolectric.buildActivity(ChimePairActivity::class.java).setup().get()
        val model = androidx.lifecycle.ViewModelProvider(chime)[ChimePairViewModel::class.java]
        waitUntil { model.tokenInfo != null } // step 1 makes the pairing token
        assertFalse(chime.step()!!.requireView().findViewById<View>(R.id.continueBtn).isEnabled) // until the box is ticked
        chime.check(R.id.agreeCb)
        chime.click(R.id.continueBtn)
        chime.check(R.id.agreeCb)
        chime.click(R.id.continueBtn)
        chime.click(R.id.continueBtn) // step 4 broadcasts the token every 3 s
        assertFalse(chime.findViewById<View>(R.id.continueBtn).isShown) // no Continue while it pairs

        assertEquals(baseStation.sn(), boundSn())
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS) // the success shows, then Continue
        chime.click(R.id.continueBtn)
        assertTrue(chime.step() is ChimePair5Fragment)
        chime.type(R.id.userEmail, "Hall")
        chime.click(R.id.continueBtn)
        waitUntil { state.device(baseStation.sn()).name == "Hall" }
        assertListed(1, "Hall")
    }

    @Test
    fun cameraPairsThroughItsBaseStation() {
        val base = onMainScreenWith(DeviceType.B0210)
        val camera = Robolectric.buildActivity(CameraPairActivity::class.java).setup().get()

        // step 0: the base station to pair with; the app makes its token and tells it to take a camera
        camera.step()!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewChime).clickItem { (it as Device).sn == base }
        waitUntil { camera.step() !is CameraPair0Fragment }
        val tops = camera.tops(R.id.titleStep2, R.id.ivStep2, R.id.continueBtn)
        assertTrue("step 1 reads from the top: title, picture, Continue $tops", tops[0] < tops[1] && tops[1] < tops[2])
        camera.click(R.id.continueBtn)
        camera.click(R.id.continueBtn)
        camera.click(R.id.checkbox)
        camera.click(R.id.continueBtn)
        assertTrue(camera.step() is CameraPair4Fragment)

        pairing.childPairingMode(DeviceType.Y0410.value) // the camera's sync button
        val sn = boundSn()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        camera.click(R.id.continueBtn)
        assertTrue(camera.step() is CameraPair5Fragment)
        camera.click(R.id.suggest4) // named by tapping the suggestion "Garage"
        camera.click(R.id.continueBtn)
        waitUntil { state.device(sn).name == "Garage" }
        assertEquals(base, state.device(sn).parentSn)
        assertListed(1, "Garage")
    }

    @Test
    fun cameraPairingHidesTheLoadingWhenTheBaseStationGetsNoToken() {
        val base = onMainScreenWith(DeviceType.B0210)
        val camera = Robolectric.buildActivity(Y0210CameraActivity::class.java).setup().get()
        val loading = { dialogWith("Loading…") != null }
        waitUntil { !loading() } // the base stations are listed
        state.unbind(base) // released meanwhile: the cloud makes no token for it
        camera.step()!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewChime).clickItem { (it as Device).sn == base }
        waitUntil { !loading() } // the refusal leaves the list usable
        assertTrue(camera.step() is Y0210Camera0Fragment)
    }

    @Test
    fun babyMonitorTakesTheWifiOverBluetoothAndBinds() { // a BA530, then a BA540: the paired BA530 no longer advertises
        onMainScreen()
        // the phone's Bluetooth is on, and the user allows the app to use it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val timer = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        for ((type, name) in listOf(DeviceType.BA530 to "Nursery", DeviceType.BA540 to "Playroom")) {
            val monitor = Robolectric.buildActivity(if (type == DeviceType.BA530) BA530CameraActivity::class.java else BA540CameraActivity::class.java).setup().get()

            monitor.click(R.id.continueBtn) // step 1 makes the pairing token
            waitUntil { monitor.step() !is BA530Camera1Fragment && monitor.step() !is BA540Camera1Fragment }
            val device = StandInBlePeripheral(pairing, type.value).apply { pairingMode() } // powered, its button held
            monitor.click(R.id.continueBtn)
            monitor.type(R.id.wifiName, "HomeNet")
            monitor.click(R.id.wifiContinueBtn)
            monitor.type(R.id.password, "secret-pass")
            monitor.click(R.id.passContinueBtn)
            assertTrue(monitor.step() is BA530Camera5Fragment || monitor.step() is BA540Camera5Fragment) // scans, connects, writes the Wi-Fi every 5 s
            timer.advanceTimeBy(5, TimeUnit.SECONDS)

            val sn = boundSn()
            assertEquals(device.sn(), sn)
            waitUntil { monitor.findViewById<View>(R.id.continue_Btn).isEnabled }
            monitor.click(R.id.continue_Btn)
            assertTrue(monitor.step() is BA530InputDeviceNameFragment || monitor.step() is BA540InputDeviceNameFragment)
            monitor.type(R.id.userEmail, name)
            monitor.click(R.id.continueBtn)
            waitUntil { state.device(sn).name == name }
            assertListed(if (type == DeviceType.BA530) 1 else 2, name)
        }
    }

    @Test
    fun chimePairingKeepsItsStepWhenThePhoneTurns() {
        val doorbell = onMainScreenWith(DeviceType.Y0110)
        val controller = Robolectric.buildActivity(B0110ChimeActivity::class.java).setup()
        controller.get().step()!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewChime).clickItem { (it as Device).sn == doorbell }
        waitUntil { controller.get().step() !is B0110Chime0Fragment }
        val step = controller.get().step()!!.javaClass
        controller.recreate() // the phone turned
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(step, controller.get().step()!!.javaClass)
    }

    @Test
    fun chimePairsThroughItsDoorbell() {
        val doorbell = onMainScreenWith(DeviceType.Y0110)
        val chime = Robolectric.buildActivity(B0110ChimeActivity::class.java).setup().get()

        // step 0: the doorbell to pair with; the app makes its token and tells it to take a chime
        chime.step()!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewChime).clickItem { (it as Device).sn == doorbell }
        waitUntil { chime.step() !is B0110Chime0Fragment }
        chime.click(R.id.continueBtn)
        chime.click(R.id.continueBtn)
        assertTrue(chime.step() is B0110Chime3Fragment)

        pairing.childPairingMode(DeviceType.B0110.value) // the chime's button
        val sn = boundSn()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        chime.click(R.id.continueBtn)
        chime.type(R.id.userEmail, "Porch chime")
        chime.click(R.id.continueBtn)
        waitUntil { state.device(sn).name == "Porch chime" }
        assertEquals(doorbell, state.device(sn).parentSn)
        assertListed(1, "Porch chime")
    }
}
