package com.belvivik.android.store.events

import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.getDeviceName
import com.belvivik.android.store.network.http.service.EventApi
import com.belvivik.android.store.player.MediaPlayerView
import com.belvivik.android.store.security.launchNext
import com.belvivik.android.store.security.rows
import com.belvivik.android.store.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Selects the events tab of [main]; the list its fragment shows (the devices tab has a list of the same id). */
fun eventsTab(main: MainActivity): RecyclerView {
    main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_events
    var list: RecyclerView? = null
    waitUntil { list = main.supportFragmentManager.fragments.firstOrNull { it is EventListFragment }?.view?.findViewById(R.id.list_rv); list != null }
    return list!!
}

/** The events tab and the event behind a notification, against the stand-in cloud. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EventsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun cloud() {
            StubCloud.api
        }
    }

    private val state get() = StubCloud.api.state()

    /** A signed-in user with a camera of subscription [status] and two of its events, the newer first; the camera's sn. */
    private fun cameraWithEvents(status: Int, storage: Boolean = true): Pair<String, List<String>> {
        val email = newAccount()
        val sn = newSn()
        state.addDevice(email, sn, DeviceType.Y0310.value, "Porch").subStatus = status
        state.device(sn).subEnd = state.now() + 86400
        val events = listOf(state.addEvent(sn, 2, state.now() - 600), state.addEvent(sn, 1, state.now() - 3600))
        events.forEach { it.storage = storage }
        signIn(email)
        return sn to events.map { it.uuid }
    }

    /** The ids of [sn]'s events the cloud still holds. */
    private fun cloudEvents(sn: String) =
        EventApi.fetchEventsByDevices(listOf(sn), null, 10, state.now() + 1, null).blockingGet().data!!.map { it.id }

    private val RecyclerView.events get() = (adapter as EventAdapter).data.filter { !it.isHeader }.map { it.t as Event }

    private fun openEventsTab(): RecyclerView = eventsTab(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    @Test
    fun eventsTabListsTheUsersEventsNewestFirst() { // C1
        val (_, ids) = cameraWithEvents(2)
        val list = openEventsTab()
        waitUntil { list.events.size == 2 }
        assertEquals(ids, list.events.map { it.id })
        assertEquals(listOf("Porch", "Porch"), list.events.map { it.getDeviceName() })
    }

    @Test
    fun swipeDeletingAnEventRemovesItFromTheListAndTheCloud() { // C3
        val (sn, ids) = cameraWithEvents(2)
        val list = openEventsTab()
        waitUntil { list.events.size == 2 }
        list.rows().first { it.findViewById<View>(R.id.delTv) != null }.findViewById<View>(R.id.delTv).performClick()
        waitUntil { list.events.size == 1 }
        assertEquals(listOf(ids[1]), list.events.map { it.id })
        assertEquals(listOf(ids[1]), cloudEvents(sn))
    }

    /** Opens the main screen with an old motion push of [sn], as the push service does; the event screen it opens. */
    private fun openFromNotification(sn: String): EventPlayerActivity {
        val device = state.device(sn)
        val push = Intent().putExtra("kind", "2").putExtra("sn", sn).putExtra("device_kind", DeviceType.Y0310.value.toString())
            .putExtra("did", device.did).putExtra("dsk", device.dsk).putExtra("initString", device.initString)
            .putExtra("time", (state.now() - 600).toString())
        val main = Robolectric.buildActivity(MainActivity::class.java, push).setup().get()
        return launchNext(main, EventPlayerActivity::class.java).also {
            // The window gives the player its surface (Robolectric's holder has none); the clip starts 500 ms after layout.
            val holder = shadowOf(it.findViewById<MediaPlayerView>(R.id.player_view).renderView).fakeSurfaceHolder
            val shown = object : SurfaceHolder by holder { override fun getSurface() = Surface(SurfaceTexture(0)) }
            holder.callbacks.toList().forEach { callback -> callback.surfaceCreated(shown) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
    }

    @Test
    fun notificationOpensItsEventsCloudClip() { // C5
        val (sn, _) = cameraWithEvents(2)
        val screen = openFromNotification(sn)
        val player = screen.findViewById<MediaPlayerView>(R.id.player_view)
        waitUntil { player.state != MediaPlayerView.State.LOADING }
        assertEquals(View.VISIBLE, player.visibility)
        assertTrue(player.state != MediaPlayerView.State.FAILED)
    }

    @Test
    fun eventOfACameraWithoutCloudStorageOffersTheSubscription() { // rule: video only for status 2/4
        val (sn, _) = cameraWithEvents(1, storage = false)
        val screen = openFromNotification(sn)
        val player = screen.findViewById<MediaPlayerView>(R.id.player_view)
        waitUntil { player.state == MediaPlayerView.State.FAILED }
        assertEquals(screen.getString(R.string.events_history_subscribe_cloud_storage), player.stateView.messageTv.text.toString())
    }
}
