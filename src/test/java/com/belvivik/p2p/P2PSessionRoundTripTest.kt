/*
 * Runs P2PSession requests end to end against one StandInDevice that all the tests share. The
 * device is started with port 0, and its real port is read back with port(). Before the tests,
 * p2p.device.port points the connection layer at that port, and P2PConnectionManager is
 * initialised with a key handler. Each test registers a device id and key with addDevice, opens a
 * session for a DeviceType, and checks what the reads return or the P2PException code of the
 * failure. The cases cover V1 and default connections, a file download, a timeout, a key retry,
 * and devices that were never added.
 */
package com.belvivik.p2p

import android.app.Application
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.p2p.P2PSession
import android.os.Looper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.device.StandInDevice

/**
 * The camera link as the app uses it, against the stand-in device on loopback: the native
 * stand-in (libp2p) carries the app's frames to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class P2PSessionRoundTripTest {
    companion object {
        /**
         * Started once for the whole class; each test uses its own device id and serial on this
         * shared device.
         */
        private val device = StandInDevice().start(0)

        @BeforeClass
        @JvmStatic
        fun pointAtDevice() {
            // Set before any connection is opened, so that connections reach the port the device
            // listens on.
            System.setProperty("p2p.device.port", device.port().toString())
            // What MainApplication does at start; the handler looks up a device's current key.
            P2PConnectionManager.initialize(File.createTempFile("p2p", ".log").path) { sn ->
                if (sn == "SN-ROTATED") "NEWKEY" else null
            }
        }
    }

    @Test
    fun readsInfoAndASettingChangesItAndReadsItBack() {
        // The key given to addDevice and the one in the connect params are both KEY1.
        device.addDevice("WKCAM-000510-AAAAA", "KEY1")
        val session = P2PSession.create(DeviceType.Y0510, P2PConnectParams("SN-510", "WKCAM-000510-AAAAA", "KEY1", "server"))

        val info = session.getDeviceInfo().blockingGet()
        assertEquals(80, info.signal)
        assertEquals("1.2.3", info.baseVersion.toString())
        assertTrue(session.getCameraLightStatus().blockingGet())

        // Writing 0 turns the light off, and the next read shows false, so the device keeps the
        // setting between requests.
        session.setCameraLightStatus(0).blockingGet()

        assertFalse(session.getCameraLightStatus().blockingGet())
    }

    @Test
    fun aLegacyDoorbellAnswersOverThePpcsLinkAndItsOwnPackets() {
        device.addDevice("XMDB-000001-AAAAA", "")
        // The fifth argument, P2PVersion.V1, is passed only for the W0001 doorbells; the other
        // sessions use the default.
        val session = P2PSession.create(DeviceType.W0001, P2PConnectParams("SN-W0001", "XMDB-000001-AAAAA", "", "server", P2PVersion.V1))

        val pir = session.getPIRInfo().blockingGet()

        assertTrue(pir.isEnabled())
        assertEquals(50, pir.sensitivity)
        assertEquals(2, pir.detectionMode)
    }

    @Test
    fun theLampSocketReportsItsBulbAndTakesTheLightsTimer() {
        device.addDevice("WKCAM-000910-LAMPS", "")
        val session = P2PSession.create(DeviceType.Y0910, P2PConnectParams("SN-910", "WKCAM-000910-LAMPS", "", "server"))

        assertEquals(1, session.getBulbConnectState().blockingGet())
        // The timer is read back through getDeviceInfo: setting 120 must give a bulbTimer of 120.
        session.setBulbTimer(120).blockingGet()

        assertEquals(120, session.getDeviceInfo().blockingGet().bulbTimer)
    }

    @Test
    fun aLegacyDoorbellReadsItsRingtoneFromItsStatusPackets() {
        device.addDevice("XMDB-000002-AAAAA", "")
        val session = P2PSession.create(DeviceType.W0001, P2PConnectParams("SN-W0001-R", "XMDB-000002-AAAAA", "", "server", P2PVersion.V1))

        val ringtone = session.getRingtoneInfo().blockingGet()

        assertEquals(60, ringtone.volume)
        assertEquals(1, ringtone.sound)
    }

    @Test
    fun aCommandTheModelLacksFailsAsUnsupportedBeforeAnythingIsSent() {
        val session = P2PSession.create(DeviceType.B0210, P2PConnectParams("SN-B0210", "WKHUB-000000-NONE", "", "server"))

        // No device is added for this id. The code is -1003 rather than the not-online code an
        // unknown device gives in the last test, which shows the check runs before any connect.
        val error = session.getBulbConnectState().test().awaitDone(10, TimeUnit.SECONDS).errors().single() as P2PException
        assertEquals(-1003, error.code)
    }

    @Test
    fun aPictureOnTheCameraIsDownloadedToAFile() {
        device.addDevice("WKCAM-000310-FILES", "")
        val session = P2PSession.create(DeviceType.Y0310, P2PConnectParams("SN-FILES", "WKCAM-000310-FILES", "", "server"))
        val destination = File.createTempFile("snap", ".jpg")

        val download = session.transferFile("/sd/snap.jpg", destination.path).test()
        // Work posted to the main looper does not run by itself under Robolectric, so the loop
        // idles it every 50 ms until the download ends.
        while (!download.await(50, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()

        download.assertValue(destination.path)
        assertTrue(destination.readText().startsWith("stand-in imageValue"))
    }

    @Test
    fun aDeviceThatDoesNotAnswerGivesTheRequestTimeout() {
        // muted leaves the registered device silent, so the request can end only through its own
        // timeout.
        device.addDevice("WKCAM-000999-MUTED", "").muted = true
        val connection = P2PConnectionManager.getOrCreateConnection(P2PConnectParams("SN-MUTE", "WKCAM-000999-MUTED", "", "server"))
        val failed = CountDownLatch(1)
        // Written on the callback thread and read after await; the latch's countdown makes the
        // write visible to the test thread.
        var code = 0
        connection.addListener(object : P2PCallback {
            override fun onResponse(response: P2PResponse) = Unit
            override fun onRequestError(request: P2PRequest, error: P2PException) {
                code = error.code
                failed.countDown()
            }
        })
        // The 1-second request timeout ends well inside the 10-second wait on the latch.
        connection.send(P2PRequest(1, P2PMethod.Lock.getDeviceInfo(), ByteArray(0), timeoutSeconds = 1))

        assertTrue(failed.await(10, TimeUnit.SECONDS))
        assertEquals(P2PException.ERROR_REQUEST_TIMEOUT, code)
    }

    @Test
    fun aRotatedKeyIsLookedUpAndTheConnectRetried() {
        device.addDevice("WKCAM-000777-ROTAT", "NEWKEY")
        // The connect starts with OLDKEY while the device holds NEWKEY, so reading signal 80 needs
        // the handler's key and a retried connect.
        val session = P2PSession.create(DeviceType.Y0310, P2PConnectParams("SN-ROTATED", "WKCAM-000777-ROTAT", "OLDKEY", "server"))

        assertEquals(80, session.getDeviceInfo().blockingGet().signal)
    }

    @Test
    fun anUnknownDeviceFailsTheRequestWithTheConnectError() {
        // This id is never added, so the connect fails and the request ends with
        // ERROR_DEVICE_NOT_ONLINE.
        val session = P2PSession.create(DeviceType.Y0310, P2PConnectParams("SN-NONE", "WKCAM-000000-NONE", "", "server"))

        val error = session.getDeviceInfo().test().awaitDone(10, TimeUnit.SECONDS).errors().single() as P2PException
        assertEquals(P2PException.ERROR_DEVICE_NOT_ONLINE, error.code)
    }
}
