/*
 * Drives the Security tab's modes page with Robolectric against StubCloud and checks each result
 * both on screen and through serverModes. A new user starts with the modes Home and Away, and a
 * Night mode can be added either through RoutineApi or through the editor. Editing a mode goes
 * through four activities: AddAndEditModeActivity, then NewEnabledActionsActivity, then
 * EditTimeActivity, then a time picker dialog. Each child activity is built with launchNext, and
 * its result is handed back by hand with returnResult. The top-level helpers signInNewUser,
 * serverModes and openSecurityTab are shared with the other tests in this package.
 */
package com.belvivik.android.store.security

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.LaunchActivity
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.UserInfo
import com.belvivik.android.store.model.UserProfile
import com.belvivik.android.store.model.bean.SecurityMode
import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.network.http.service.RoutineApi
import com.belvivik.android.store.security.device.DeviceModeDesActivity
import com.belvivik.android.store.security.device.NewActionsTimeDesActivity
import com.belvivik.android.store.security.mode.AddAndEditModeActivity
import com.belvivik.android.store.security.mode.EditTimeActivity
import com.belvivik.android.store.security.mode.NewEnabledActionsActivity
import com.belvivik.android.store.security.mode.SecurityModeFragment
import com.belvivik.android.store.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Security tab's mode list, creating and editing a mode, a built-in mode's description. */
@RunWith(RobolectricTestRunner::class)
class SecurityModesTest {

    @Before
    fun setUp() {
        StubCloud.api
    }

    @Test
    fun listsModesAndDeletesOwnMode() {
        signInNewUser()
        RoutineApi.createRoutine("Night", "Weeknights", "0", "UTC", "{\"default_allow\":true}", "{\"default_allow\":true}").blockingGet()
        val security = openSecurityTab()
        val list = modeList(security)
        // Home and Away appear without being created, so a new account already has them.
        listOf("Home", "Away", "Night").forEach { list.rowWith(it) }

        // The edit button sits on the parent SecurityFragment, not on the mode page, yet it
        // changes the rows of the mode list.
        security.requireView().findViewById<View>(R.id.edit_btn).performClick()
        // Only a mode of the user's own (kind 3) offers delete.
        assertEquals(View.GONE, list.rowWith("Away").findViewById<View>(R.id.deleteBtn).visibility)
        list.rowWith("Night").findViewById<View>(R.id.deleteBtn).performClick()
        confirmDialog()

        // The server is polled first and the list second, so a failure shows whether the delete or
        // the refresh went wrong.
        waitUntil { serverModes().none { it.name == "Night" } }
        waitUntil { list.rows().none { it.findText("Night") != null } }
    }

    @Test
    fun createsNightModeAndRenamesIt() {
        signInNewUser()
        val security = openSecurityTab()
        val list = modeList(security)
        security.requireView().findViewById<View>(R.id.add_btn).performClick()

        val form = launchNext(security.requireActivity(), AddAndEditModeActivity::class.java)
        form.findViewById<EditText>(R.id.modeNameTv).setText("Night")
        form.findViewById<EditText>(R.id.modeDesTv).setText("Weeknights")
        // The record row and the notification row get the same windows, which is why the two
        // conditions are expected to be equal below.
        editNightWindows(form, R.id.vrLl)
        editNightWindows(form, R.id.notifiLl)
        form.findViewById<View>(R.id.saveBtn).performClick()
        waitUntil { form.isFinishing }

        val night = serverModes().single { it.name == "Night" }
        assertEquals(3, night.kind)
        val windows = night.recordCondition!!.conditions!!
        // The windows keep the order they were entered: the edited default window (22:00–23:59)
        // comes first and the added one (00:00–06:00) second.
        assertEquals(listOf(listOf(22, 0, 23, 59), listOf(0, 0, 6, 0)), windows.map { listOf(it.startHour, it.startMinute, it.endHour, it.endMinute) })
        // Days 1 to 5 are what is left after Sun and Sat are unticked from the default full week,
        // which puts Sun at 0 and Sat at 6.
        assertTrue(windows.all { it.allow == true && it.weekDay == listOf(1, 2, 3, 4, 5) })
        assertEquals(night.recordCondition, night.notificationCondition)

        // The list reloads with the new mode; tapping it opens the editor on it.
        list.rowWith("Night").findViewById<View>(R.id.deviceLayout).performClick()
        val edit = launchNext(security.requireActivity(), AddAndEditModeActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.modeNameTv)
        assertEquals("Night", name.text.toString())
        name.setText("Night shift")
        edit.findViewById<View>(R.id.saveBtn).performClick()
        waitUntil { edit.isFinishing }
        // Matching by uuid proves that the rename updated the existing mode and did not create a
        // second one.
        val renamed = serverModes().single { it.uuid == night.uuid }
        assertEquals("Night shift", renamed.name)
        assertEquals(night.recordCondition, renamed.recordCondition)
        list.rowWith("Night shift")
    }

    @Test
    fun showsBuiltInModeDescription() {
        signInNewUser()
        val security = openSecurityTab()
        modeList(security).rowWith("Away").findViewById<View>(R.id.deviceLayout).performClick()

        val description = launchNext(security.requireActivity(), DeviceModeDesActivity::class.java)
        assertEquals("Away", description.findViewById<TextView>(R.id.modeNameTv).text.toString())
        assertEquals("Record events and notify", description.findViewById<TextView>(R.id.modeDesTv).text.toString())
        description.findViewById<View>(R.id.notifiLl).performClick()

        val actions = launchNext(description, NewActionsTimeDesActivity::class.java)
        assertEquals(actions.getString(R.string.device_mode_video_notification), actions.findViewById<TextView>(R.id.hbTitle).text.toString())
        // Built-in modes carry no time windows: the list says so.
        actions.findViewById<RecyclerView>(R.id.rv).rowWith(actions.getString(R.string.edit_mode_no_condition))
    }

    /**
     * Tab index 1 of typeTab holds the modes page; the page is then polled for until its view
     * exists.
     */
    private fun modeList(security: SecurityFragment): RecyclerView {
        security.requireView().findViewById<TabLayout>(R.id.typeTab).getTabAt(1)!!.view.performClick()
        var page: SecurityModeFragment? = null
        waitUntil { page = security.childFragmentManager.fragments.filterIsInstance<SecurityModeFragment>().firstOrNull(); page?.view != null }
        return page!!.requireView().findViewById(R.id.rv)
    }

    /** Record or notify 22:00–23:59 and 00:00–06:00 on weekdays, as a user sets it up from the default whole week. */
    private fun editNightWindows(form: AddAndEditModeActivity, row: Int) {
        form.findViewById<View>(row).performClick()
        val rule = launchNext(form, NewEnabledActionsActivity::class.java)
        val windows = rule.findViewById<RecyclerView>(R.id.rv)
        // The default window is 00:00–23:59 and its row starts with " 00:00". Changing only the
        // start to 22 therefore gives 22:00–23:59, and a window added after it starts at 00:00, so
        // changing only its end gives 00:00–06:00.
        windows.rowWith(" 00:00").findViewById<View>(R.id.itemLayout).performClick()
        editWindow(rule, start = "22", end = null)
        rule.findViewById<View>(R.id.addBtn).performClick()
        editWindow(rule, start = null, end = "06")
        // Rows are found by the start time text, which carries a leading space.
        windows.rowWith(" 22:00")
        assertEquals("Mon, Tue, Wed, Thu, Fri", windows.rowWith(" 06:00").findViewById<TextView>(R.id.weekTv).text.toString())
        rule.findViewById<View>(R.id.saveBtn).performClick()
        // Robolectric does not deliver activity results on its own, so the rule screen's result is
        // passed to the form here.
        returnResult(rule, form)
    }

    /**
     * A null hour leaves that end of the window as it is. Sun and Sat start ticked, and one tap on
     * each unticks them, which leaves the weekdays.
     */
    private fun editWindow(rule: Activity, start: String?, end: String?) {
        val edit = launchNext(rule, EditTimeActivity::class.java)
        start?.let { pickHour(edit, R.id.openStartTimeCl, it) }
        end?.let { pickHour(edit, R.id.openEndTimeCl, it) }
        val days = edit.findViewById<RecyclerView>(R.id.daysListRv)
        days.rowWith("Sun").performClick()
        days.rowWith("Sat").performClick()
        edit.findViewById<View>(R.id.saveBtn).performClick()
        returnResult(edit, rule)
    }
}

const val PASSWORD = "password123"

/** A new verified account on the stand-in, signed in the way SignInFragment does it. */
fun signInNewUser(): String {
    // A random address keeps the accounts apart when several tests add users to the same StubCloud
    // state.
    val email = "security-${UUID.randomUUID()}@example.com"
    StubCloud.api.state().addUser(email, PASSWORD, true)
    // Logs in through the app's HTTP service; a missing data field makes the non-null assertion
    // fail the test.
    val info = HTTPServiceFactory.apiService.loginUser(email, PASSWORD).blockingGet().data!!
    // Stores the id, token, profile and mqtt value in User, and the screens opened after this read
    // from it.
    User.signIn(UserInfo(info.id, info.token, UserProfile(email = info.email!!, username = info.username), mqtt = info.mqtt!!))
    return email
}

/** The user's modes as the stand-in holds them, read through the app's own API. */
fun serverModes(): List<SecurityMode> = HTTPServiceFactory.apiService.getSecurityModes().blockingGet().data!!

/** Starts the app from its launcher and opens the Security tab; returns the tab's fragment. */
fun openSecurityTab(): SecurityFragment {
    // The setup of LaunchActivity must end by starting MainActivity, because launchNext fails on
    // any other class.
    val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    val main = launchNext(launch, MainActivity::class.java)
    // Setting selectedItemId switches the bottom navigation just as a tap would.
    main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_security
    var fragment: SecurityFragment? = null
    waitUntil { fragment = main.supportFragmentManager.fragments.filterIsInstance<SecurityFragment>().firstOrNull(); fragment?.view != null }
    return fragment!!
}
