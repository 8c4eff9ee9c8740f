package com.belvivik.android.store.devices.onboarding

import android.content.Context
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellActivity
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellFragment
import com.belvivik.android.store.devices.onboarding.doorbell.DoorbellViewModel
import com.belvivik.android.store.devices.onboarding.y0310.Pair5Fragment
import com.belvivik.android.store.devices.onboarding.y0310.Y0310Camera3Fragment
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraActivity
import com.belvivik.android.store.devices.onboarding.y0310.Y0310CameraViewModel
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.waitUntil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pairing from the Devices tab: category and type selection, a QR-code camera, the doorbell, and their rules. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val state get() = StubCloud.api.state()

    @Before
    fun setUp() {
        StubCloud.api
        // the B0210 broadcast never leaves the host in tests
        System.setProperty("onboarding.b0210.broadcast.host", "127.0.0.1")
        System.setProperty("onboarding.trial.url", StubCloud.api.url() + "store/trial")
        // no Wi-Fi: the Wi-Fi steps fall back to typing the network name
        (RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun FragmentActivity.step(): Fragment? = supportFragmentManager.findFragmentById(R.id.contentFrame)

    private fun RecyclerView.clickItem(matches: (Any?) -> Boolean) {
        val adapter = adapter as BaseQuickAdapter<*, *>
        val position = adapter.data.indexOfFirst(matches)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun FragmentActivity.type(id: Int, text: String) = step()!!.requireView().findViewById<EditText>(id).setText(text)

    private fun FragmentActivity.click(id: Int) {
        step()!!.requireView().findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun addButtonCategoryAndTypeOpenThePairingOfThatType() {
        signIn(newAccount())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.add_btn).performClick()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        onboarding.findViewById<RecyclerView>(R.id.recycler_deviceType).clickItem { (it as DeviceCategory).kind == 3 }
        assertTrue(onboarding.step() is SelectDeviceTypeFragment)
        onboarding.step()!!.requireView().findViewById<RecyclerView>(R.id.recycler_deviceType).clickItem { it == DeviceType.Y0310 }
        assertEquals(Y0310CameraActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }

    @Test
    fun qrCodeCameraPairsNamesAndCompletes() {
        val email = newAccount()
        signIn(email)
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

        // the camera reads the QR code on the phone and reports its token
        val model = androidx.lifecycle.ViewModelProvider(camera)[Y0310CameraViewModel::class.java]
        val qr = camera.step()!!.requireView().findViewById<ImageView>(R.id.wuukQRCodeTV)
        waitUntil { model.qrBitmap.value != null } // the layout's placeholder shows until the code is made
        // a user reaches the code: brought on screen, it shows whole
        qr.requestRectangleOnScreen(android.graphics.Rect(0, 0, qr.width, qr.height), true)
        val seen = android.graphics.Rect()
        assertTrue(qr.getGlobalVisibleRect(seen) && seen.height() == qr.height)
        val wifi = JSONObject(decode((qr.drawable as android.graphics.drawable.BitmapDrawable).bitmap))
        assertEquals("HomeNet", wifi.getString("ssid"))
        assertEquals("secret-pass", wifi.getString("pwd"))
        val sn = newSn()
        state.bindDevice(wifi.getString("code"), sn, DeviceType.Y0310.value, null)

        camera.click(R.id.continueBtn) // waits for the camera, then polls device/bound
        timer.advanceTimeBy(1, TimeUnit.MINUTES)
        waitUntil { model.deviceBoundInfo?.sn == sn }
        camera.click(R.id.continue_Btn)
        camera.type(R.id.userEmail, "Garden")
        camera.click(R.id.continueBtn)
        waitUntil { state.device(sn).settings["device_name"] == "Garden" }
        waitUntil { camera.step() is Y0310SeriesCompleteFragment || camera.step() is CloudSuggestFragment }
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
        assertEquals(null, state.bindDevice(model.deviceTokenInfo!!.deviceToken, sn, DeviceType.Y0310.value, null))
        var failed = false
        model.deviceBoundStatus({}, { failed = true })
        waitUntil { failed }
        assertEquals(true, model.bindConflict)
    }

    @Test
    fun doorbellPlaysItsWifiAndTakesOnlyTheDeviceSnEventOfItsToken() {
        val email = newAccount()
        signIn(email)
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
        val token = model.deviceTokenInfo!!.deviceToken
        StoreViewModelHolder.storeCart.value = DeviceBoundInfo(newSn(), "d", "k", "other-token", "127.0.0.1")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(DoorbellFragment.DoorbellStep.Step5, model.stepLiveData.value)

        val sn = newSn()
        val info = state.bindDevice(token, sn, DeviceType.W0001.value, null)!!
        StoreViewModelHolder.storeCart.value = DeviceBoundInfo(sn, info["did"] as String, info["dsk"] as String, token, "127.0.0.1")
        waitUntil { model.stepLiveData.value == DoorbellFragment.DoorbellStep.Step6 }
        // the naming step shows its field, not the sound step's button
        assertTrue(doorbell.findViewById<View>(R.id.name).isShown && !doorbell.findViewById<View>(R.id.actionCheckBtn).isShown)
        doorbell.type(R.id.name, "Front")
        doorbell.click(R.id.continueBtn)
        waitUntil { model.stepLiveData.value == DoorbellFragment.DoorbellStep.Step7 }
        assertEquals("Front", state.device(sn).settings["device_name"])
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
