/*
 * Checks the Security tab's device page by building real activities with Robolectric and reading
 * the results back from StubCloud's state. Each test signs in a fresh user, adds devices straight
 * into that state, opens the tab, and then polls with waitUntil until the SecurityDeviceFragment
 * child and its rows exist. The first test assigns the user mode Night to a device through
 * ChangeModeActivity and reopens the picker to see the mode ticked. The second selects all devices
 * and checks which serials reach ChangeModeActivity. Sign-in, tab opening and mode reading come
 * from helpers in SecurityModesTest.
 */
package com.belvivik.android.store.security

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.network.http.service.RoutineApi
import com.belvivik.android.store.security.device.ChangeModeActivity
import com.belvivik.android.store.security.device.SecurityDeviceFragment
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Security tab's device page assigns a mode to a device. */
@RunWith(RobolectricTestRunner::class)
class SecurityDevicesTest {

    @Before
    fun setUp() {
        // Only reads StubCloud.api and throws the value away, so the read matters only for what
        // its first access sets up.
        StubCloud.api
    }

    @Test
    fun assignsModeToDevice() {
        val email = signInNewUser()
        StubCloud.api.state().addDevice(email, "SECY031001", 4, "Front Door")
        // Night is created through the app's own RoutineApi before the tab opens, and its result
        // is ignored, so its uuid is looked up by name on the next line.
        RoutineApi.createRoutine("Night", "Weeknights", "0", "UTC", "{\"default_allow\":true}", "{\"default_allow\":true}").blockingGet()
        val night = serverModes().single { it.name == "Night" }
        val security = openSecurityTab()
        var page: SecurityDeviceFragment? = null
        // page is assigned inside the lambda so that the fragment found on the last successful
        // poll is still held once the wait ends.
        waitUntil { page = security.childFragmentManager.fragments.filterIsInstance<SecurityDeviceFragment>().firstOrNull(); page?.view != null }
        val devices = page!!.requireView().findViewById<RecyclerView>(R.id.rv)

        // This click on the device row is what starts ChangeModeActivity, which launchNext picks
        // up below.
        devices.rowWith("Front Door").performClick()
        assertFalse(page!!.requireView().findViewById<View>(R.id.message_tv).isShown) // a device is listed: the empty page's words stay hidden
        val change = launchNext(security.requireActivity(), ChangeModeActivity::class.java)
        change.findViewById<RecyclerView>(R.id.listRv).rowWith("Night").findViewById<View>(R.id.itemView).performClick()
        change.findViewById<View>(R.id.saveBtn).performClick()
        // The device's mode is checked on the server only after the picker finishes, which marks
        // the save as done.
        waitUntil { change.isFinishing }
        assertEquals(night.uuid, StubCloud.api.state().device("SECY031001").modeUuid)

        // The device page reloads the rules and shows the device's mode; opening it again has that mode ticked.
        devices.rowWith("Night").performClick()
        val again = launchNext(security.requireActivity(), ChangeModeActivity::class.java)
        assertEquals(View.VISIBLE, again.findViewById<RecyclerView>(R.id.listRv).rowWith("Night").findViewById<View>(R.id.moreIv).visibility)
    }

    @Test
    fun selectAllLeavesOutDevicesThatTakeNoMode() {
        val email = signInNewUser()
        StubCloud.api.state().addDevice(email, "SECY031002", 4, "Porch")
        StubCloud.api.state().addDevice(email, "SECB021002", 2, "Base") // a base station takes no mode
        val security = openSecurityTab()
        var page: SecurityDeviceFragment? = null
        waitUntil { page = security.childFragmentManager.fragments.filterIsInstance<SecurityDeviceFragment>().firstOrNull(); page?.view != null }
        val devices = page!!.requireView().findViewById<RecyclerView>(R.id.rv)
        // Both rows are awaited so that select-all runs after both devices are listed.
        devices.rowWith("Porch")
        devices.rowWith("Base")

        security.requireView().findViewById<View>(R.id.edit_btn).performClick()
        page!!.requireView().findViewById<View>(R.id.select_all_btn).performClick()
        page!!.requireView().findViewById<View>(R.id.changeModeBtn).performClick()
        val change = launchNext(security.requireActivity(), ChangeModeActivity::class.java)
        // The serials arrive as one string extra, so the checks use substring matching and do not
        // depend on how the list is joined.
        val sns = change.intent.getStringExtra(ChangeModeActivity.DEVICE_LIST)!!
        assertTrue(sns.contains("SECY031002"))
        assertFalse(sns.contains("SECB021002"))
    }
}
