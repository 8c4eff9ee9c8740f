package com.belvivik.android.store

import android.Manifest
import android.app.KeyguardManager
import android.app.Notification
import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.devices.DeviceListFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.devices
import com.belvivik.android.store.devices.dialogWith
import com.belvivik.android.store.devices.live.CallingActivity
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.openDeviceList
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.model.Configuration
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.service.CallForegroundService
import com.belvivik.android.store.service.WUUKFirebaseMessagingService
import com.belvivik.android.store.util.AppPreferences
import com.belvivik.android.store.util.SelectionState
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.TrackManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.function.BiConsumer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun cloud() {
            StubCloud.api
            // Points the app's MQTT client at the same broker the publish helper writes to.
            System.setProperty("store.mqtt.url", "tcp://127.0.0.1:1883")
        }
    }

    private val state get() = StubCloud.api.state()
    private val retained = java.util.concurrent.CopyOnWriteArrayList<String>() // the cloud publishes from its own thread

    @After
    fun clearRetained() {
        // Cleared first so the cloud stops forwarding events while the retained topics are being
        // wiped.
        state.publisher = null
        // An empty retained payload removes the retained message on the broker, so the next test's
        // subscriber does not receive a stale event.
        retained.forEach { publish(it, "") }
    }

    /** Publishes on the broker as the cloud does; retained, so the app gets it once it subscribes. */
    private fun publish(topic: String, json: String) {
        // Each publish uses a fresh client id from nanoTime, because an MQTT broker drops an
        // existing connection when a second one uses the same id. The message goes out at QoS 1
        // with retained set to true.
        MqttClient("tcp://127.0.0.1:1883", "test-" + System.nanoTime(), MemoryPersistence()).apply {
            connect()
            publish(topic, json.toByteArray(), 1, true)
            disconnect()
            close()
        }
        // Only real events are recorded; the empty payloads sent from clearRetained must not add
        // their topic back.
        if (json.isNotEmpty()) retained.add(topic)
    }

    /**
     * The topic is built from the stub cloud's id for that user, so it becomes "user/<id>/event".
     */
    private fun topic(email: String) = "user/${state.user(email).id}/event"

    @Test
    fun tabsOpenTheirScreensAndTheStoreTabFollowsTheRemoteConfiguration() {
        // The config the app fetched as it started is in first: answered before the change below, it would land over this test's.
        waitUntil { AppPreferences.configuration != null }
        // The try/finally puts the store tab back even when an assertion fails, since
        // Configuration is shared by every later test.
        state.config["enable_store"] = false
        try {
            Configuration.update()
            // Configuration.update() returns before the fetch lands, so the test waits until the
            // new flag shows up in Configuration.current.
            waitUntil { !Configuration.current.isEnableStore }
            assertEquals(false, AppPreferences.configuration!!.isEnableStore)
            signIn(newAccount())
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
            assertNull(nav.menu.findItem(R.id.navigation_store))
            // With the store tab gone, the devices list is the screen that opens, and exactly one
            // instance of it exists.
            assertEquals(1, main.supportFragmentManager.fragments.filterIsInstance<DeviceListFragment>().size)

            // Class names are matched by suffix, so "events.EventListFragment" stands for any
            // class whose name ends that way.
            val tabs = mapOf(R.id.navigation_events to "events.EventListFragment",
                R.id.navigation_security to "security.SecurityFragment", R.id.navigation_account to "account.AccountFragment")
            for ((id, fragment) in tabs) {
                nav.selectedItemId = id
                waitUntil { main.supportFragmentManager.fragments.any { it.javaClass.name.endsWith(fragment) && it.isVisible } }
            }
        } finally {
            state.config["enable_store"] = true
            Configuration.update()
            waitUntil { Configuration.current.isEnableStore }
        }
        // Built after the flag is restored, so this MainActivity has the store tab again.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = R.id.navigation_store
        waitUntil { main.supportFragmentManager.fragments.any { it.javaClass.name.endsWith("store.StoreFragment") && it.isVisible } }
    }

    @Test
    fun startupDialogOffersTheAppUpdate() {
        // The config the app fetched as it started is in first: answered before the change below, it would land over this test's.
        waitUntil { AppPreferences.configuration != null }
        // A forced update offer; the second part of the test then turns force off and checks that
        // the offer behaves differently.
        state.config["startup_dialog"] = mapOf("kind" to 1, "force" to true, "title" to "Update", "body" to "A new version is out")
        try {
            Configuration.update()
            waitUntil { Configuration.current.startupDialog != null }
            signIn(newAccount())
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dialog = dialogWith("A new version is out") as MaterialDialog
            dialog.getActionButton(WhichButton.POSITIVE).performClick()
            val market = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, market.action)
            assertEquals("market://details?id=${main.packageName}", market.dataString)
            assertTrue("a forced update stays open", dialog.isShowing)

            // The daily (not forced) offer closes on Cancel.
            state.config["startup_dialog"] = mapOf("kind" to 1, "force" to false, "title" to "Update", "body" to "A newer version is out")
            Configuration.update()
            waitUntil { Configuration.current.startupDialog?.force == false }
            // A new activity is built so that the non-forced dialog is shown from the updated
            // configuration.
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val daily = dialogWith("A newer version is out") as MaterialDialog
            daily.getActionButton(WhichButton.NEGATIVE).performClick()
            assertFalse("the daily offer closes", daily.isShowing)
        } finally {
            // Removing the key, rather than setting it to null, leaves the configuration as it was
            // before the test.
            state.config.remove("startup_dialog")
            Configuration.update()
            waitUntil { Configuration.current.startupDialog == null }
        }
    }

    @Test
    fun notificationPermissionIsAskedFor() { // notification-permission prompt (API 33+)
        signIn(newAccount())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(main).lastRequestedPermission
        // Only checks that the permission was requested; granting or denying it is not covered
        // here.
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }

    @Test
    fun deviceShareEventOnTheBrokerShowsTheShareDialog() {
        val owner = newAccount()
        // The device belongs to another account, so it only reaches the signed-in user through a
        // share.
        val sn = state.addDevice(owner, newSn(), DeviceType.Y0310.value, "Kitchen").sn
        val email = newAccount("Home" to DeviceType.Y0210)
        signIn(email)
        // The argument is the device count the list must reach first: one here for "Home", two in
        // the next test once the share is included.
        val (_, list) = openDeviceList(1)

        state.share(sn, email, false)
        // Published by hand, since no state.publisher is set in this test; the event names the
        // sharing owner's email.
        publish(topic(email), """{"event":"device_share","data":{"sn":"$sn","did":"USE-$sn","from_email":"$owner"}}""")
        // Waits for the dialog whose text is the formatted share tip, which contains the owner's
        // email.
        waitUntil { dialogWith(RuntimeEnvironment.getApplication().getString(R.string.device_sharing_tips, owner)) != null }
        dialogWith(owner)!!.findViewById<View>(R.id.acceptBtn).performClick()
        // After the share is accepted, the shared device shows up in the list.
        waitUntil { list.devices.any { it.sn == sn } }
    }

    @Test
    fun accountEventsReachTheirHandlers() { // remove_share, stop_call, device_sn
        val owner = newAccount()
        val sn = state.addDevice(owner, newSn(), DeviceType.Y0310.value, "Office").sn
        val email = newAccount("Home" to DeviceType.Y0210)
        // Shared before sign-in, so the first list already has two devices.
        state.share(sn, email, true)
        signIn(email)
        val (main, list) = openDeviceList(2)

        // the owner takes the share back: the cloud sends remove_share and the list is fetched again
        state.publisher = BiConsumer { topic, json -> publish(topic, json) }
        // With the publisher set, unsharing makes the cloud send remove_share; the list going back
        // to one device shows the event was handled.
        state.unshare(sn, email)
        waitUntil { list.devices.size == 1 }

        // the call of the ringing device was answered elsewhere
        DeviceManager.callingDeviceId = sn
        // The sn matches DeviceManager.callingDeviceId, so stop_call applies to this call and
        // starts the decline action on the call service.
        publish(topic(email), """{"event":"stop_call","data":{"sn":"$sn"}}""")
        waitUntil { shadowOf(main.get()).nextStartedService?.action == "action.decline_call" }

        // a pairing result for the token being paired
        Store.Doorbell.deviceToken = "tok-$sn"
        // The token matches Store.Doorbell.deviceToken, so the result counts as the pairing in
        // progress and its sn is published to boundDeviceInfo.
        publish(topic(email), """{"event":"device_sn","data":{"sn":"$sn","did":"USE-$sn","dsk":"dsk","token":"tok-$sn","init_string":"127.0.0.1","device_name":"Office","first_time_pairing":true}}""")
        waitUntil { StoreViewModelHolder.boundDeviceInfo.value?.sn == sn }
    }

    /** The cloud's push for a call of [device] (data only, kind "1"), as FCM hands it to the app. */
    private fun ring(device: Device) = with(WUUKFirebaseMessagingService) {
        // Builds a new messaging service for each push and passes it a data-only message with kind
        // "1", the device fields and a local server address.
        Robolectric.buildService(WUUKFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app")
            .setData(mapOf(EXTRA_TYPE to "1", EXTRA_DEVICE_ID to device.sn, EXTRA_DEVICE_TYPE to device.type.value.toString(),
                EXTRA_DEVICE_NAME to device.name, EXTRA_DID to "USE-${device.sn}", EXTRA_DSK to "dsk-${device.sn}", EXTRA_SERVER to "127.0.0.1"))
            .build())
    }

    /** Hands the call service the intents the app started it with, in order as the system does, up to one with [action]. */
    private fun ServiceController<CallForegroundService>.deliver(action: String) {
        // Each pass takes the next service intent the app started. An intent for another component
        // is consumed and dropped, while one for CallForegroundService is run by startCommand. The
        // wait ends once the intent just run carries the wanted action, so earlier call intents
        // are run too, in order.
        var delivered: String? = null
        waitUntil {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
                ?.takeIf { it.component?.className == CallForegroundService::class.java.name }
                ?.let { withIntent(it).startCommand(0, 0); delivered = it.action }
            delivered == action
        }
    }

    @Test
    fun doorbellPushRingsAndAnAnswerOnAnyPhoneOfTheAccountEndsTheRing() {
        SelectionState.setSelectedIndex(2) // as LaunchActivity sets it when the app starts: call screens then open as they are
        signIn(newAccount("Door" to DeviceType.Y0310, "Porch" to DeviceType.Y0310))
        val (_, list) = openDeviceList(2)
        // Both devices are looked up by name in the loaded list, so the Device values are the ones
        // the app itself holds.
        val (door, porch) = listOf("Door", "Porch").map { name -> list.devices.first { it.name == name } }
        state.publisher = BiConsumer { topic, json -> publish(topic, json) }
        // One service is used for every call in the test, so each later call is handled by the
        // state left over from the earlier ones.
        val calls = Robolectric.buildService(CallForegroundService::class.java).create()

        // The push rings on a locked phone: a call notification whose full-screen intent opens the call screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        ring(door)
        calls.deliver(CallForegroundService.ACTION_RECEIVE_CALL)
        val call = shadowOf(calls.get()).lastForegroundNotification
        assertEquals(Notification.CATEGORY_CALL, call.category)
        // Starts the call screen from the intent saved in the notification's full-screen
        // PendingIntent, just as the locked phone would.
        val callScreen = Robolectric.buildActivity(CallingActivity::class.java, shadowOf(call.fullScreenIntent).savedIntent).setup().get()
        // Answered here: the ring stops and the cloud, told by accept_call, sends stop_call to the account's phones.
        callScreen.findViewById<View>(R.id.accept_btn).performClick()
        calls.deliver(CallForegroundService.ACTION_COMPLETE_CALL)
        // Waits for the cloud's stop_call for this door, which the accept on the call screen
        // triggers.
        waitUntil { state.published.any { it["event"] == "stop_call" && it["data"] == mapOf("sn" to door.sn) } }
        assertEquals(View.GONE, callScreen.findViewById<View>(R.id.call_view).visibility)

        // The other doorbell rings and is answered on another phone of the account: its stop_call ends the ring here.
        ring(porch)
        calls.deliver(CallForegroundService.ACTION_RECEIVE_CALL)
        // Stands in for another phone of the account answering: the cloud then publishes
        // stop_call, and the app replies with the reject action delivered next.
        DeviceApi.acceptCall(porch.sn).blockingGet()
        calls.deliver(CallForegroundService.ACTION_REJECT_CALL)
        assertNotEquals(Notification.CATEGORY_CALL, shadowOf(calls.get()).lastForegroundNotification.category)
        // Rejecting clears the ringing device, so a later stop_call is not matched to it.
        assertNull(DeviceManager.callingDeviceId)

        // The next call after the declined one opens its own call screen, which stays open and answers.
        ring(door)
        calls.deliver(CallForegroundService.ACTION_RECEIVE_CALL)
        val next = Robolectric.buildActivity(CallingActivity::class.java,
            shadowOf(shadowOf(calls.get()).lastForegroundNotification.fullScreenIntent).savedIntent).setup().get()
        // The new call screen is not closed by what is left over from the declined call.
        assertFalse(next.isFinishing)
        next.findViewById<View>(R.id.accept_btn).performClick()
        calls.deliver(CallForegroundService.ACTION_COMPLETE_CALL)
        // Two stop_call events for the door now, one for each answered call.
        waitUntil { state.published.count { it["event"] == "stop_call" && it["data"] == mapOf("sn" to door.sn) } == 2 }
        assertEquals(View.GONE, next.findViewById<View>(R.id.call_view).visibility)
    }

    @Test
    fun eventPushWhosePictureFailsToLoadIsNotifiedWithoutIt() {
        signIn(newAccount())
        val sn = newSn()
        with(WUUKFirebaseMessagingService) {
            // A push that carries a notification title and body plus an image_url under the stub
            // cloud that does not exist, so loading the picture fails.
            Robolectric.buildService(WUUKFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app")
                .setData(mapOf("gcm.n.e" to "1", "gcm.n.title" to "Door", "gcm.n.body" to "Motion detected", EXTRA_TYPE to "2",
                    EXTRA_DEVICE_ID to sn, EXTRA_DEVICE_TYPE to DeviceType.Y0310.value.toString(), EXTRA_DEVICE_NAME to "Door",
                    EXTRA_DID to "USE-$sn", EXTRA_DSK to "dsk-$sn", EXTRA_SERVER to "127.0.0.1", "image_url" to StubCloud.api.url() + "files/no-such-picture.jpg"))
                .build())
        }
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
        // The notification is still posted with its text even though the picture failed to load.
        waitUntil { notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion detected" } }
    }

    @Test
    fun usageEventsAreUploadedInBatchesOfTwenty() {
        val email = newAccount()
        signIn(email)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Twenty-one events is one more than a batch, so at least one upload is triggered.
        repeat(21) { TrackManager.track("p2p_connection", JsonObject().apply { addProperty("sn", "S$it") }) }
        waitUntil { state.logs.any { it["user_uuid"] == state.user(email).id } }
        // The newest upload for this user is parsed, and its payload must be a JSON array of
        // exactly 20 events.
        val payload = state.logs.last { it["user_uuid"] == state.user(email).id }["payload"] as String
        assertEquals(20, com.google.gson.JsonParser.parseString(payload).asJsonArray.size())
    }
}
