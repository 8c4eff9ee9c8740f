/*
 * Robolectric tests cover the device list tab against the stub cloud. Each test creates an account
 * with devices in the stub's state, signs in and opens the list expecting a given number of cards.
 * It then drives cards, dialogs and started intents, checking both the UI and what the stub
 * recorded. Several tests open the list a second time, because saved order, cloud-held snoozes,
 * cached banners and motion-setting checks only show on a later load.
 */
package com.belvivik.android.store.devices

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.DeviceHelpUrls
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeviceListTest {
    companion object {
        @BeforeClass @JvmStatic
        fun cloud() {
            // Touching the stub starts it before any test signs in.
            StubCloud.api
        }
    }

    private val state get() = StubCloud.api.state()

    @Test
    fun accountWithThreeDevicesShowsThreeCardsAndRefreshes() {
        val email = newAccount("Backyard" to DeviceType.Y0310, "Front Door" to DeviceType.Y0210, "Nursery" to DeviceType.BA530)
        signIn(email)
        val (main, list) = openDeviceList(3)
        val bar = main.get().findViewById<View>(R.id.navigation_bar)
        assertEquals(main.get().getString(R.string.devices_title), bar.findViewById<TextView>(R.id.navigation_bar_tv_title).text.toString())
        assertEquals(listOf("Backyard", "Front Door", "Nursery"), list.devices.map { it.name })
        assertEquals("Backyard", list.card(0).findViewById<TextView>(R.id.name_tv).text.toString())

        // pull to refresh picks up a device added meanwhile
        state.addDevice(email, newSn(), DeviceType.Y0510.value, "Garage")
        val refresh = main.get().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        // SwipeRefreshLayout keeps its listener in the private field mListener; it is read by
        // reflection and called directly in place of a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The device added meanwhile is expected last, as the fourth card.
        waitUntil { list.devices.size == 4 }
        assertEquals("Garage", list.devices[3].name)
    }

    @Test
    fun cardOpensLiveViewAndItsSettingsIconOpensSettings() {
        signIn(newAccount("Porch" to DeviceType.Y0310))
        val (main, list) = openDeviceList(1)
        val sn = list.devices[0].sn

        // Both taps pass the device's serial under "device_id"; only the target activity differs.
        list.card(0).findViewById<View>(R.id.cover_iv).performClick()
        val live = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.belvivik.android.store.devices.live.LiveActivity", live.component!!.className)
        assertEquals(sn, live.getStringExtra("device_id"))

        list.card(0).findViewById<View>(R.id.settings_btn).performClick()
        val settings = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.belvivik.android.store.devices.settings.DeviceSettingsActivity", settings.component!!.className)
        assertEquals(sn, settings.getStringExtra("device_id"))
    }

    @Test
    fun reorderedDevicesKeepTheirOrderWhenReopened() {
        signIn(newAccount("A" to DeviceType.Y0310, "B" to DeviceType.Y0210, "C" to DeviceType.BA530))
        val (main, _) = openDeviceList(3)
        main.get().findViewById<View>(R.id.sort_btn).performClick()
        // The sort button's started intent is replayed into a container activity that hosts the
        // sorting list.
        val sorting = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        val rows = sorting.get().findViewById<RecyclerView>(R.id.list_rv)
        waitUntil { rows.childCount == 3 }
        val adapter = rows.adapter as SortedDeviceAdapter

        // drag "A" below "B", then below "C"
        for (to in 1..2) {
            adapter.onItemDragMoving(rows.findViewHolderForAdapterPosition(to - 1)!!, rows.findViewHolderForAdapterPosition(to)!!)
            shadowOf(Looper.getMainLooper()).idle()
        }
        sorting.get().findViewById<View>(R.id.confirm_btn).performClick()
        waitUntil { sorting.get().isFinishing }

        // A fresh list must load in the saved order B, C, A.
        val (_, list) = openDeviceList(3)
        assertEquals(listOf("B", "C", "A"), list.devices.map { it.name })
    }

    @Test
    fun bellSnoozesTheDeviceAtTheCloud() {
        signIn(newAccount("Hall" to DeviceType.Y0310))
        val (_, list) = openDeviceList(1)

        list.card(0).findViewById<View>(R.id.smallBellbtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // the boxes a user reads: motion, for 1 hour
        val boxes = dialog.window!!.decorView.touchables.filterIsInstance<CheckBox>()
        boxes.single { it.text == dialog.context.getString(R.string.devices_motion) }.isChecked = true
        boxes.single { it.text == dialog.context.getString(R.string.devices_1_hour) }.isChecked = true
        dialog.findViewById<Button>(R.id.okBtn).performClick()

        // A selected bell shows that the snooze is active.
        waitUntil { list.card(0).findViewById<View>(R.id.smallBellbtn).isSelected }

        // the cloud keeps the snooze: a new list shows it, and a tap there ends it
        val (_, again) = openDeviceList(1)
        waitUntil { again.devices[0].isHasSnoozeRule }
        again.card(0).findViewById<View>(R.id.smallBellbtn).performClick()
        (dialogWith(RuntimeEnvironment.getApplication().getString(R.string.dialog_the_divice_has_been_snoozed)) as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // set back only once the cloud has answered
        waitUntil { !again.devices[0].isHasSnoozeRule }
    }

    @Test
    fun deviceSharedWithTheUserCanBeAccepted() {
        val owner = newAccount()
        val sn = state.addDevice(owner, newSn(), DeviceType.Y0310.value, "Shop").sn
        val email = newAccount("Home" to DeviceType.Y0210)
        state.share(sn, email, false)
        signIn(email)
        val (_, list) = openDeviceList(1)

        // the pending share is offered once the cloud's share list is in, which loads beside the devices
        waitUntil { dialogWith(owner) != null }
        dialogWith(owner)!!.findViewById<View>(R.id.acceptBtn).performClick()
        waitUntil { list.devices.size == 2 }
        assertEquals("shared", list.devices.single { it.sn == sn }.category)
    }

    @Test
    fun trialReminderCountsOnlyTrialsEndingWithinAWeek() { // rule: trial days left
        val email = newAccount()
        // subEnd counts seconds from state.now(): 10 * 86_400 puts Far's trial 10 days ahead, and
        // Over's trial ended 60 seconds ago.
        state.addDevice(email, newSn(), DeviceType.Y0310.value, "Far").apply { subStatus = 2; subEnd = state.now() + 10 * 86_400 }
        state.addDevice(email, newSn(), DeviceType.Y0510.value, "Over").apply { subStatus = 2; subEnd = state.now() - 60 }
        signIn(email)
        openDeviceList(2)
        // a trial 10 days from its end is not counted, so the expired one is reminded of
        assertNotNull(dialogWith(RuntimeEnvironment.getApplication().getString(R.string.cloud_suggest_device_list_expired)))
    }

    @Test
    fun offlineCardOpensTheModelsHelpPage() {
        signIn(newAccount("Attic" to DeviceType.Y0210))
        val (main, list) = openDeviceList(1)

        list.card(0).findViewById<View>(R.id.offline_view).performClick()
        val help = shadowOf(main.get()).nextStartedActivity
        assertEquals("com.belvivik.android.store.base.WebViewActivity", help.component!!.className)
        assertEquals(DeviceHelpUrls.getUrl(DeviceType.Y0210), help.getStringExtra("URL"))
    }

    @Test
    fun noMotionReminderWhenNoDeviceNeedsOne() { // the reminder lists devices, so none means no reminder
        signIn(newAccount("Yard" to DeviceType.Y0310))
        // the first list shows the settings guide; the motion settings are checked from the next one on
        openDeviceList(1)
        val (main, _) = openDeviceList(1)
        // A non-zero check time shows that the motion check ran on the second list, even though it
        // showed no reminder.
        waitUntil { AppPreferences.motionSettingLastCheckTime != 0L }
        assertNull(dialogWith(main.get().getString(R.string.dialog_motion_setting_check_message)))
    }

    @Test
    fun bannersAndCloudTrialReminderShowAfterTheListLoads() {
        // The ads list is shared stub state, so the finally block clears it even when an assertion
        // fails.
        state.ads.add(mapOf("image" to "media/ad.png", "link" to "https://example.com/offer", "uuid" to "ad-1"))
        try {
            val email = newAccount()
            state.addDevice(email, newSn(), DeviceType.Y0310.value, "Yard").apply {
                subStatus = 2
                // 3 * 86_400 + 43_200 = 302_400 seconds, or 3.5 days, and the reminder is expected
                // with 3, so part days are dropped; remindPir puts Yard into the motion reminder.
                subEnd = state.now() + 3 * 86_400 + 43_200
                remindPir = true
            }
            signIn(email)
            openDeviceList(1)
            // the trial ends in 3.5 days: 3 days left
            assertNotNull(dialogWith(RuntimeEnvironment.getApplication().getString(R.string.cloud_suggest_device_list, 3)))
            // Banners on the next list come from the ad cache, so the test waits for it to be
            // filled before opening that list.
            waitUntil { AppPreferences.getAdCache() != null }

            // from the next list on: the cached banners, and the devices whose motion setting to check
            val (main, _) = openDeviceList(1)
            assertEquals(View.VISIBLE, main.get().findViewById<View>(R.id.card_view).visibility)
            waitUntil { dialogWith("- Yard") != null }
            // its box is "don't remind me again": ticked, the list checks the motion settings no more
            val reminder = dialogWith(main.get().getString(R.string.dialog_motion_setting_do_not_remind)) as MaterialDialog
            // Ticking the box and confirming should set the preference that stops further
            // motion-setting checks.
            reminder.findViewById<View>(R.id.checkbox).performClick()
            reminder.getActionButton(WhichButton.POSITIVE).performClick()
            assertTrue(AppPreferences.isIgnoreMotionSettingCheck)
        } finally {
            state.ads.clear()
        }
    }
}
