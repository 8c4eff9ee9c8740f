/*
 * Robolectric tests check the device cards against state served by a local StandInDevice server as
 * well as the stub cloud. Each test registers a device at the cloud and the matching entry at the
 * device server, edits that entry's state map, signs in and opens the list. It then waits until
 * the cards show what the device answered: asleep, online, offline or outdated firmware. The
 * server starts once, and its port is published so that the app connects to it.
 */
package com.belvivik.android.store.devices

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.StandInDevice

/** The cards' state read from the cameras themselves (stand-in cameras on loopback). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeviceLinkTest {
    companion object {
        /**
         * Being lazy, the server starts once, on first use; it is started with 0 and its real
         * port() is published in p2p.device.port.
         */
        private val cameras by lazy {
            StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
        }

        @BeforeClass @JvmStatic
        fun setUp() {
            // Touching both here makes the stub cloud and the device server run before any test
            // signs in.
            StubCloud.api
            cameras
        }
    }

    /**
     * The same serial is registered at the cloud as a Y0310 and at the device server under "USE-"
     * and "dsk-" plus the serial; the returned device's state map is what the tests edit.
     */
    private fun camera(email: String, name: String): Pair<String, StandInDevice.Device> {
        val sn = newSn()
        StubCloud.api.state().addDevice(email, sn, DeviceType.Y0310.value, name)
        return sn to cameras.addDevice("USE-$sn", "dsk-$sn")
    }

    @Test
    fun sleepingCameraIsWokenFromItsCard() {
        val email = newAccount()
        val (_, den) = camera(email, "Den")
        // With switch_status 0 the card is expected to show sleep; after the wake is confirmed the
        // test expects the device to hold 1.
        den.state["switch_status"] = 0
        signIn(email)
        val (_, list) = openDeviceList(1)
        waitUntil { list.devices[0].isSleep && list.card(0).findViewById<View>(R.id.sleepView).visibility == View.VISIBLE }
        assertTrue(list.card(0).findViewById<View>(R.id.sleep_mode_tv).isShown)

        list.card(0).findViewById<View>(R.id.sleepView).performClick()
        (dialogWith(RuntimeEnvironment.getApplication().getString(R.string.dialog_off_sleep_mode)) as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { !list.devices[0].isSleep }
        assertEquals(1, (den.state["switch_status"] as Number).toInt())
    }

    @Test
    fun cardShowsWhetherItsCameraAnswers() { // rule: online state
        // Loft is registered only at the cloud, with no device behind it, so it is the card
        // expected to be offline; Shed reports base_version 0.9.0 and is expected to show the
        // update button.
        val email = newAccount("Loft" to DeviceType.Y0310)
        camera(email, "Porch")
        camera(email, "Shed").second.state["base_version"] = "0.9.0"
        signIn(email)
        val (_, list) = openDeviceList(3)
        // Waits for info from the two answering devices and for the first card's offline state
        // before reading the cards.
        waitUntil { list.devices[1].info != null && list.devices[2].info != null && list.devices[0].onlineStatus.isOffline }
        // offline: its help; too old a firmware: the update button; neither on the camera that answers
        assertEquals(listOf(true, false, false), (0..2).map { list.card(it).findViewById<View>(R.id.offline_help_tv).isShown })
        assertEquals(listOf(false, false, true), (0..2).map { list.card(it).findViewById<View>(R.id.update_btn).isShown })
    }

    @Test
    fun baseStationCardThatAnswersEndsUnderItsNameRow() { // hidden offline/update views take no row
        val email = newAccount()
        val hub = StubCloud.api.state().addDevice(email, newSn(), DeviceType.B0210.value, "Hub")
        // The hub is served under the cloud record's own did and dsk rather than the "USE-"/"dsk-"
        // form.
        cameras.addDevice(hub.did, hub.dsk)
        signIn(email)
        val (_, list) = openDeviceList(1)
        waitUntil { list.devices[0].info != null }
        val card = list.card(0).findViewById<View>(R.id.content_view)
        // The card's height equals the name row's bottom plus padding only if the hidden offline
        // and update views take no layout space.
        assertEquals(card.findViewById<View>(R.id.name_tv).bottom + card.paddingBottom, card.height)
    }
}
