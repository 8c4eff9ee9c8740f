/*
 * Robolectric tests that drive the device settings screen and the screens its rows open, from taps
 * on views through to the values held by the cloud state and by the camera server. Each test calls
 * openSettings first. It creates a new account and registers the device both in StubCloud's state
 * and on the shared StandInDevice server. It then loads the device list through DeviceManager and
 * builds DeviceSettingsActivity for that serial. The row and text helpers find views by their
 * shown text, and waitUntil polls until the cloud state or camera.state shows the expected value.
 * The camera server is started once for the whole class and `camera` is reassigned on every
 * openSettings call, so camera.state always refers to the device opened last.
 */
package com.belvivik.android.store.devices.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.account.AccountKit
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.dialogWith
import com.belvivik.android.store.devices.live.LiveActivity
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.devices.texts
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.NightVision
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.security.launchNext
import com.belvivik.android.store.util.SelectionState
import com.belvivik.android.store.waitUntil
import com.belvivik.android.store.widget.CustomViewRegion
import com.belvivik.android.store.widget.SignalChartView
import com.belvivik.android.store.widget.StringScrollPicker
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.device.StandInDevice
import stubs.server.State

/** The per-model settings screen and the screens its rows open: tests that rest on the cloud API, and those the camera answers (grouped by screen). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeviceSettingsTest {
    /**
     * Holds what all tests in the class share: one camera server, started once.
     */
    companion object {
        /**
         * Lazy, so the server starts on first access. start(0) runs it, and its reported port is
         * published as the system property p2p.device.port. The unbound callback forwards each
         * serial the camera server reports as unbound to the cloud state's unbind, so both sides
         * drop the device together.
         */
        private val cameras by lazy {
            StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
                .also { it.unbound = java.util.function.Consumer { sn -> StubCloud.api.state().unbind(sn) } }
        }

        /**
         * Runs once before any test, so the server and cloud start outside the first test's waits.
         */
        @BeforeClass @JvmStatic
        fun cloud() {
            // Touching both values is enough to initialise them; their values are discarded.
            StubCloud.api
            cameras
        }
    }

    /**
     * A getter, so every use reads StubCloud.api.state() afresh instead of keeping one reference.
     */
    private val state get() = StubCloud.api.state()
    /**
     * Set by openSettings to the device with the requested serial, even when a base station was
     * added to the server first.
     */
    private lateinit var camera: StandInDevice.Device

    /**
     * Before each test, every MediaPlayer source gets media info with a 2000 ms duration and a
     * preparation delay of 0, so audio screens can prepare and play without real files.
     */
    @Before
    fun media() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }

    /**
     * Signs in an owner of one device of [type] on the stand-in link (a station camera paired to a
     * base station, itself on the link), as the cloud lists it after [cloud]; loads the device list and opens its settings.
     */
    private fun openSettings(type: DeviceType = DeviceType.Y0310, cloud: State.Device.() -> Unit = {}): Pair<String, DeviceSettingsActivity> {
        // A fresh owner per call, so devices from earlier tests are not in this account's list.
        val email = newAccount()
        val sn = newSn()
        // A 410-series camera is listed under a B0210 base station owned by the account. The
        // `cloud` block is applied to the paired camera, not to the base.
        if (type.is410Series()) {
            val baseSn = state.addDevice(email, newSn(), DeviceType.B0210.value, "Base").sn
            // The base station also gets its own device on the camera server, keyed by strings
            // built from its serial in the same pattern as the camera below.
            cameras.addDevice("USE-$baseSn", "dsk-$baseSn")
            state.addPairedDevice(baseSn, sn, type.value, "Porch").cloud()
        } else state.addDevice(email, sn, type.value, "Porch").cloud()
        // Added after the base station, so `camera` ends up pointing at the camera and not at the
        // base.
        camera = cameras.addDevice("USE-$sn", "dsk-$sn")
        signIn(email)
        SelectionState.setSelectedIndex(2) // as LaunchActivity sets it when the app starts: activities then open as they are
        var fetched: List<Device>? = null
        // Errors are rethrown from the subscriber; success only records the list for the wait
        // below.
        DeviceManager.fetchDeviceList().subscribe({ fetched = it }, { throw it })
        // Waits for both conditions: the fetch has finished and the list actually holds this
        // serial.
        waitUntil { fetched != null && DeviceManager.findDeviceBySn(sn) != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity::class.java)
            .putExtra(DeviceSettingsActivity.KEY_ID, sn)
        // setup() runs the activity through create, start and resume. The pair gives callers the
        // serial along with the activity.
        return sn to Robolectric.buildActivity(DeviceSettingsActivity::class.java, intent).setup().get()
    }

    /** Clicks the row of a list ([listId]: the settings list, or a sub-screen's) that shows [title], scrolling to it. */
    private fun FragmentActivity.clickRow(title: String, listId: Int = ViewIds.list_rv) {
        // Pending fragment transactions are run inside the poll, so a sub-screen added by a
        // previous click is attached before its list is looked up. A list that isn't there yet
        // counts as 0 rows.
        waitUntil { supportFragmentManager.executePendingTransactions(); (findViewById<RecyclerView>(listId)?.childCount ?: 0) > 0 }
        val list = findViewById<RecyclerView>(listId)
        // RecyclerView binds only the rows near the visible area, so each position is scrolled to
        // and waited for before its texts are checked. firstNotNullOf takes the first row whose
        // texts contain the title and throws NoSuchElementException if no row does.
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { pos ->
            list.scrollToPosition(pos)
            waitUntil { list.findViewHolderForAdapterPosition(pos) != null }
            list.findViewHolderForAdapterPosition(pos)!!.itemView.takeIf { title in it.texts() }
        }
        // If the title appears in more than one row, the lowest position wins.
        row.performClick()
        // A condition that is always true: it runs pending transactions once, so a fragment opened
        // by the click is attached before the caller continues.
        waitUntil { supportFragmentManager.executePendingTransactions(); true }
    }

    /** The activity [from] started last, created as Android would. */
    /** Opens the row [title], sees its switch on as the camera reports it, turns it off and waits for the camera's [key] to be 0. */
    private fun FragmentActivity.switchOff(title: Int, switchId: Int, key: String) {
        clickRow(getString(title))
        val switch = findViewById<SwitchCompat>(switchId)
        // The screen must first show the camera's current "on" value; only then does the click
        // below turn the switch off rather than on.
        waitUntil { switch.isChecked }
        switch.performClick()
        // The camera stores the value as some Number type, so it is converted to Int before
        // comparing with 0.
        waitUntil { (camera.state[key] as Number).toInt() == 0 }
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so two calls return two
     * different activities. The class is loaded by name from the intent's component and built with
     * the same intent. If no activity was started, the intent is null and the call throws.
     */
    private fun started(from: Activity): FragmentActivity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()
    }

    /**
     * The facial recognition screen, opened from the settings [activity], once its loading HUD is gone: until then the HUD
     * keeps a finger off its rows, and the face list reads the faces that this load brings.
     */
    private fun openFacial(activity: DeviceSettingsActivity): FragmentActivity {
        activity.clickRow(activity.getString(StringResources.settings_facial_recognition))
        // Polls until no dialog shows the text "Loading…".
        return started(activity).also { waitUntil { dialogWith("Loading…") == null } }
    }

    /** The firmware update screen of a [type] on firmware 1.0.0, opened from its settings, once it has loaded. */
    private fun openUpdate(type: DeviceType): FragmentActivity {
        val (_, activity) = openSettings(type)
        // Set after the settings screen opens and before the update screen loads. The base-station
        // update test later expects "1.2.0" in this key once the update has run.
        camera.state["base_version"] = "1.0.0"
        activity.clickRow(activity.getString(StringResources.settings_firmware_update))
        // The loading layout going GONE is what marks the update screen as ready.
        return started(activity).also { update -> waitUntil { update.findViewById<View>(ViewIds.loadingLayout).visibility == View.GONE } }
    }

    /**
     * Throws if the activity has no view with this id.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks the row (or other clickable view) that holds the text [text]. */
    private fun DeviceSettingsActivity.clickText(text: String) {
        // The matched TextView is usually just a label, so the loop climbs its parents to the
        // first view with a click listener. The first !! throws when no shown view has exactly
        // this text; the second when no ancestor is clickable.
        var view: View? = window.decorView.findByText(text)!!
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        waitUntil { supportFragmentManager.executePendingTransactions(); true }
    }

    /** Whether the row that holds [text] shows its check mark. */
    private fun DeviceSettingsActivity.checkedRow(text: String): Boolean {
        // Returns false when the text is not shown at all.
        var row: View? = window.decorView.findByText(text) ?: return false
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        // A row counts as checked only when its arrow_iv view exists and isShown; a row without
        // that view reads as unchecked.
        return row?.findViewById<View>(ViewIds.arrow_iv)?.isShown == true
    }

    /** Confirms the file-picker tip and answers the picker with a small audio file named [name]. */
    private fun pickAudio(activity: DeviceSettingsActivity, name: String) {
        // Granted up front, so opening the picker is not held up by a storage permission request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Waits for the tip dialog to open before pressing one of its buttons. The positive button
        // is pressed when its label is the OK text; otherwise the negative one is.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).let { d ->
            d.getActionButton(WhichButton.POSITIVE).takeIf { it.text == activity.getString(StringResources.dialog_action_ok) }?.performClick()
                ?: d.getActionButton(WhichButton.NEGATIVE).performClick()
        }
        // 2000 zero bytes in the app's cache directory are enough for the picker's answer to point
        // at a real file.
        val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(2000)) }
        val shadow = shadowOf(activity)
        // Takes the intent the screen started for a result, then hands back RESULT_OK with the
        // file's Uri as data, as a picker would.
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The naming field (nameEt) appearing shows that the picked file was accepted.
        waitUntil { activity.supportFragmentManager.executePendingTransactions(); activity.findViewById<View>(ViewIds.nameEt) != null }
    }

    /** From the settings list: temperature & humidity, its unit row, Fahrenheit, and back. */
    private fun chooseFahrenheit(activity: DeviceSettingsActivity) {
        // The unit's display text is also used to find its option and to check the result.
        val fahrenheit = activity.getString(StringResources.fahrenheit_unit)
        activity.clickRow(activity.getString(StringResources.settings_tem_hum))
        // Waiting for a click listener ensures the row is bound and will react to the tap.
        waitUntil { activity.findViewById<View>(ViewIds.temperature_switch)?.hasOnClickListeners() == true }
        activity.findViewById<View>(ViewIds.temperature_switch).performClick()
        // The Fahrenheit option only appears after the unit row has been opened.
        waitUntil { activity.findByText(fahrenheit) != null }
        activity.clickText(fahrenheit)
        // Back returns to the temperature screen. Its unit_tip showing Fahrenheit confirms the
        // choice took effect.
        activity.onBackPressed()
        waitUntil { activity.findViewById<TextView>(ViewIds.unit_tip)?.text == fahrenheit }
    }

    /** A field of the alarm limits the camera holds (numbers as Int). */
    private fun alarm(field: String) = (camera.state["htalarm_info"] as Map<*, *>)[field].let { if (it is Number) it.toInt() else it }

    /**
     * Searches the whole window, including views outside the fragment's content area.
     */
    private fun DeviceSettingsActivity.findByText(text: String) = window.decorView.findByText(text)

    /**
     * Depth-first, in child order. A match needs the exact whole text and isShown, so hidden views
     * and views under hidden parents are skipped. Returns the first match or null.
     */
    private fun View.findByText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findByText(text) }
        else -> null
    }

    /** The e-mails the cloud lists as sharing device [sn]. */
    private fun sharedWith(sn: String) = DeviceApi.getSharedUsers(sn).blockingGet().data!!.map { it.email }

    @Test
    fun renameDevice() {
        val (sn, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_device_name))
        activity.findViewById<EditText>(ViewIds.userEmail).setText("Back Porch")
        activity.findViewById<View>(ViewIds.continueBtn).performClick()
        // Waits for the cloud setting first, then for DeviceManager's own cached device to carry
        // the same name.
        waitUntil { state.device(sn).settings["device_name"] == "Back Porch" }
        waitUntil { DeviceManager.findDeviceBySn(sn)?.name == "Back Porch" }
    }

    @Test
    fun recreatedSettingsShowOneScreen() {
        val (_, opened) = openSettings()
        val activity = Robolectric.buildActivity(DeviceSettingsActivity::class.java, opened.intent).setup().recreate().get()
        activity.supportFragmentManager.executePendingTransactions()
        // Exactly one fragment in content_frame: the restored screen must not be joined by a
        // freshly added one.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.id == ViewIds.content_frame })
    }

    @Test
    fun turningMotionNotificationsOffIsSaved() {
        val (sn, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_notification))
        val motion = activity.findViewById<SwitchCompat>(ViewIds.motion_sw)
        // Checked immediately, with no wait: motion notifications start enabled.
        assertTrue(motion.isChecked)
        motion.performClick()
        waitUntil { state.device(sn).settings["allow_motion_notification"] == false }
    }

    @Test
    fun statusLightIsSwitchedOffOnTheCamera() {
        // Walks through switchOff on the status light row, watching the camera's light_status key.
        openSettings().second.switchOff(StringResources.settings_status_light, ViewIds.option_sw, "light_status")
    }

    @Test
    fun removeDevice() {
        val (sn, activity) = openSettings()
        val list = activity.findViewById<RecyclerView>(ViewIds.list_rv)
        waitUntil { list.childCount > 0 }
        // The remove button is in the last row, so the list is scrolled to its end first.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { activity.findViewById<View>(ViewIds.removeBtn) != null }
        activity.findViewById<View>(ViewIds.removeBtn).performClick()
        // Confirms the removal dialog.
        AccountKit.confirmDialog()
        waitUntil { activity.isFinishing }
        // After the screen finishes, the cloud no longer has the device and removedDevice carries
        // its serial.
        assertNull(state.device(sn))
        assertEquals(sn, com.belvivik.android.store.util.StoreViewModelHolder.removedDevice.value)
    }

    @Test
    fun recordingModeIsSetOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0510)
        activity.clickRow(activity.getString(StringResources.settings_recording_mode))
        // the screen loads the camera's mode under its loading dialog; a tap before that sends nothing
        waitUntil { activity.checkedRow(RecordingMode.EVENT.toString()) }
        // The mode rows are titled with the enum's toString().
        activity.clickRow(RecordingMode.CONTINUOUS.toString())
        // The wait ends only when the camera's recording_mode equals the CONTINUOUS value.
        waitUntil { (camera.state["recording_mode"] as Number).toInt() == RecordingMode.CONTINUOUS.value }
    }

    @Test
    fun continuousRecordingStaysUncheckedWithoutStorage() {
        val (_, activity) = openSettings(DeviceType.Y0510)
        // A total size of 0 is set before the recording-mode screen loads, so the screen sees a
        // camera with no storage.
        camera.state["total_size"] = 0L
        activity.clickRow(activity.getString(StringResources.settings_recording_mode))
        waitUntil { activity.checkedRow(RecordingMode.EVENT.toString()) }
        // The assertions below run right after the click, with no wait, and expect EVENT still
        // checked and CONTINUOUS not.
        activity.clickRow(RecordingMode.CONTINUOUS.toString())
        assertTrue(activity.checkedRow(RecordingMode.EVENT.toString()))
        assertFalse(activity.checkedRow(RecordingMode.CONTINUOUS.toString()))
    }

    @Test
    fun recordingWithoutSoundIsSetOnTheCamera() {
        val (sn, activity) = openSettings()
        // the switch is sent only for a firmware that the device info, read from the camera after the list loads, names
        waitUntil { DeviceManager.findDeviceBySn(sn)?.info != null }
        activity.switchOff(StringResources.settings_sound, ViewIds.recordSoundSw, "record_sound")
    }

    @Test
    fun petDetectionIsSwitchedOnUnderACloudPlan() {
        // Uses the settings screen of a Y0310 for the negative case.
        val (_, y0310) = openSettings(DeviceType.Y0310) // a Y0310 has none: its pet row, switch and all, stays hidden
        y0310.clickRow(y0310.getString(StringResources.settings_motion))
        // Waiting for the motion switch to read checked shows that the screen has loaded before
        // petSw is checked for visibility.
        waitUntil { y0310.findViewById<SwitchCompat>(ViewIds.motionSw).isChecked }
        assertFalse(y0310.findViewById<View>(ViewIds.petSw).isShown)
        // A Y0110 on base firmware 1.1.40 with subStatus 4, ending one State.DAY after
        // state.now(): the cloud plan this test's name refers to.
        val (_, activity) = openSettings(DeviceType.Y0110) { baseVersion = "1.1.40"; subStatus = 4; subEnd = state.now() + State.DAY }
        activity.clickRow(activity.getString(StringResources.settings_motion))
        val pet = activity.findViewById<SwitchCompat>(ViewIds.petSw)
        waitUntil { pet.isShown }
        pet.performClick()
        // The camera's pet key reaching 1 shows that pet detection was switched on.
        waitUntil { (camera.state["pet"] as Number).toInt() == 1 }
    }

    @Test
    fun nightVisionIsSwitchedOn() {
        val (_, activity) = openSettings(DeviceType.BA530)
        activity.clickRow(activity.getString(StringResources.settings_night_vision))
        activity.clickRow(NightVision.ON.toString())
        // valueFor takes the device type, so the same ON option can map to different camera
        // numbers per model.
        waitUntil { (camera.state["ir_mode"] as Number).toInt() == NightVision.ON.valueFor(DeviceType.BA530) }
    }

    @Test
    fun colourfulNightVisionTakesTheSpotlight() {
        val (_, activity) = openSettings(DeviceType.Y0910)
        activity.clickRow(activity.getString(StringResources.settings_night_vision))
        activity.clickRow(activity.getString(StringResources.night_vision_spotlight_night_vision))
        // The spotlight row is found by its string resource, and its camera value comes from
        // valueFor for the Y0910.
        waitUntil { (camera.state["ir_mode"] as Number).toInt() == NightVision.SPOTLIGHT.valueFor(DeviceType.Y0910) }
    }

    @Test
    fun doorbellTimeZoneIsSet() {
        // The cloud lists base firmware 2.0.0 for this doorbell.
        val (sn, activity) = openSettings(DeviceType.W0001) { baseVersion = "2.0.0" }
        activity.clickRow(activity.getString(StringResources.settings_time_zone))
        // Typing in the search field filters the zone list, so the matching row can be found and
        // clicked.
        activity.findViewById<EditText>(ViewIds.search_et).setText("Asia/Tokyo")
        activity.clickRow("Asia/Tokyo")
        // The camera is expected to hold the short, non-daylight name of the zone in Locale.PRC,
        // not the zone ID that was typed.
        waitUntil { camera.state["timezone"] == java.util.TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(false, java.util.TimeZone.SHORT, java.util.Locale.PRC) }
    }

    @Test
    fun doorbellVolumeIsSetOverTheLegacyLink() {
        val (_, activity) = openSettings(DeviceType.W0001)
        activity.clickRow(activity.getString(StringResources.settings_volume_and_ringtone))
        val volume = activity.findViewById<SeekBar>(ViewIds.volume_sb)
        // 60 is the volume the screen reads from the camera; the test waits for it before changing
        // anything.
        waitUntil { volume.progress == 60 }
        volume.progress = 35
        // Setting progress in code does not call onStopTrackingTouch, so the test calls it on the
        // listener as a finger lift would.
        shadowOf(volume).onSeekBarChangeListener.onStopTrackingTouch(volume)
        waitUntil { (camera.state["volume"] as Number).toInt() == 35 }
    }

    @Test
    fun sdCardIsFormatted() {
        // the W0001 on its legacy link; the station tells its time zone in hours
        for ((type, row, zone) in listOf(Triple(DeviceType.B0210, StringResources.settings_local_storage, "0"), Triple(DeviceType.W0001, StringResources.settings_sd_card, "UTC"))) {
            val (_, activity) = openSettings(type)
            // Set before the storage row loads, so free_size starts out different from total_size.
            camera.state["free_size"] = 1000L
            // The row is opened only once no "N/A" is left on screen and the expected time zone
            // text is shown, meaning the device info has loaded.
            waitUntil { activity.findByText("N/A") == null && activity.findByText(zone) != null }
            activity.clickRow(activity.getString(row))
            AccountKit.confirmDialog()
            // Formatting is judged by free_size becoming equal to total_size.
            waitUntil { camera.state["free_size"] == camera.state["total_size"] }
        }
    }

    @Test
    fun cameraFirmwareUpdateRunsToTheEnd() {
        val update = openUpdate(DeviceType.Y0510)
        update.findViewById<View>(ViewIds.updateBtn).performClick()
        // Step 3's title reading "finished" marks the end of the update. Its message is then
        // compared once, without a wait.
        waitUntil { update.text(ViewIds.titleStep3TV) == update.getString(StringResources.device_settings_update_finished) }
        assertEquals(update.getString(StringResources.device_settings_update_message), update.text(ViewIds.messageStep3TV))
    }

    @Test
    fun firmwareUpdateScreenStaysSingleAfterRotation() {
        val (_, activity) = openSettings(DeviceType.Y0510)
        activity.clickRow(activity.getString(StringResources.settings_firmware_update))
        // The activity is built from the intent the settings screen started, then recreated;
        // content_frame must hold a single child afterwards.
        val update = Robolectric.buildActivity(UpdateFirmwareActivity::class.java, shadowOf(activity).nextStartedActivity).setup().recreate().get()
        assertEquals(1, update.findViewById<ViewGroup>(ViewIds.content_frame).childCount)
    }

    @Test
    fun baseStationFirmwareUpdateRunsToTheEnd() {
        val update = openUpdate(DeviceType.B0210)
        update.findViewById<View>(ViewIds.updateBtn).performClick()
        waitUntil { update.text(ViewIds.titleStep3TV) == update.getString(StringResources.device_settings_update_finished) }
        // The base station's version rises from "1.0.0", set by openUpdate, to "1.2.0".
        assertEquals("1.2.0", camera.state["base_version"])
    }

    @Test
    fun baseStationFirmwareUpdateStaysFinishedPastTheTimeout() {
        val update = openUpdate(DeviceType.B0210)
        // A TestScheduler lets the test move virtual time forward without waiting in real time.
        val clock = TestScheduler()
        // Installed after the screen has loaded. Only computation schedulers requested from now
        // on, such as the update's timers, use this clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            update.findViewById<View>(ViewIds.updateBtn).performClick()
            val finished = update.getString(StringResources.device_settings_update_finished)
            waitUntil { update.text(ViewIds.titleStep3TV) == finished }
            // Six virtual minutes push the update past its timeout. waitUntil { true } then gives
            // the main thread a pass before the title is read again.
            clock.advanceTimeBy(6, TimeUnit.MINUTES)
            waitUntil { true }
            assertEquals(finished, update.text(ViewIds.titleStep3TV))
        } finally {
            // Reset in finally, so later tests get normal schedulers even when an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun forcedFirmwareUpdateOpensOnlyOnce() {
        // The first screen only prepares the account, device and list; a second activity is built
        // with the forced-update flag.
        val (sn, _) = openSettings()
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity::class.java)
            .putExtra(DeviceSettingsActivity.KEY_ID, sn)
            .putExtra(DeviceSettingsActivity.IS_FORCED_UPDATE, true)
        val activity = Robolectric.buildActivity(DeviceSettingsActivity::class.java, intent).setup().get()
        // peekNextStartedActivity waits without taking the intent out of the queue; the next line
        // takes it and checks which activity it is.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(UpdateFirmwareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Opens a sub-screen and comes back, so the settings list is resumed again.
        activity.clickRow(activity.getString(StringResources.settings_device_name))
        activity.onBackPressed()
        waitUntil { activity.supportFragmentManager.executePendingTransactions(); activity.findViewById<View>(ViewIds.list_rv) != null }
        // No further activity has been started: returning to the list does not relaunch the
        // update.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun doorbellFirmwareUpdateRunsToTheEndOverTheLegacyLink() {
        val (sn, activity) = openSettings(DeviceType.W0001)
        // All four firmware parts are set to 1.0.0 before the update screen opens.
        for (key in listOf("base_version", "wifi_version", "t30_version", "mc_version")) camera.state[key] = "1.0.0"
        activity.clickRow(activity.getString(StringResources.settings_firmware_update))
        // On this device the update screen is a fragment with this tag inside the settings
        // activity, not a separate activity.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("UpdateFirmwareFragment")?.view != null }
        val update = activity.supportFragmentManager.findFragmentByTag("UpdateFirmwareFragment")!!.requireView()
        update.findViewById<View>(ViewIds.update_btn).performClick()
        val title = update.findViewById<TextView>(ViewIds.title_tv)
        waitUntil { title.text == activity.getString(StringResources.device_settings_update_firmware_success_title) }
        // Success is also checked on the cloud, whose firmware base_version must become 1.2.0.
        waitUntil { state.device(sn).firmware["base_version"] == "1.2.0" }
    }

    @Test
    fun aFaceIsRenamedAndGetsAGreeting() {
        val (_, activity) = openSettings(DeviceType.Y0110)
        val facial = openFacial(activity)
        facial.findViewById<View>(ViewIds.faceProfilesItem).performClick()
        // Expects a face named Alice in the camera's profiles.
        facial.clickRow("Alice", ViewIds.rv)
        facial.findViewById<View>(ViewIds.updateNameCl).performClick()
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(ViewIds.nameEt) != null }
        // Checked once the name screen has opened but before any new text is typed.
        assertFalse(facial.findViewById<View>(ViewIds.hintTv).isShown) // no too-long warning for a short name
        facial.findViewById<EditText>(ViewIds.nameEt).setText("Alice Smith")
        facial.findViewById<View>(ViewIds.saveBtn).performClick()
        // single() throws unless the camera holds exactly one profile. The map is read once, so
        // the waits below see changes only if the camera updates this same map object.
        val face = (camera.state["profiles"] as List<*>).single() as Map<*, *>
        waitUntil { face["name"] == "Alice Smith" }
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(ViewIds.greetingsCl) != null }
        facial.findViewById<View>(ViewIds.greetingsCl).performClick()
        // Choosing this row is expected to set the face's sound_mode to 2.
        facial.clickRow(facial.getString(StringResources.facial_recognition_pg_mode_detection_title), ViewIds.rv)
        waitUntil { face["sound_mode"] == 2 }
    }

    @Test
    fun deletingTheLastFaceShowsThatNoneAreLeft() {
        val (_, activity) = openSettings(DeviceType.Y0110)
        val facial = openFacial(activity)
        facial.findViewById<View>(ViewIds.faceProfilesItem).performClick()
        // delBtn is tapped first, then Alice's row is picked and deleteBtn is tapped.
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(ViewIds.delBtn) != null }
        facial.findViewById<View>(ViewIds.delBtn).performClick()
        facial.clickRow("Alice", ViewIds.rv)
        facial.findViewById<View>(ViewIds.deleteBtn).performClick()
        // Confirms the deletion dialog.
        AccountKit.confirmDialog()
        waitUntil { (camera.state["profiles"] as List<*>).isEmpty() }
        // After the last profile is gone, the empty-state layout is shown.
        waitUntil { facial.findViewById<View>(ViewIds.noDataLayout).isShown }
    }

    @Test
    fun doorbellViewAllListsItsFacesAndOpensTheirHistory() {
        // Facial recognition is enabled in the cloud settings and one face, Ann, is added 600
        // before state.now().
        val (_, activity) = openSettings(DeviceType.W0001) { settings["allow_facial_recognition"] = true; state.addFace(sn, "Ann", state.now() - 600) }
        activity.clickRow(activity.getString(StringResources.settings_face_recognition))
        val faces = started(activity)
        // the face screens show what they load after short delays
        fun soon(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); faces.supportFragmentManager.executePendingTransactions(); done() }
        // viewAllLabel becoming visible shows that the faces have loaded.
        soon { faces.findViewById<View>(ViewIds.viewAllLabel).isShown }
        faces.findViewById<View>(ViewIds.viewAllLabel).performClick()
        // Looks only at rows currently attached to recyclerViewAll; null while that list is
        // absent.
        fun annRow() = faces.findViewById<RecyclerView>(ViewIds.recyclerViewAll)?.let { list -> (0 until list.childCount).map(list::getChildAt).firstOrNull { "Ann" in it.texts() } }
        soon { annRow() != null }
        annRow()!!.findViewById<View>(ViewIds.historyBtn).performClick()
        // The history screen's title shows the face's name.
        soon { faces.text(ViewIds.hbTitle) == "Ann" }
    }

    @Test
    fun sentryModeIsSwitchedOn() {
        val (_, activity) = openSettings(DeviceType.Y0910)
        activity.clickRow(activity.getString(StringResources.facial_recognition_sentry_mode))
        // Taps the switch without waiting for a loaded state; success is the camera's sentry key
        // becoming 1.
        val sentry = activity.findViewById<SwitchCompat>(ViewIds.sentryModeSw)
        sentry.performClick()
        waitUntil { (camera.state["sentry"] as Number).toInt() == 1 }
    }

    @Test
    fun sentryModeOpensFromFacialRecognition() {
        val (_, activity) = openSettings(DeviceType.Y0110)
        val facial = openFacial(activity)
        // Sentry mode opens inside the facial screen, as a fragment carrying sentryModeSw.
        facial.findViewById<View>(ViewIds.sentryModeItem).performClick()
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(ViewIds.sentryModeSw) != null }
    }

    @Test
    fun sentrySoundScreensSurviveRotation() {
        val (_, opened) = openSettings(DeviceType.Y0910)
        // The controller is kept so recreate() can be called on it. controller.get() is read again
        // after each recreate because it then returns a new activity.
        val controller = Robolectric.buildActivity(DeviceSettingsActivity::class.java, opened.intent).setup()
        fun shown(id: Int) = waitUntil { controller.get().supportFragmentManager.executePendingTransactions(); controller.get().findViewById<View>(id) != null }
        controller.get().clickRow(controller.get().getString(StringResources.facial_recognition_sentry_mode))
        controller.get().findViewById<View>(ViewIds.manageSoundCl).performClick()
        shown(ViewIds.changeSoundItem)
        // After recreate, the sound screen must reappear and the restored fragment must still show
        // the sentry mode title.
        controller.recreate() // the phone turned
        shown(ViewIds.changeSoundItem)
        val screen = controller.get().supportFragmentManager.findFragmentById(ViewIds.content_frame)!!.requireView()
        assertEquals(controller.get().getString(StringResources.facial_recognition_sentry_mode), screen.findViewById<TextView>(ViewIds.navigation_bar_tv_title).text)
        // Granted before the tap, so choosing to record sound is not held up by a permission
        // request.
        shadowOf(controller.get().application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        controller.get().findViewById<View>(ViewIds.changeSoundItem).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).view.findViewById<View>(ViewIds.recordItem).performClick()
        shown(ViewIds.iconAction)
        // A second recreate on the recording screen: iconAction must be shown again.
        controller.recreate()
        shown(ViewIds.iconAction)
    }

    @Test
    fun removingAStationCameraTakesItOffTheAccount() {
        // A station camera, which openSettings lists under a base station.
        val (sn, activity) = openSettings(DeviceType.Y0410)
        val list = activity.findViewById<RecyclerView>(ViewIds.list_rv)
        waitUntil { list.childCount > 0 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { activity.findViewById<View>(ViewIds.removeBtn) != null }
        activity.findViewById<View>(ViewIds.removeBtn).performClick()
        AccountKit.confirmDialog()
        waitUntil { activity.isFinishing }
        assertNull(state.device(sn))
        // After removal, a fresh fetch of the device list must no longer contain the camera in
        // DeviceManager.
        var fetched: List<Device>? = null
        DeviceManager.fetchDeviceList().subscribe({ fetched = it }, { throw it })
        waitUntil { fetched != null }
        assertNull(DeviceManager.findDeviceBySn(sn))
    }

    @Test
    fun shareDeviceFromUserManagement() {
        val (sn, activity) = openSettings()
        // A second fresh account to receive the share.
        val friend = newAccount()
        activity.clickRow(activity.getString(StringResources.settings_user_management))
        // The right navigation bar button opens the share form.
        activity.findViewById<View>(ViewIds.navigation_bar_btn_right).performClick()
        waitUntil { activity.findViewById<EditText>(ViewIds.email_et) != null }
        activity.findViewById<EditText>(ViewIds.email_et).setText(friend)
        activity.findViewById<View>(ViewIds.send_btn).performClick()
        // The cloud must list exactly this one e-mail as sharing the device.
        waitUntil { sharedWith(sn) == listOf(friend) }
    }

    @Test
    fun removeSharedUser() {
        val (sn, activity) = openSettings()
        val friend = newAccount()
        // The share is created in the cloud before user management opens, so its list shows one
        // user to remove.
        state.share(sn, friend, true)
        activity.clickRow(activity.getString(StringResources.settings_user_management))
        waitUntil { activity.findViewById<View>(ViewIds.remove_btn) != null }
        activity.findViewById<View>(ViewIds.remove_btn).performClick()
        AccountKit.confirmDialog()
        // Waits until the cloud lists no shared users.
        waitUntil { sharedWith(sn).isEmpty() }
    }

    @Test
    fun babyMonitorMotionDetectionIsTurnedOff() {
        // The same switchOff run for both baby monitor models.
        for (type in listOf(DeviceType.BA530, DeviceType.BA540)) {
            openSettings(type).second.switchOff(StringResources.settings_motion, ViewIds.motionSw, "motion")
        }
    }

    @Test
    fun humanOnlyDetectionModeIsSavedAsHumanOnly() {
        val (sn, activity) = openSettings(DeviceType.Y0210)
        activity.clickRow(activity.getString(StringResources.settings_motion))
        val humanOnly = activity.getString(StringResources.settings_motion_human_only)
        waitUntil { activity.findByText(humanOnly) != null }
        activity.clickText(humanOnly)
        // The first wait checks only that the key exists; the assertion then requires true, so a
        // saved false fails at once instead of waiting.
        waitUntil { state.device(sn).settings.containsKey("human_detection_only") }
        assertEquals(true, state.device(sn).settings["human_detection_only"])
    }

    @Test
    fun dismountAlertIsTurnedOffOnTheCamera() {
        for (type in listOf(DeviceType.Y0410, DeviceType.W0001)) { // the W0001 on its legacy link
            val (_, activity) = openSettings(type)
            // Set to 1 before the row opens, so switchOff sees the switch on.
            camera.state["dismount"] = 1
            activity.switchOff(StringResources.settings_dismount_alert, ViewIds.alert_sw, "dismount")
            if (type == DeviceType.Y0410) { // on again, its sensitivity row shows; tapping its words opens the sensitivity screen
                activity.findViewById<View>(ViewIds.alert_sw).performClick()
                waitUntil { activity.findViewById<View>(ViewIds.sensitivity_vg).isShown }
                // clickText finds the sensitivity text and climbs to its clickable parent.
                activity.clickText(activity.text(ViewIds.sensitivity_tv))
                waitUntil { activity.supportFragmentManager.findFragmentByTag("DismountSensitivityFragment")?.isResumed == true }
            }
        }
    }

    @Test
    fun doorbellRingLightIsTurnedOff() {
        // the W0001 on its legacy link; the Y0110's device info tells its ring light as breath_light
        for ((type, key) in listOf(DeviceType.Y0210 to "light", DeviceType.Y0110 to "breath_light", DeviceType.W0001 to "light")) {
            // Each model's ring light is checked under its own camera key.
            val activity = openSettings(type).second
            // the Y0110's ring light screen shows the device info its settings screen loads as it opens
            if (type == DeviceType.Y0110) waitUntil { ViewModelProvider(activity)[DeviceSettingsViewModel::class.java].deviceInfo != null }
            activity.switchOff(StringResources.settings_illuminated_ring_button, ViewIds.light_sw, key)
        }
    }

    @Test
    fun doorbellVideoQualityIsSetOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0210)
        // Resolution 3 is expected to show as 720p checked; choosing 1080p should store 4.
        camera.state["resolution"] = 3
        activity.clickRow(activity.getString(StringResources.settings_video_quality))
        waitUntil { activity.checkedRow("720p") }
        activity.clickText("1080p")
        waitUntil { (camera.state["resolution"] as Number).toInt() == 4 }
    }

    @Test
    fun doorbellNightVisionIsSetOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0210)
        activity.clickRow(activity.getString(StringResources.settings_night_vision))
        // Waits until Off is checked, showing the camera's value has loaded.
        waitUntil { activity.checkedRow("Off") }
        activity.clickText("On")
        // Success is any led value other than 0.
        waitUntil { camera.state["led"] != 0 }
    }

    /** Motion settings, then the detection zone screen, where a zone is added. */
    private fun addDetectionZone(activity: DeviceSettingsActivity) {
        // Only adds the zone; callers save it with hbActionTitle.
        activity.clickRow(activity.getString(StringResources.settings_motion))
        waitUntil { activity.findViewById<View>(ViewIds.detection_zone_item)?.isShown == true }
        activity.findViewById<View>(ViewIds.detection_zone_item).performClick()
        waitUntil { activity.supportFragmentManager.executePendingTransactions(); activity.findViewById<View>(ViewIds.add_btn) != null }
        activity.findViewById<View>(ViewIds.add_btn).performClick()
    }

    @Test
    fun drawnDetectionZoneReachesTheCameraAndTheCloud() {
        val (sn, activity) = openSettings()
        addDetectionZone(activity)
        activity.findViewById<View>(ViewIds.hbActionTitle).performClick()
        // One rectangle in the camera's rect list shows that the zone was sent to the camera.
        waitUntil { (camera.state["rect"] as? List<*>)?.size == 1 }
        // The cloud keeps the zone under detection_zone; checking its string for start_x avoids
        // depending on its exact shape.
        waitUntil { "start_x" in state.device(sn).settings["detection_zone"].toString() }
    }

    @Test
    @Config(qualifiers = "+xxhdpi") // a zone as large in pixels as on a phone, with room between its anchors
    fun detectionZoneDraggedToTheEdgeKeepsItsSize() {
        val (_, activity) = openSettings()
        addDetectionZone(activity)
        val region = activity.findViewById<CustomViewRegion>(ViewIds.region_view)
        val added = region.getZoneList()[0] // in the camera's pixels, 1536 across the view
        // Converts camera pixels to view pixels. For example, a view 1080 px wide gives 1080 /
        // 1536 ≈ 0.703.
        val toView = region.width / 1536f
        // the finger takes the zone a quarter in from its left side and drags it to the view's left edge
        val x = (added.left + added.width() / 4f) * toView
        // Actions 0, 2 and 1 are MotionEvent's DOWN, MOVE and UP. The finger moves to view x 0,
        // keeping the zone's centre height.
        for ((action, toX) in listOf(0 to x, 2 to 0f, 1 to 0f)) {
            region.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, toX, added.exactCenterY() * toView, 0))
        }
        activity.findViewById<View>(ViewIds.hbActionTitle).performClick()
        waitUntil { (camera.state["rect"] as? List<*>)?.size == 1 }
        val zone = (camera.state["rect"] as List<*>)[0] as Map<*, *>
        // With the example zone, left would end at -100, but the test expects start_x 0 and end_x
        // about 400, within 2 px.
        assertEquals(0, (zone["start_x"] as Number).toInt())
        assertEquals(added.width().toDouble(), (zone["end_x"] as Number).toDouble(), 2.0) // as wide as before the drag
    }

    @Test
    fun cloudStorageTrialIsStarted() {
        val (sn, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_cloud_service))
        activity.findViewById<View>(ViewIds.trial_btn).performClick()
        // subStatus 2 in the cloud shows that the trial was started.
        waitUntil { state.device(sn).subStatus == 2 }
        waitUntil { activity.findViewById<View>(ViewIds.state_tv).isShown }
    }

    @Test
    fun cloudRecordingIsTurnedOnForADeviceWithAPlan() {
        // A plan with subStatus 4 that ends one State.DAY from now.
        val (sn, activity) = openSettings(DeviceType.W0001) { subStatus = 4; subEnd = state.now() + State.DAY }
        activity.clickRow(activity.getString(StringResources.settings_cloud_service))
        val cloud = activity.findViewById<SwitchCompat>(ViewIds.option_sw)
        // The cloud switch is only clicked once it is shown.
        waitUntil { cloud.isShown }
        cloud.performClick()
        waitUntil { state.device(sn).settings["enable_cloud"] == true }
    }

    @Test
    fun signalHistoryIsDrawn() {
        val (_, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_network_diagnosis))
        activity.findViewById<View>(ViewIds.signalHistoryTv).performClick()
        waitUntil { activity.supportFragmentManager.executePendingTransactions(); activity.findViewById<View>(ViewIds.stView) != null }
        val chart = activity.findViewById<SignalChartView>(ViewIds.stView)
        // The chart must hold 721 data points before it is drawn.
        waitUntil { chart.dataList.size == 721 }
        // Draws onto an ARGB_8888 bitmap of the chart's size; the test passes if drawing with this
        // data throws nothing.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun powerStatisticsShowTheLiveViewTimeAsADuration() {
        val (_, activity) = openSettings(DeviceType.Y0410)
        activity.clickRow(activity.getString(StringResources.settings_power_management))
        // Power management opens as a separate activity.
        val power = started(activity)
        val liveView = power.getString(StringResources.liveview_title)
        waitUntil { power.findViewById<RecyclerView>(ViewIds.powerManageRecycler).texts().contains(liveView) }
        val rows = power.findViewById<RecyclerView>(ViewIds.powerManageRecycler).texts()
        // The duration is the text right after the live view label in the list's texts.
        val duration = rows[rows.indexOf(liveView) + 1]
        // "7h30m" matches the first pattern and "45s" the second, while bare seconds such as
        // "27000" match neither.
        assertTrue(duration, duration.matches(Regex("\\d+[dhm]\\d+[hms]|\\d+s"))) // a duration such as 0s or 7h30m, not bare seconds
    }

    @Test
    fun doorbellRingtoneIsChosen() {
        val (_, activity) = openSettings(DeviceType.Y0210)
        activity.clickRow(activity.getString(StringResources.settings_ringtone))
        waitUntil { activity.findByText("Tone 2") != null }
        activity.clickText("Tone 2")
        // Tone 2 is expected to be stored as camera tone 2.
        waitUntil { (camera.state["tone"] as Number).toInt() == 2 }
    }

    @Test
    fun doorbellRingtoneIsUploadedUnderItsName() {
        // Sets the base version of the cloud device's parentSn to "1.1.21".
        val (sn, activity) = openSettings(DeviceType.Y0210) { state.device(parentSn).baseVersion = "1.1.21" }
        activity.clickRow(activity.getString(StringResources.settings_ringtone))
        activity.findViewById<View>(ViewIds.navigation_bar_btn_right).performClick()
        pickAudio(activity, "doorbell.wav")
        activity.findViewById<EditText>(ViewIds.nameEt).setText("Knock")
        activity.findViewById<View>(ViewIds.saveBtn).performClick()
        // Uploaded ringtones live on the parent base station, so it is looked up through
        // DeviceManager.
        val baseSn = DeviceManager.findParentDevice(sn)!!.sn
        // The upload must be saved under its typed name with type 2.
        waitUntil { state.device(baseSn).ringtones.any { it["name"] == "Knock" && it["type"] == 2 } }
        waitUntil { activity.findByText("Knock") != null }
    }

    @Test
    fun doorbellCustomRingtoneIsDeleted() {
        val (sn, activity) = openSettings(DeviceType.Y0210)
        // The ringtone list belongs to the base station found through the camera's parentSn.
        val base = state.device(state.device(sn).parentSn)
        // A custom ringtone of type 2 is written straight into the cloud state before the screen
        // opens.
        base.ringtones.add(mapOf("id" to 7, "name" to "Knock", "duration" to 2, "url" to "media/ringtone/7.wav", "type" to 2))
        activity.clickRow(activity.getString(StringResources.settings_ringtone))
        waitUntil { activity.findByText("Knock") != null }
        // The second right button enters edit mode. The built-in "Tone 1" disappearing confirms
        // that only custom tones are left to delete.
        activity.findViewById<View>(ViewIds.navigation_bar_btn_right_second).performClick()
        waitUntil { activity.findByText("Tone 1") == null }
        activity.findViewById<View>(ViewIds.deleteBtn).performClick()
        // Waits until no ringtone named Knock is left on the base station.
        waitUntil { base.ringtones.none { it["name"] == "Knock" } }
    }

    @Test
    fun chimeRingtoneIsChosen() {
        val (_, activity) = openSettings(DeviceType.B0110)
        activity.clickRow(activity.getString(StringResources.settings_volume_and_ringtone))
        activity.findViewById<View>(ViewIds.ringtone_item).performClick()
        waitUntil { activity.findByText("Chime") != null }
        activity.clickText("Chime")
        // The choice is only sent when saved with hbActionTitle.
        activity.findViewById<View>(ViewIds.hbActionTitle).performClick()
        waitUntil { (camera.state["tone"] as Number).toInt() == 2 }
    }

    @Test
    fun chimeRingtoneIsReplacedByANamedFile() {
        val (_, activity) = openSettings(DeviceType.B0110)
        activity.clickRow(activity.getString(StringResources.settings_volume_and_ringtone))
        activity.findViewById<View>(ViewIds.ringtone_item).performClick()
        waitUntil { activity.findByText("Chime") != null }
        activity.findViewById<View>(ViewIds.navigation_bar_btn_right).performClick()
        pickAudio(activity, "knock.mp3")
        activity.findViewById<EditText>(ViewIds.nameEt).setText("Knock")
        activity.findViewById<View>(ViewIds.saveBtn).performClick()
        // After upload, the list returns with a save button and the Chime option.
        waitUntil { activity.findViewById<View>(ViewIds.save_btn) != null && activity.findByText("Chime") != null }
        activity.clickText("Chime")
        activity.findViewById<View>(ViewIds.save_btn).performClick()
        // The camera's sound list must contain an entry named Knock.
        waitUntil { (camera.state["sound"] as List<*>).any { (it as Map<*, *>)["name"] == "Knock" } }
    }

    @Test
    fun doorbellRingtoneIsChosenOnTheVolumeScreen() {
        val (_, activity) = openSettings(DeviceType.W0001)
        activity.clickRow(activity.getString(StringResources.settings_volume_and_ringtone))
        // "Tone 1" appearing shows the volume screen has loaded before the ringtone row is tapped.
        waitUntil { activity.findByText("Tone 1") != null }
        activity.findViewById<View>(ViewIds.ringtone_item).performClick()
        waitUntil { activity.findByText("Tone 2") != null }
        activity.clickText("Tone 2")
        waitUntil { (camera.state["tone"] as Number).toInt() == 2 }
    }

    @Test
    fun temperatureAlarmIsSwitchedOnWithALimitPickedInFahrenheit() {
        val (_, activity) = openSettings(DeviceType.BA530)
        chooseFahrenheit(activity)
        // The view with id volumeSw is the alarm toggle on this screen; success is the camera's
        // htalarm_info enable becoming true.
        activity.findViewById<View>(ViewIds.volumeSw).performClick()
        waitUntil { alarm("enable") == true }
        val high = activity.findViewById<StringScrollPicker>(ViewIds.high_temp)
        waitUntil { high.isShown && high.height > 0 }
        // The high-limit picker's first item must read -4 in Fahrenheit.
        assertEquals("-4" + activity.getString(StringResources.fahrenheit_unit), high.data[0])
        // The limit is read before the drag so the change can be measured in the camera's own
        // units.
        val before = alarm("high_temp_thd") as Int
        // One step is a third of the picker's height. The finger goes down one step from the top
        // and moves to eleven, a drag of 10 rows; with a height of 300, that is y 100 to 1100.
        val step = high.height / 3f
        for ((action, y) in listOf(0 to step, 2 to step * 11, 1 to step * 11)) {
            high.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, high.width / 2f, y, 0))
        }
        // A 10-row drag downward must lower the camera's limit by exactly 10.
        waitUntil { alarm("high_temp_thd") == before - 10 }
    }

    @Test
    fun fahrenheitReachesTheTemperatureReadOut() {
        val (sn, activity) = openSettings(DeviceType.BA530)
        chooseFahrenheit(activity)
        val device = DeviceManager.findDeviceBySn(sn)!!
        // Starts the live screen with the device's stored name, type and connection parameters;
        // launchNext then builds the activity that was started.
        LiveActivity.start(activity, sn, device.name, device.type, device.connectParams)
        val live = launchNext(activity, LiveActivity::class.java)
        // The live readout must show 73 with the Fahrenheit unit chosen earlier.
        waitUntil { live.findViewById<TextView>(ViewIds.temperature)?.text == "73" + activity.getString(StringResources.fahrenheit_unit) }
    }

    @Test
    fun baseStationJoinsAWifiNetworkFromConnectionMode() {
        val (_, activity) = openSettings(DeviceType.B0210)
        // Connection mode 1 is expected to show as wired.
        camera.state["connection_mode"] = 1
        // Location and Wi-Fi permissions are granted before the mode screen opens, so switching to
        // Wi-Fi is not held up by permission requests.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE)
        activity.clickRow(activity.getString(StringResources.settings_connection_mode))
        waitUntil { activity.findViewById<TextView>(ViewIds.modeTv).text == activity.getString(StringResources.connection_mode_wired) }
        // The first switch tap and its confirmation open the Wi-Fi form; the second tap sends the
        // network name and password.
        activity.findViewById<View>(ViewIds.switchBtn).performClick()
        AccountKit.confirmDialog()
        waitUntil { activity.supportFragmentManager.executePendingTransactions(); activity.findViewById<View>(ViewIds.passwordEt) != null }
        activity.findViewById<EditText>(ViewIds.wifiNameTv).setText("Garden")
        activity.findViewById<EditText>(ViewIds.passwordEt).setText("secret-word")
        activity.findViewById<View>(ViewIds.switchBtn).performClick()
        AccountKit.confirmDialog()
        // The camera's wifi key holding "Garden" shows the network was sent.
        waitUntil { camera.state["wifi"] == "Garden" }
        // The tip dialog that follows must then be shown.
        waitUntil { dialogWith(activity.getString(StringResources.wireless_network_tips4)) != null }
    }
}
