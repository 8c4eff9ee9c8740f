package com.belvivik.android.store.devices.live

import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.R
import com.belvivik.android.store.ShadowHostGLSurfaceView
import com.belvivik.android.store.ShadowHostSurfaceView
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.base.FragmentContainerActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.card
import com.belvivik.android.store.devices.live.playback.TimelineEventAdapter
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.openDeviceList
import com.belvivik.android.store.devices.settings.SleepModeSettingFragment
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.events.EventAdapter
import com.belvivik.android.store.events.eventsTab
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.player.LivePlayerView
import com.belvivik.android.store.security.launchNext
import com.belvivik.android.store.security.launchNextController
import com.belvivik.android.store.security.rows
import com.belvivik.android.store.waitUntil
import com.belvivik.android.store.widget.MultiPlayerView
import com.belvivik.android.store.widget.timeline.TimeLineView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.device.StandInDevice
import java.io.File
import java.time.LocalDate
import java.time.ZoneId

/** Live view and playback of stand-in cameras on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp", shadows = [ShadowHostSurfaceView::class, ShadowHostGLSurfaceView::class])
class LiveTest {
    companion object {
        private val cameras by lazy {
            StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
        }

        @BeforeClass @JvmStatic
        fun setUp() {
            StubCloud.api
            cameras
        }
    }

    private val state get() = StubCloud.api.state()

    /** A signed-in user ([email]) owning a stand-in camera of [type] in the [device] state; its sn. */
    private fun camera(type: DeviceType, email: String = newAccount(), device: StandInDevice.Device.() -> Unit = {}): String {
        val sn = newSn()
        state.addDevice(email, sn, type.value, "Den")
        cameras.addDevice("USE-$sn", "dsk-$sn").device()
        signIn(email)
        return sn
    }

    /** Opens the live view of the only device from its card. */
    private fun openLive(): LiveActivity {
        val (main, list) = openDeviceList(1)
        list.card(0).findViewById<View>(R.id.cover_iv).performClick()
        return launchNext(main.get(), LiveActivity::class.java)
    }

    /** Playback opened from the first event of the Events tab, once the tab lists its two rows. */
    private fun playbackOfFirstEvent(): ActivityController<PlaybackActivity> {
        val (main, _) = openDeviceList(1)
        val events = eventsTab(main.get())
        waitUntil { (events.adapter as EventAdapter).data.size == 2 }
        events.rows().first { it.findViewById<View>(R.id.itemLayout) != null }
            .findViewById<View>(R.id.itemLayout).performClick()
        return launchNextController(main.get(), PlaybackActivity::class.java)
    }

    private fun LiveActivity.tap(id: Int, toast: Int) {
        findViewById<View>(id).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == getString(toast) }
    }

    @Test
    fun cardOpensLiveViewThatPlaysTheCamerasStreamAndSavesSnapshotsAndRecordings() { // both live screens
        for (type in listOf(DeviceType.Y0310, DeviceType.Y0510)) {
            val sn = camera(type)
            state.device(sn).settings["live_channel"] = 1
            val live = openLive()
            val player = live.findViewById<LivePlayerView>(R.id.player_view)
            waitUntil { player.state == LivePlayerView.State.PLAYING }
            // The camera accepted the live request; this family reports the channel saved in the device's settings.
            assertEquals(1, ViewModelProvider(live)[LiveViewModel::class.java].deviceStateLiveData.value)

            // The first picture of the stream becomes the card's cover; the snapshot and a 5 s recording go to the gallery.
            waitUntil { File(DeviceManager.findDeviceBySn(sn)!!.coverImage).length() > 0 }
            live.tap(R.id.snapshot_btn, R.string.liveview_img_save)
            live.findViewById<View>(R.id.record_btn).performClick()
            Thread.sleep(5_000) // the app times recordings by the wall clock
            live.tap(R.id.record_btn, R.string.liveview_video_save)
            assertEquals(listOf("image/jpeg", "video/mp4"), shadowOf(live.contentResolver).insertStatements.takeLast(2)
                .map { it.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
        }
    }

    @Test
    fun liveOfASleepingCameraLinksToItsSleepMode() {
        camera(DeviceType.Y0510) { state["switch_status"] = 0 }
        val live = openLive()
        val player = live.findViewById<LivePlayerView>(R.id.player_view)
        waitUntil { player.state == LivePlayerView.State.FAILED }
        val message = player.stateView.messageTv
        val link = (message.text as Spanned).getSpans(0, message.length(), ClickableSpan::class.java).single()
        link.onClick(message)

        val sleepMode = launchNext(live, FragmentContainerActivity::class.java)
        waitUntil { sleepMode.supportFragmentManager.fragments.any { it is SleepModeSettingFragment } }
        // The setting shows the camera's own state: asleep.
        val option = sleepMode.findViewById<SwitchCompat>(R.id.option_sw)
        waitUntil { option.isChecked }
    }

    @Test
    fun liveTurnedToLandscapeAndBackShowsThePlayerMenuAcrossThePlayer() {
        camera(DeviceType.Y0510)
        val (main, list) = openDeviceList(1)
        list.card(0).findViewById<View>(R.id.cover_iv).performClick()
        val controller = launchNextController(main.get(), LiveActivity::class.java)
        val control = controller.get().findViewById<LivePlayerView>(R.id.player_view).controlView
        for (turn in listOf("+land", "+port")) { RuntimeEnvironment.setQualifiers(turn); controller.configurationChange() }
        shadowOf(Looper.getMainLooper()).idle()
        // Back in portrait the menu spans the player again, as before the turn.
        assertEquals(control.width, control.menuView.width)
    }

    @Test
    fun multiLivePlaysTwoPickedCamerasAndClosesOne() {
        val email = newAccount()
        camera(DeviceType.Y0310, email)
        camera(DeviceType.Y0510, email)
        val (main, _) = openDeviceList(2)
        main.get().findViewById<View>(R.id.multi_btn).performClick()
        val multi = launchNext(main.get(), MultiLiveActivity::class.java)
        val tiles = listOf(R.id.player_view1, R.id.player_view2).map { multi.findViewById<MultiPlayerView>(it) }
        for ((slot, add) in listOf(R.id.add_view1, R.id.add_view2).withIndex()) {
            val addView = multi.findViewById<View>(add)
            waitUntil { addView.hasOnClickListeners() } // once the account's devices are in
            addView.performClick()
            var picker: MultiChoosePicker? = null
            waitUntil { picker = multi.supportFragmentManager.findFragmentByTag("MultiChoosePicker") as MultiChoosePicker?; picker?.view != null }
            val devices = picker!!.requireView().findViewById<RecyclerView>(R.id.list_rv)
            waitUntil { devices.adapter?.itemCount == 2 }
            devices.rows()[slot].findViewById<View>(R.id.multi_choose).performClick()
            waitUntil { tiles[slot].state == MultiPlayerView.LivePlayState.PLAYING }
        }

        multi.findViewById<View>(R.id.close_view1).performClick()
        assertEquals(MultiPlayerView.LivePlayState.READY, tiles[0].state)
        assertEquals(View.VISIBLE, multi.findViewById<View>(R.id.add_view1).visibility)
        assertEquals(MultiPlayerView.LivePlayState.PLAYING, tiles[1].state)
    }

    @Test
    fun multiLiveCountsOnlyPlayingSlotsBeforeTheTip() {
        val email = newAccount()
        repeat(3) { camera(DeviceType.Y0310, email) }
        val (main, _) = openDeviceList(3)
        main.get().findViewById<View>(R.id.multi_btn).performClick()
        val multi = launchNext(main.get(), MultiLiveActivity::class.java)
        fun openPicker(add: Int): MultiChoosePicker {
            val addView = multi.findViewById<View>(add)
            waitUntil { addView.hasOnClickListeners() } // once the account's devices are in
            addView.performClick()
            var picker: MultiChoosePicker? = null
            waitUntil { picker = multi.supportFragmentManager.findFragmentByTag("MultiChoosePicker") as MultiChoosePicker?; picker?.view != null }
            return picker!!
        }
        // A camera plays in each of three slots in turn and each slot is closed again.
        for ((slot, ids) in listOf(Triple(R.id.player_view1, R.id.add_view1, R.id.close_view1),
                Triple(R.id.player_view2, R.id.add_view2, R.id.close_view2), Triple(R.id.player_view3, R.id.add_view3, R.id.close_view3)).withIndex()) {
            val (tile, add, close) = ids
            val devices = openPicker(add).requireView().findViewById<RecyclerView>(R.id.list_rv)
            waitUntil { devices.adapter?.itemCount == 3 }
            devices.rows()[slot].findViewById<View>(R.id.multi_choose).performClick()
            waitUntil { multi.findViewById<MultiPlayerView>(tile).state == MultiPlayerView.LivePlayState.PLAYING }
            waitUntil { multi.supportFragmentManager.findFragmentByTag("MultiChoosePicker") == null }
            multi.findViewById<View>(close).performClick()
        }
        // No camera plays, so adding one opens the picker at once, without the tip for more than three.
        openPicker(R.id.add_view4)
    }

    @Test
    fun multiLiveTurnedWhileThePickerShowsComesBackWithoutIt() {
        camera(DeviceType.Y0310)
        val (main, _) = openDeviceList(1)
        main.get().findViewById<View>(R.id.multi_btn).performClick()
        val controller = launchNextController(main.get(), MultiLiveActivity::class.java)
        val addView = controller.get().findViewById<View>(R.id.add_view1)
        waitUntil { addView.hasOnClickListeners() } // once the account's devices are in
        addView.performClick()
        waitUntil { controller.get().supportFragmentManager.findFragmentByTag("MultiChoosePicker")?.view != null }

        controller.recreate() // the phone turned
        shadowOf(Looper.getMainLooper()).idle()
        // The restored picker could not fill the slot it was opened for, so it is gone.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("MultiChoosePicker"))
    }

    @Test
    fun sdCardEventOpensPlaybackOfThatDay() { // SD-only event
        val day = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond().toInt()
        val recorded = day + 3600L
        // The camera's SD card holds two recordings of yesterday, the later one written first, and one of the day before.
        val sn = camera(DeviceType.Y0510) {
            records.clear()
            records += listOf(intArrayOf(day + 7200, 30, 1, 2), intArrayOf(day + 3600, 60, 1, 1), intArrayOf(day - 3600, 60, 1, 3))
        }
        val event = state.addEvent(sn, 1, recorded) // the day's list holds the events within its recordings
        val playback = playbackOfFirstEvent().get()
        val timeline = playback.findViewById<TimeLineView>(R.id.timeline)
        val dayEvents = playback.findViewById<RecyclerView>(R.id.rv)
        waitUntil { timeline.colorScale != null && (dayEvents.adapter as? TimelineEventAdapter)?.data?.singleOrNull()?.timestamp == event.timestamp }
        // The timeline shows that day's two recordings only.
        assertEquals(2, timeline.colorScale!!.getCount())
    }

    @Test
    fun playbackListsAnEventOfAKindWithoutALabel() {
        val day = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond().toInt()
        val sn = camera(DeviceType.Y0510) {
            records.clear()
            records += listOf(intArrayOf(day + 3600, 60, 1, 1))
        }
        val event = state.addEvent(sn, 13, day + 3600L) // a kind this app version has no name for
        val playback = playbackOfFirstEvent().get()
        val dayEvents = playback.findViewById<RecyclerView>(R.id.rv)
        waitUntil { (dayEvents.adapter as? TimelineEventAdapter)?.data?.singleOrNull()?.timestamp == event.timestamp }
        // The day's list shows the event, with no kind label.
        assertEquals("", dayEvents.rows().single().findViewById<TextView>(R.id.kind_tv).text.toString())
    }

    @Test
    fun playbackRecreatedWhileTheEventFilterShowsComesBackWithoutIt() {
        val sn = camera(DeviceType.Y0510)
        state.addEvent(sn, 1, LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 3600)
        val controller = playbackOfFirstEvent()
        controller.get().findViewById<View>(R.id.filter_btn).performClick()
        waitUntil { controller.get().supportFragmentManager.findFragmentByTag("EventFilterPicker")?.view != null }

        controller.recreate() // the app was restored
        shadowOf(Looper.getMainLooper()).idle()
        // The restored picker could not report the chosen kind, so it is gone.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("EventFilterPicker"))
    }
}
