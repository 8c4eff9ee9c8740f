package com.belvivik.android.store.devices.live

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.belvivik.android.store.R
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.devices.card
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.openDeviceList
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.events.EventAdapter
import com.belvivik.android.store.events.eventsTab
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.player.LivePlayerView
import com.belvivik.android.store.security.launchNext
import com.belvivik.android.store.security.rows
import com.belvivik.android.store.waitUntil
import com.belvivik.android.store.widget.timeline.TimeLineView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.device.StandInDevice

/** Live view and playback of stand-in cameras on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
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

    /** A signed-in user owning one stand-in camera of [type]; its sn. */
    private fun camera(type: DeviceType): String {
        val email = newAccount()
        val sn = newSn()
        state.addDevice(email, sn, type.value, "Den")
        cameras.addDevice("USE-$sn", "dsk-$sn")
        signIn(email)
        return sn
    }

    @Test
    fun cardOpensLiveViewThatPlaysTheCamerasStream() { // B8
        state.device(camera(DeviceType.Y0310)).settings["live_channel"] = 1
        val (main, list) = openDeviceList(1)
        list.card(0).findViewById<View>(R.id.cover_iv).performClick()
        val live = launchNext(main.get(), LiveActivity::class.java)
        val player = live.findViewById<LivePlayerView>(R.id.player_view)
        waitUntil { player.state == LivePlayerView.State.PLAYING }
        // The camera accepted the live request; this family reports the channel saved in the device's settings.
        assertEquals(1, ViewModelProvider(live)[LiveViewModel::class.java].deviceStateLiveData.value)
    }

    @Test
    fun sdCardEventOpensPlaybackOfThatDay() { // C2 (SD-only event) -> C6
        val sn = camera(DeviceType.Y0510)
        state.addEvent(sn, 1, state.now() - 600)
        val (main, _) = openDeviceList(1)
        val events = eventsTab(main.get())
        waitUntil { (events.adapter as EventAdapter).data.size == 2 }
        events.rows().first { it.findViewById<View>(R.id.itemLayout) != null }
            .findViewById<View>(R.id.itemLayout).performClick()

        val playback = launchNext(main.get(), PlaybackActivity::class.java)
        val timeline = playback.findViewById<TimeLineView>(R.id.timeline)
        val dayEvents = playback.findViewById<RecyclerView>(R.id.rv)
        waitUntil { timeline.colorScale != null && dayEvents.adapter?.itemCount == 1 }
        // The stand-in camera holds two recordings of today on its SD card.
        assertEquals(2, timeline.colorScale!!.getCount())
    }
}
