package com.belvivik.android.store

import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvivik.android.store.account.AccountKit
import com.belvivik.android.store.util.AppPreferences
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.belvivik.android.store.model.DeviceType
import stubs.device.Pairing
import stubs.device.StandInBaseStation
import stubs.device.StandInBlePeripheral
import stubs.device.StandInDevice
import stubs.server.CloudApi

/**
 * The start command (build/start.sh), not a test: starts the stand-ins (cloud API with its MQTT events,
 * the stand-in devices: the P2P link, a B0210 base station on the LAN, a BA530 baby monitor in
 * Bluetooth pairing mode; README says how each is put in pairing mode), opens the
 * launcher activity in Robolectric as a user would, prints the screen that shows and writes it to
 * app/target/start-screen.png. With -Dstart.user=true a signed-in user is stored first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowHostSurfaceView::class, ShadowHostGLSurfaceView::class])
class StartApp {
    @Test fun start() {
        StubCloud.api
        System.setProperty("store.mqtt.url", "tcp://127.0.0.1:1883")
        StubCloud.api.state().publisher = CloudApi.Mqtt("127.0.0.1:1883", null, null)
        val link = StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
        link.unbound = java.util.function.Consumer { sn -> StubCloud.api.state().unbind(sn) }
        val pairing = Pairing(StubCloud.api.url(), link)
        StandInBaseStation(pairing).listen("127.0.0.1")
        System.setProperty("onboarding.b0210.broadcast.host", "127.0.0.1")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true) // the phone's Bluetooth is on
        StandInBlePeripheral(pairing, DeviceType.BA530.value).pairingMode()
        if (java.lang.Boolean.getBoolean("start.user")) AppPreferences.user = AccountKit.userInfo(AccountKit.account())
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val next = AccountKit.nextStartedWhere { true }
        val activity = AccountKit.start(next)
        val fragment = next.getStringExtra("fragment_class")
        println("[start] screen: ${activity.javaClass.name}" + (fragment?.let { " showing $it" } ?: ""))
        texts(activity.window.decorView).forEach { println("[start]   $it") }
        val root = activity.window.decorView
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[start] screenshot: ${png.absolutePath}")
        } catch (e: Throwable) {
            println("[start] no screenshot: $e")
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank()) ->
            listOf("${view.javaClass.simpleName}: ${view.text.ifBlank { view.hint }}")
        else -> emptyList()
    }
}
