package com.belvivik.android.store.devices.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.StubCloud
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.newAccount
import com.belvivik.android.store.devices.newSn
import com.belvivik.android.store.devices.signIn
import com.belvivik.android.store.devices.texts
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.NightVision
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.util.SelectionState
import com.belvivik.android.store.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.device.StandInDevice
import stubs.server.State

/** The per-model settings screen (D): jobs that rest on the cloud API, and those the camera answers (grouped by screen). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeviceSettingsTest {
    companion object {
        private val cameras by lazy {
            StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
                .also { it.unbound = java.util.function.Consumer { sn -> StubCloud.api.state().unbind(sn) } }
        }

        @BeforeClass @JvmStatic
        fun cloud() {
            StubCloud.api
            cameras
        }
    }

    private val state get() = StubCloud.api.state()
    private lateinit var camera: StandInDevice.Device

    /**
     * Signs in an owner of one device of [type] on the stand-in link (a station camera paired to a
     * base station), as the cloud lists it after [cloud]; loads the device list and opens its settings.
     */
    private fun openSettings(type: DeviceType = DeviceType.Y0310, cloud: State.Device.() -> Unit = {}): Pair<String, DeviceSettingsActivity> {
        val email = newAccount()
        val sn = newSn()
        if (type.is410Series()) state.addPairedDevice(state.addDevice(email, newSn(), DeviceType.B0210.value, "Base").sn, sn, type.value, "Porch").cloud()
        else state.addDevice(email, sn, type.value, "Porch").cloud()
        camera = cameras.addDevice("USE-$sn", "dsk-$sn")
        signIn(email)
        SelectionState.setSelectedIndex(2) // as LaunchActivity sets it when the app starts: activities then open as they are
        var fetched: List<com.belvivik.android.store.model.bean.Device>? = null
        DeviceManager.fetchDeviceList().subscribe({ fetched = it }, { throw it })
        waitUntil { fetched != null && DeviceManager.findDeviceBySn(sn) != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity::class.java)
            .putExtra(DeviceSettingsActivity.KEY_ID, sn)
        return sn to Robolectric.buildActivity(DeviceSettingsActivity::class.java, intent).setup().get()
    }

    /** Clicks the row of a list ([listId]: the settings list, or a sub-screen's) that shows [title], scrolling to it. */
    private fun FragmentActivity.clickRow(title: String, listId: Int = ViewIds.list_rv) {
        waitUntil { supportFragmentManager.executePendingTransactions(); (findViewById<RecyclerView>(listId)?.childCount ?: 0) > 0 }
        val list = findViewById<RecyclerView>(listId)
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { pos ->
            list.scrollToPosition(pos)
            waitUntil { list.findViewHolderForAdapterPosition(pos) != null }
            list.findViewHolderForAdapterPosition(pos)!!.itemView.takeIf { title in it.texts() }
        }
        row.performClick()
        waitUntil { supportFragmentManager.executePendingTransactions(); true }
    }

    /** The activity [from] started last, created as Android would. */
    private fun started(from: Activity): FragmentActivity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Shows the dialog's positive action, as a user confirming it. */
    private fun confirmDialog() {
        waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun renameDevice() {
        val (sn, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_device_name))
        activity.findViewById<EditText>(ViewIds.userEmail).setText("Back Porch")
        activity.findViewById<View>(ViewIds.continueBtn).performClick()
        waitUntil { state.device(sn).settings["device_name"] == "Back Porch" }
        waitUntil { DeviceManager.findDeviceBySn(sn)?.name == "Back Porch" }
    }

    @Test
    fun turningMotionNotificationsOffIsSaved() {
        val (sn, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_notification))
        val motion = activity.findViewById<SwitchCompat>(ViewIds.motion_sw)
        assertTrue(motion.isChecked)
        motion.performClick()
        waitUntil { state.device(sn).settings["allow_motion_notification"] == false }
    }

    @Test
    fun statusLightIsSwitchedOffOnTheCamera() {
        val (_, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_status_light))
        val light = activity.findViewById<SwitchCompat>(ViewIds.option_sw)
        waitUntil { light.isChecked }
        light.performClick()
        waitUntil { (camera.state["light_status"] as Number).toInt() == 0 }
    }

    @Test
    fun removeDevice() {
        val (sn, activity) = openSettings()
        val list = activity.findViewById<RecyclerView>(ViewIds.list_rv)
        waitUntil { list.childCount > 0 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { activity.findViewById<View>(ViewIds.removeBtn) != null }
        activity.findViewById<View>(ViewIds.removeBtn).performClick()
        confirmDialog()
        waitUntil { activity.isFinishing }
        assertNull(state.device(sn))
        assertEquals(sn, com.belvivik.android.store.util.StoreViewModelHolder.storeHistory.value)
    }

    @Test
    fun recordingModeIsSetOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0510)
        activity.clickRow(activity.getString(StringResources.settings_recording_mode))
        activity.clickRow(RecordingMode.CONTINUOUS.toString())
        waitUntil { (camera.state["recording_mode"] as Number).toInt() == RecordingMode.CONTINUOUS.value }
    }

    @Test
    fun recordingWithoutSoundIsSetOnTheCamera() {
        val (_, activity) = openSettings()
        activity.clickRow(activity.getString(StringResources.settings_sound))
        val sound = activity.findViewById<SwitchCompat>(ViewIds.recordSoundSw)
        waitUntil { sound.isChecked }
        sound.performClick()
        waitUntil { (camera.state["record_sound"] as Number).toInt() == 0 }
    }

    @Test
    fun petDetectionIsSwitchedOnUnderACloudPlan() {
        val (_, activity) = openSettings(DeviceType.Y0110) { baseVersion = "1.1.40"; subStatus = 4; subEnd = state.now() + State.DAY }
        activity.clickRow(activity.getString(StringResources.settings_motion))
        val pet = activity.findViewById<SwitchCompat>(ViewIds.petSw)
        waitUntil { pet.isShown }
        pet.performClick()
        waitUntil { (camera.state["pet"] as Number).toInt() == 1 }
    }

    @Test
    fun nightVisionIsSwitchedOn() {
        val (_, activity) = openSettings(DeviceType.BA530)
        activity.clickRow(activity.getString(StringResources.settings_night_vision))
        activity.clickRow(NightVision.ON.toString())
        waitUntil { (camera.state["ir_mode"] as Number).toInt() == NightVision.ON.valueFor(DeviceType.BA530) }
    }

    @Test
    fun colourfulNightVisionTakesTheSpotlight() {
        val (_, activity) = openSettings(DeviceType.Y0910)
        activity.clickRow(activity.getString(StringResources.settings_night_vision))
        activity.clickRow(activity.getString(StringResources.night_vision_spotlight_night_vision))
        waitUntil { (camera.state["ir_mode"] as Number).toInt() == NightVision.SPOTLIGHT.valueFor(DeviceType.Y0910) }
    }

    @Test
    fun temperatureAlarmIsArmed() {
        val (_, activity) = openSettings(DeviceType.BA530)
        activity.clickRow(activity.getString(StringResources.settings_tem_hum))
        val alarm = activity.findViewById<SwitchCompat>(ViewIds.volumeSw)
        waitUntil { alarm.hasOnClickListeners() }
        alarm.performClick()
        waitUntil { (camera.state["htalarm_info"] as Map<*, *>)["enable"] == true }
        assertTrue(activity.findViewById<View>(ViewIds.temperature_item).isShown)
    }

    @Test
    fun doorbellTimeZoneIsSet() {
        val (sn, activity) = openSettings(DeviceType.W0001) { baseVersion = "2.0.0" }
        activity.clickRow(activity.getString(StringResources.settings_time_zone))
        activity.findViewById<EditText>(ViewIds.search_et).setText("Asia/Tokyo")
        activity.clickRow("Asia/Tokyo")
        waitUntil { camera.state["timezone"] == java.util.TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(false, java.util.TimeZone.SHORT, java.util.Locale.PRC) }
    }

    @Test
    fun doorbellVolumeIsSetOverTheLegacyLink() {
        val (_, activity) = openSettings(DeviceType.W0001)
        activity.clickRow(activity.getString(StringResources.settings_volume_and_ringtone))
        val volume = activity.findViewById<SeekBar>(ViewIds.volume_sb)
        waitUntil { volume.progress == 60 }
        volume.progress = 35
        shadowOf(volume).onSeekBarChangeListener.onStopTrackingTouch(volume)
        waitUntil { (camera.state["volume"] as Number).toInt() == 35 }
    }

    @Test
    fun doorbellLightIsSwitchedOff() {
        val (_, activity) = openSettings(DeviceType.W0001) { baseVersion = "2.0.0" }
        activity.clickRow(activity.getString(StringResources.settings_illuminated_ring_button))
        val light = activity.findViewById<SwitchCompat>(ViewIds.light_sw)
        waitUntil { light.isChecked }
        light.performClick()
        waitUntil { (camera.state["light"] as Number).toInt() == 0 }
    }

    @Test
    fun baseStationSdCardIsFormatted() {
        val (_, activity) = openSettings(DeviceType.B0210)
        camera.state["free_size"] = 1000L
        activity.clickRow(activity.getString(StringResources.settings_local_storage))
        confirmDialog()
        waitUntil { camera.state["free_size"] == camera.state["total_size"] }
    }

    @Test
    fun cameraFirmwareUpdateRunsToTheEnd() {
        val (_, activity) = openSettings(DeviceType.Y0510)
        camera.state["base_version"] = "1.0.0"
        activity.clickRow(activity.getString(StringResources.settings_firmware_update))
        val update = started(activity)
        waitUntil { update.findViewById<View>(ViewIds.loadingLayout).visibility == View.GONE }
        update.findViewById<View>(ViewIds.updateBtn).performClick()
        waitUntil { update.text(ViewIds.titleStep3TV) == update.getString(StringResources.device_settings_update_finished) }
        assertEquals(update.getString(StringResources.device_settings_update_message), update.text(ViewIds.messageStep3TV))
    }

    @Test
    fun baseStationFirmwareUpdateRunsToTheEnd() {
        val (_, activity) = openSettings(DeviceType.B0210)
        camera.state["base_version"] = "1.0.0"
        activity.clickRow(activity.getString(StringResources.settings_firmware_update))
        val update = started(activity)
        waitUntil { update.findViewById<View>(ViewIds.loadingLayout).visibility == View.GONE }
        update.findViewById<View>(ViewIds.updateBtn).performClick()
        waitUntil { update.text(ViewIds.titleStep3TV) == update.getString(StringResources.device_settings_update_finished) }
        assertEquals("1.2.0", camera.state["base_version"])
    }

    @Test
    fun doorbellFirmwareUpdateRunsToTheEnd() {
        val (sn, activity) = openSettings(DeviceType.W0001) { baseVersion = "2.0.0" }
        for (key in listOf("base_version", "wifi_version", "t30_version", "mc_version")) camera.state[key] = "1.0.0"
        activity.clickRow(activity.getString(StringResources.settings_firmware_update))
        waitUntil { activity.supportFragmentManager.findFragmentByTag("UpdateFirmwareFragment")?.view != null }
        val update = activity.supportFragmentManager.findFragmentByTag("UpdateFirmwareFragment")!!.requireView()
        update.findViewById<View>(ViewIds.update_btn).performClick()
        val title = update.findViewById<TextView>(ViewIds.title_tv)
        waitUntil { title.text == activity.getString(StringResources.device_settings_update_firmware_success_title) }
        waitUntil { state.device(sn).firmware["base_version"] == "1.2.0" }
    }

    @Test
    fun aFaceIsRenamedAndGetsAGreeting() {
        val (_, activity) = openSettings(DeviceType.Y0110)
        activity.clickRow(activity.getString(StringResources.settings_facial_recognition))
        val facial = started(activity)
        facial.findViewById<View>(ViewIds.faceProfilesItem).performClick()
        facial.clickRow("Alice", ViewIds.rv)
        facial.findViewById<View>(ViewIds.updateNameCl).performClick()
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(ViewIds.nameEt) != null }
        facial.findViewById<EditText>(ViewIds.nameEt).setText("Alice Smith")
        facial.findViewById<View>(ViewIds.saveBtn).performClick()
        val face = (camera.state["profiles"] as List<*>).single() as Map<*, *>
        waitUntil { face["name"] == "Alice Smith" }
        waitUntil { facial.supportFragmentManager.executePendingTransactions(); facial.findViewById<View>(ViewIds.greetingsCl) != null }
        facial.findViewById<View>(ViewIds.greetingsCl).performClick()
        facial.clickRow(facial.getString(StringResources.facial_recognition_pg_mode_detection_title), ViewIds.rv)
        waitUntil { face["sound_mode"] == 2 }
    }

    @Test
    fun sentryModeIsSwitchedOn() {
        val (_, activity) = openSettings(DeviceType.Y0910)
        activity.clickRow(activity.getString(StringResources.facial_recognition_sentry_mode))
        val sentry = activity.findViewById<SwitchCompat>(ViewIds.sentryModeSw)
        sentry.performClick()
        waitUntil { (camera.state["sentry"] as Number).toInt() == 1 }
    }

    @Test
    fun removingAStationCameraTakesItOffTheAccount() {
        val (sn, activity) = openSettings(DeviceType.Y0410)
        val list = activity.findViewById<RecyclerView>(ViewIds.list_rv)
        waitUntil { list.childCount > 0 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { activity.findViewById<View>(ViewIds.removeBtn) != null }
        activity.findViewById<View>(ViewIds.removeBtn).performClick()
        confirmDialog()
        waitUntil { activity.isFinishing }
        assertNull(state.device(sn))
        var fetched: List<com.belvivik.android.store.model.bean.Device>? = null
        DeviceManager.fetchDeviceList().subscribe({ fetched = it }, { throw it })
        waitUntil { fetched != null }
        assertNull(DeviceManager.findDeviceBySn(sn))
    }
}
