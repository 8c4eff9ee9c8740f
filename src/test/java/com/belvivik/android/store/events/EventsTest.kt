/*
 * Robolectric tests drive MainActivity and the screens it launches through the events flow,
 * against StubCloud's state and a StandInDevice camera server. Each test makes its own account
 * with newAccount and newSn, seeds devices and events straight into StubCloud's state, and signs
 * in. It then taps views and polls with waitUntil until the list, the cloud (read back through
 * EventApi) or the camera's records reach the expected state. The camera server is started in the
 * BeforeClass hook and its port is published as p2p.device.port before any activity is built.
 */
package com.belvivik.android.store.events

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.provider.MediaStore
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.card
import com.belvivik.android.store.devices.dialogWith
import com.belvivik.android.store.devices.live.LiveActivity
import com.belvivik.android.store.devices.live.PlaybackActivity
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.openDeviceList
import com.belvivik.android.store.devices.settings.DeviceSettingsActivity
import com.belvivik.android.store.devices.settings.facial.FacialRecActivity
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.devices.texts
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.EventFilter
import com.belvivik.android.store.model.getDeviceName
import com.belvivik.android.store.network.http.service.EventApi
import com.belvivik.android.store.player.MediaPlayerView
import com.belvivik.android.store.player.PlaybackPlayerView
import com.belvivik.android.store.security.confirmDialog
import com.belvivik.android.store.security.latestDialogMessage
import com.belvivik.android.store.security.launchNext
import com.belvivik.android.store.security.rowWith
import com.belvivik.android.store.security.rows
import com.belvivik.android.store.util.SelectionState
import com.belvivik.android.store.waitUntil
import com.belvivik.android.store.widget.timeline.TimeLineView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.device.StandInDevice
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Selects the events tab of [main]; the list its fragment shows (the devices tab has a list of the same id). */
fun eventsTab(main: MainActivity): RecyclerView {
    // Setting selectedItemId switches tabs as a tap would. The fragment's view may not exist when
    // the setter returns, so it is found by polling.
    main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_events
    var list: RecyclerView? = null
    // The EventListFragment filter matters because the devices tab also has a list_rv. The lambda
    // sets list as a side effect, and its last expression is the poll's condition.
    waitUntil { list = main.supportFragmentManager.fragments.firstOrNull { it is EventListFragment }?.view?.findViewById(R.id.list_rv); list != null }
    return list!!
}

/** The events tab, the event behind a notification and playback, against the stand-in cloud and cameras. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EventsTest {
    companion object {
        /**
         * Lazy, so the server starts once on first use and every test in the class shares it. The
         * port is read back with port() after start(0), so whatever port the server got is the one
         * published.
         */
        private val cameras by lazy {
            StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
        }

        /**
         * Both bare expressions are evaluated only for their side effects. Reading cameras runs
         * its lazy start, and StubCloud.api is touched so it is ready before the first test.
         */
        @BeforeClass @JvmStatic
        fun cloud() {
            StubCloud.api
            cameras
        }
    }

    /**
     * A getter, so each use calls StubCloud.api.state() again instead of keeping one value.
     */
    private val state get() = StubCloud.api.state()

    /** A signed-in user with a camera of subscription [status] and two of its events, the newer first; the camera's sn. */
    private fun cameraWithEvents(status: Int, storage: Boolean = true): Pair<String, List<String>> {
        val email = newAccount()
        val sn = newSn()
        // subStatus chooses the case under test: 2 for events with cloud video, 1 for the
        // subscription offer.
        state.addDevice(email, sn, DeviceType.Y0310.value, "Porch").subStatus = status
        // Times are in seconds. The subscription ends 86400 s (one day) after the cloud's now, so
        // it is active for the whole test.
        state.device(sn).subEnd = state.now() + 86400
        // The type-2 event is 600 s old and the type-1 event 3600 s old, so this list is already
        // newest first. openFromNotification's push time (now − 600) matches the first one.
        val events = listOf(state.addEvent(sn, 2, state.now() - 600), state.addEvent(sn, 1, state.now() - 3600))
        // Both events get the same storage flag. The no-subscription test passes false together
        // with status 1.
        events.forEach { it.storage = storage }
        signIn(email)
        return sn to events.map { it.uuid }
    }

    /** A stand-in camera of [type] named [name] on [email]'s account: its sn and the camera (SD card, settings). */
    private fun camera(email: String, type: DeviceType, name: String): Pair<String, StandInDevice.Device> {
        val sn = newSn()
        state.addDevice(email, sn, type.value, name)
        // The cloud entry is added first, then the camera server registers a device whose two
        // strings embed sn. This keeps each test's camera distinct on the shared server.
        return sn to cameras.addDevice("USE-$sn", "dsk-$sn")
    }

    /** A cloud event of [sn] for the camera's SD recording [record]; its id. */
    private fun eventOf(sn: String, record: IntArray) =
        state.addEvent(sn, 2, record[0].toLong()).also { it.filename = StandInDevice.path(record) }.uuid

    /** The ids of [sn]'s events the cloud still holds. */
    private fun cloudEvents(sn: String) =
        EventApi.fetchEventsByDevices(listOf(sn), null, 10, state.now() + 1, null).blockingGet().data!!.map { it.id }

    /**
     * Header entries are dropped, so sizes, orders and ids count events only.
     */
    private val RecyclerView.events get() = (adapter as EventAdapter).data.filter { !it.isHeader }.map { it.t as Event }

    /**
     * setup() takes a fresh MainActivity through its start-up lifecycle before the tab is
     * selected.
     */
    private fun openEventsTab(): RecyclerView = eventsTab(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    /** The first laid-out row of an event in the list. */
    private fun RecyclerView.eventRow(id: String): View =
        rows().first { (getChildViewHolder(it).bindingAdapterPosition).let { p -> p >= 0 && ((adapter as EventAdapter).data[p].t as? Event)?.id == id } }

    /** The window gives [player] its surface (Robolectric's holder has none); the clip starts 500 ms after layout. */
    private fun showSurface(player: MediaPlayerView) {
        val holder = shadowOf(player.renderView).fakeSurfaceHolder
        // Delegates everything to the fake holder but returns a real Surface over a
        // SurfaceTexture, so the player has something to render into.
        val shown = object : SurfaceHolder by holder { override fun getSurface() = Surface(SurfaceTexture(0)) }
        // The callbacks are copied before notifying, so a callback that registers or unregisters
        // during surfaceCreated does not disturb the loop.
        holder.callbacks.toList().forEach { callback -> callback.surfaceCreated(shown) }
        // Advancing the paused main looper by exactly that delay lets the scheduled start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Suppress("DEPRECATION")
    /** The rows the app put in the phone's gallery. */
    private fun gallery(context: android.content.Context) = shadowOf(context.contentResolver).insertStatements.map { it.contentValues }

    @Test
    fun eventsTabListsTheUsersEventsNewestFirst() {
        // Status 2 gives events with cloud video. Only ids and device names are checked here.
        val (_, ids) = cameraWithEvents(2)
        val list = openEventsTab()
        waitUntil { list.events.size == 2 }
        // ids come newest first from cameraWithEvents, so equality checks both content and order.
        assertEquals(ids, list.events.map { it.id })
        assertEquals(listOf("Porch", "Porch"), list.events.map { it.getDeviceName() })
    }

    @Test
    fun swipeDeletingAnEventRemovesItFromTheListAndTheCloud() {
        val (sn, ids) = cameraWithEvents(2)
        val list = openEventsTab()
        waitUntil { list.events.size == 2 }
        // The first row with a delTv belongs to the newer event, ids[0], as the following asserts
        // show. Nothing is confirmed before the wait.
        list.rows().first { it.findViewById<View>(R.id.delTv) != null }.findViewById<View>(R.id.delTv).performClick()
        waitUntil { list.events.size == 1 }
        assertEquals(listOf(ids[1]), list.events.map { it.id })
        // Checks the server too, so a list that only hid the row would fail.
        assertEquals(listOf(ids[1]), cloudEvents(sn))
    }

    /** Opens the main screen with an old motion push of [sn], as the push service does; the event screen it opens. */
    private fun openFromNotification(sn: String): EventPlayerActivity {
        val device = state.device(sn)
        // kind and time line up with the newer event cameraWithEvents seeds (type 2, now − 600).
        // The connection fields come from the cloud's device record.
        val push = Intent().putExtra("kind", "2").putExtra("sn", sn).putExtra("device_kind", DeviceType.Y0310.value.toString())
            .putExtra("did", device.did).putExtra("dsk", device.dsk).putExtra("initString", device.initString)
            .putExtra("time", (state.now() - 600).toString())
        // MainActivity started by the push must start nothing but the event screen: nextStartedActivity is the latest start, so a
        // permission request or relaunch it starts itself would be taken for it when the event arrives after setup().
        SelectionState.setSelectedIndex(2) // as LaunchActivity sets it when the app starts: no relaunch
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE) // no permission request
        // The push intent is the launching intent of MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, push).setup().get()
        // The surface is given at once, so the clip can start as soon as it has loaded.
        return launchNext(main, EventPlayerActivity::class.java).also { showSurface(it.findViewById(R.id.player_view)) }
    }

    @Test
    fun notificationOpensItsEventsCloudClip() {
        val (sn, _) = cameraWithEvents(2)
        val screen = openFromNotification(sn)
        val player = screen.findViewById<MediaPlayerView>(R.id.player_view)
        // Any outcome other than FAILED passes once LOADING is left.
        waitUntil { player.state != MediaPlayerView.State.LOADING }
        assertEquals(View.VISIBLE, player.visibility)
        assertTrue(player.state != MediaPlayerView.State.FAILED)
    }

    @Test
    fun eventOfACameraWithoutCloudStorageOffersTheSubscription() { // rule: video only for status 2/4
        // Status 1 with storage off is the case without cloud video.
        val (sn, _) = cameraWithEvents(1, storage = false)
        val screen = openFromNotification(sn)
        val player = screen.findViewById<MediaPlayerView>(R.id.player_view)
        waitUntil { player.state == MediaPlayerView.State.FAILED }
        // The failure must carry the subscribe offer, not some other message.
        assertEquals(screen.getString(R.string.events_history_subscribe_cloud_storage), player.stateView.messageTv.text.toString())
    }

    @Test
    fun eventPlaysInTheListAndIsSavedToTheAlbum() {
        val (_, ids) = cameraWithEvents(2)
        // The controller is kept so configurationChange can be applied to the same activity later.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = eventsTab(controller.get())
        waitUntil { list.events.size == 2 }
        // ids[0] is the newer event. Its clip plays inside MainActivity, as player_view is found
        // on main.
        list.eventRow(ids[0]).findViewById<View>(R.id.itemLayout).performClick()
        val main = list.context as MainActivity
        val player = main.findViewById<MediaPlayerView>(R.id.player_view)
        showSurface(player)
        waitUntil { player.state == MediaPlayerView.State.PLAYING }

        // Full screen turns the phone to landscape: the same screen lays the clip out over it and plays on.
        player.controlView.fullscreenButton.performClick()
        // The button only requests landscape. The qualifier and configurationChange below carry
        // out the rotation in Robolectric.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        // assertSame shows the activity handled the change itself instead of being recreated.
        assertSame(main, controller.get())
        assertEquals(View.GONE, main.findViewById<View>(R.id.nav_view).visibility)
        // Pause, the time bar and Back lie wholly on the landscape screen, not below it.
        val controls = player.controlView.run { listOf(playButton, progressBar, backButton) }
        // getGlobalVisibleRect clips to the window, so a rect the size of the view means no part
        // is cut off.
        waitUntil { controls.all { it.isShown && Rect().let { r -> it.getGlobalVisibleRect(r) && r.width() == it.width && r.height() == it.height } } }
        assertEquals(MediaPlayerView.State.PLAYING, player.state)

        player.controlView.downloadButton.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.events_save_video_hint1) }
        // The last row inserted into the gallery is the clip, named by the event id plus .mp4.
        assertEquals("${ids[0]}.mp4", gallery(main).last().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    @Test
    fun aClipThatLoadsWhileAnotherTabIsShownStartsWhenTheEventsTabIsBack() {
        val (_, ids) = cameraWithEvents(2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = eventsTab(main)
        waitUntil { list.events.size == 2 }
        list.eventRow(ids[0]).findViewById<View>(R.id.itemLayout).performClick()
        val player = main.findViewById<MediaPlayerView>(R.id.player_view)
        // Switching to devices before the surface exists makes the clip become ready while the
        // events tab is hidden.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_devices
        showSurface(player)
        waitUntil { player.state == MediaPlayerView.State.READY }
        // READY without isPlaying shows the player holds back while its tab is hidden.
        assertFalse(player.player!!.isPlaying())
        // Showing the events tab again is what should start the clip.
        eventsTab(main)
        waitUntil { player.state == MediaPlayerView.State.PLAYING && player.player!!.isPlaying() }
    }

    @Test
    fun deletingASelectionAndADayEmptiesThemInTheListTheCloudAndTheCamera() {
        // Both camera types run the same steps with fresh accounts and cameras, so nothing carries
        // over between rounds.
        for (type in listOf(DeviceType.Y0510, DeviceType.Y0310)) {
            val email = newAccount()
            val (sn, camera) = camera(email, type, "Yard")
            // The camera's timezone is set to the JVM default, so the day text formatted below
            // with the default zone matches its header.
            camera.state["timezone"] = java.util.TimeZone.getDefault().id
            val (earlier, later) = camera.records.toList()
            // ids are in list order: later's event, earlier's event, then a type-1 event from
            // three days back with no recording.
            val ids = listOf(eventOf(sn, later), eventOf(sn, earlier), state.addEvent(sn, 1, state.now() - 3 * 86400).uuid)
            signIn(email)
            val (main, cards) = openDeviceList(1)
            // Opening events from the card's events button filters the list to this camera.
            cards.card(0).findViewById<View>(R.id.events_btn).performClick()
            val list = eventsTab(main.get())
            waitUntil { list.events.size == 3 }

            // edit_btn turns on selection mode. The wait lets the row show before the tap selects
            // it.
            main.get().findViewById<View>(R.id.edit_btn).performClick()
            waitUntil { list.eventRow(ids[0]).findViewById<View>(R.id.itemLayout).isShown }
            list.eventRow(ids[0]).findViewById<View>(R.id.itemLayout).performClick()
            main.get().findViewById<View>(R.id.delete_btn).performClick()
            confirmDialog()
            waitUntil { list.events.size == 2 }
            assertEquals(ids.drop(1), cloudEvents(sn))
            // Deleting the event must also remove its recording from the camera.
            waitUntil { later !in camera.records }

            // Record seconds × 1000 give milliseconds for Date. The header holding this yyyy-MM-dd
            // text is earlier's day.
            val day = SimpleDateFormat("yyyy-MM-dd").format(Date(earlier[0] * 1000L))
            list.rows().first { it.findViewById<View>(R.id.deleteAllBtn) != null && it.texts().contains(day) }
                .findViewById<View>(R.id.deleteAllBtn).performClick()
            confirmDialog()
            // The day delete removes earlier's event. The three-day-old event lies on another day
            // and stays.
            waitUntil { list.events.map { it.id } == ids.drop(2) }
            assertEquals(ids.drop(2), cloudEvents(sn))
            waitUntil { camera.records.isEmpty() }
        }
    }

    @Test
    fun deleteAllOfADayTappedRightAfterTheLastFilterIsRemovedDoesNothing() {
        val email = newAccount()
        val sn = camera(email, DeviceType.Y0310, "Yard").first
        val ids = listOf(state.addEvent(sn, 2, state.now() - 600).uuid, state.addEvent(sn, 1, state.now() - 3600).uuid)
        signIn(email)
        val (main, cards) = openDeviceList(1)
        cards.card(0).findViewById<View>(R.id.events_btn).performClick()
        val list = eventsTab(main.get())
        waitUntil { list.events.size == 2 }

        // The device filter is removed, and the day's delete-all is tapped before the list is fetched again.
        main.get().supportFragmentManager.fragments.first { it is EventListFragment }.requireView()
            .findViewById<RecyclerView>(R.id.filter_list_rv).rows()[0].findViewById<View>(R.id.close_btn).performClick()
        // The tap comes with no wait, so it lands before the list is fetched again.
        list.rows().first { it.findViewById<View>(R.id.deleteAllBtn)?.isShown == true }.findViewById<View>(R.id.deleteAllBtn).performClick()
        // No dialog shows the tap was ignored. The cloud still holds both events.
        assertEquals(null, latestDialogMessage())
        assertEquals(ids, cloudEvents(sn))
    }

    @Test
    fun playbackWithoutSdCardOffersItsCamerasEvents() { // from playback's "view events"
        val email = newAccount()
        val (sn, camera) = camera(email, DeviceType.Y0510, "Yard")
        // total_size 0 gives the camera no SD card in this test.
        camera.state["total_size"] = 0L
        // The second camera's event shows that the filter applied later narrows the list.
        val other = camera(email, DeviceType.Y0310, "Porch").first
        val ids = listOf(state.addEvent(sn, 2, state.now() - 600).uuid, state.addEvent(other, 2, state.now() - 60).uuid)
        signIn(email)
        val list = openEventsTab()
        waitUntil { list.events.size == 2 }
        // The tap opens playback of a device the app knows: wait for the device list, which loads beside the events.
        waitUntil { DeviceManager.findDeviceBySn(sn) != null }
        // ids[0] is Yard's event. Tapping it opens playback of that camera.
        list.eventRow(ids[0]).findViewById<View>(R.id.itemLayout).performClick()
        val main = list.context as MainActivity
        launchNext(main, PlaybackActivity::class.java)

        waitUntil { latestDialogMessage()?.startsWith(main.getString(R.string.playback_not_sd)) == true }
        confirmDialog()
        // Confirming returns to the events list, now limited to Yard's event.
        waitUntil { list.events.map { it.id } == ids.take(1) }
        // The filter is read from the view model scoped to main, the activity the list lives in.
        assertEquals(listOf(EventFilter(EventFilter.Type.DEVICE, "Yard", sn)), ViewModelProvider(main)[EventListViewModel::class.java].filters.value)
    }

    @Test
    fun facesHistoryOpensTheEventsOfThatFace() { // from a face's "view events"
        val email = newAccount()
        val (sn, _) = camera(email, DeviceType.Y0110, "Door")
        // Type 4 with a profileId is a face event of the face tapped below.
        val face = state.addEvent(sn, 4, state.now() - 600).also { it.profileId = "profile-0001" }.uuid // the camera's face Alice
        // A newer event without a profile, which the face's filter must leave out.
        state.addEvent(sn, 2, state.now() - 60)
        signIn(email)
        SelectionState.setSelectedIndex(2) // as LaunchActivity sets it when the app starts
        val (main, cards) = openDeviceList(1)
        cards.card(0).findViewById<View>(R.id.settings_btn).performClick()
        val settings = launchNext(main.get(), DeviceSettingsActivity::class.java)
        settings.findViewById<RecyclerView>(R.id.list_rv).rowWith(settings.getString(R.string.settings_facial_recognition)).performClick()
        val facial = launchNext(settings, FacialRecActivity::class.java)
        waitUntil { dialogWith("Loading…") == null } // its loading HUD keeps a finger off the rows until the faces the face list reads are in
        facial.findViewById<View>(R.id.faceProfilesItem).performClick()
        // executePendingTransactions runs queued fragment changes before each check, since the
        // face screens are fragments of this activity.
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<RecyclerView>(R.id.rv) != null }
        facial.findViewById<RecyclerView>(R.id.rv).rowWith("Alice").performClick()
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(R.id.eventsCl) != null }
        facial.findViewById<View>(R.id.eventsCl).performClick()

        var list: RecyclerView? = null
        // The list is looked up among the facial activity's fragments, not MainActivity's.
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); list = facial.supportFragmentManager.fragments.firstOrNull { it is EventListFragment }?.view?.findViewById(R.id.list_rv); list?.events?.isNotEmpty() == true }
        assertEquals(listOf(face), list!!.events.map { it.id })
        // Expected filters: the device, plus a PLACEHOLDER filter holding the face's name and
        // profile id.
        assertEquals(listOf(EventFilter(EventFilter.Type.DEVICE, "Door", sn), EventFilter(EventFilter.Type.PLACEHOLDER, "Alice", sn, "profile-0001")),
            ViewModelProvider(facial)[EventListViewModel::class.java].filters.value)
    }

    @Test
    fun cardsPlaybackPlaysAnSdRecordingOnTheTimeline() {
        val email = newAccount()
        val (sn, camera) = camera(email, DeviceType.Y0510, "Yard")
        val record = intArrayOf(java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond().toInt() + 1, 30, 1, 2).also { camera.records[1] = it } // a recording of today at any hour (1 s in: the timeline's day starts up to 1 s after midnight)
        // The day's event points at this recording through eventOf.
        eventOf(sn, record)
        signIn(email)
        val (main, cards) = openDeviceList(1)
        // The cover opens live view, and its playbackLayout opens playback.
        cards.card(0).findViewById<View>(R.id.cover_iv).performClick()
        val live = launchNext(main.get(), LiveActivity::class.java)
        live.findViewById<View>(R.id.playbackLayout).performClick()
        val playback = launchNext(live, PlaybackActivity::class.java)
        val dayEvents = playback.findViewById<RecyclerView>(R.id.rv)
        // The day's event shows the length of its recording (30 s), not its own (15 s).
        waitUntil { dayEvents.rows().singleOrNull()?.texts()?.contains("00:30") == true }

        // Tapping the day's event moves the cursor onto its recording, which the camera streams.
        dayEvents.rows()[0].performClick()
        val player = playback.findViewById<PlaybackPlayerView>(R.id.playerView)
        val timeline = playback.findViewById<TimeLineView>(R.id.timeline)
        // The cursor is in milliseconds. Dividing by 1000 compares it with the record's seconds,
        // and being past the start shows it has moved onto the recording.
        waitUntil { player.state == PlaybackPlayerView.State.PLAYING && timeline.getCursorValue() / 1000 > record[0] }
        // record[1] is the recording's 30 s, so the cursor is still within it.
        assertTrue(timeline.getCursorValue() / 1000 < record[0] + record[1])

        playback.findViewById<View>(R.id.playback_speed_iv).performClick()
        // The third option in the speed dialog is expected to set the camera's playback_speed to
        // 3.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).rows()[2].performClick()
        waitUntil { camera.state["playback_speed"] == 3L }
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a snapshot must be a picture, as on a phone
        playback.findViewById<View>(R.id.playbackSnapshotIv).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == playback.getString(R.string.liveview_img_save) }
        playback.findViewById<View>(R.id.playbackRecordIv).performClick()
        val recorded = System.currentTimeMillis() + 5000 // the shortest recording kept
        // Real time must pass here, as the wait checks System.currentTimeMillis rather than the
        // looper.
        waitUntil { System.currentTimeMillis() > recorded }
        playback.findViewById<View>(R.id.playbackRecordIv).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == playback.getString(R.string.liveview_video_save) }
        // The last two gallery inserts are the snapshot and then the recording.
        assertEquals(listOf("image/jpeg", "video/mp4"), gallery(playback).takeLast(2).map { it.getAsString(MediaStore.MediaColumns.MIME_TYPE) })
    }
}
