package com.belvivik.android.store.devices.settings

import android.content.Intent
import android.view.View
import android.widget.EditText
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
import com.belvivik.android.store.network.http.service.DeviceApi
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.device.StandInDevice
import stubs.server.State

/** The per-model settings screen (D): jobs that rest on the cloud API, and one read from the camera. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DeviceSettingsTest {
    companion object {
        private val cameras by lazy {
            StandInDevice().start(0).also { System.setProperty("p2p.device.port", it.port().toString()) }
        }

        @BeforeClass @JvmStatic
        fun cloud() {
            StubCloud.api
            cameras
        }
    }

    private val state get() = StubCloud.api.state()
    private lateinit var camera: StandInDevice.Device
    private lateinit var station: StandInDevice.Device

    /**
     * Signs in an owner of one [type] device (paired to a [base] station when given), each on the stand-in
     * link, loads the device list and opens the device's settings. [setup] edits the cloud's device first.
     */
    private fun openSettings(
        type: DeviceType = DeviceType.Y0310, base: DeviceType? = null, setup: (State.Device) -> Unit = {},
    ): Pair<String, DeviceSettingsActivity> {
        val email = newAccount()
        val sn = newSn()
        if (base == null) state.addDevice(email, sn, type.value, "Porch") else {
            val baseSn = newSn()
            state.addDevice(email, baseSn, base.value, "Hub")
            station = cameras.addDevice("USE-$baseSn", "dsk-$baseSn")
            state.addPairedDevice(baseSn, sn, type.value, "Porch")
        }
        setup(state.device(sn))
        camera = cameras.addDevice("USE-$sn", "dsk-$sn")
        signIn(email)
        var fetched: List<com.belvivik.android.store.model.bean.Device>? = null
        DeviceManager.fetchDeviceList().subscribe({ fetched = it }, { throw it })
        waitUntil { fetched?.size == 1 && DeviceManager.findDeviceBySn(sn) != null }
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity::class.java)
            .putExtra(DeviceSettingsActivity.KEY_ID, sn)
        return sn to Robolectric.buildActivity(DeviceSettingsActivity::class.java, intent).setup().get()
    }

    /** Clicks the row (or other clickable view) that holds the text [text]. */
    private fun DeviceSettingsActivity.clickText(text: String) {
        var view: View? = window.decorView.findByText(text)!!
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        waitUntil { supportFragmentManager.executePendingTransactions(); true }
    }

    /** Whether the row that holds [text] shows its check mark. */
    private fun DeviceSettingsActivity.checkedRow(text: String): Boolean {
        var row: View? = window.decorView.findByText(text) ?: return false
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        return row?.findViewById<View>(ViewIds.arrow_iv)?.isShown == true
    }

    private fun View.findByText(text: String): View? = when {
        this is android.widget.TextView && this.text.toString() == text && isShown -> this
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findByText(text) }
        else -> null
    }

    /** The e-mails the cloud lists as sharing device [sn]. */
    private fun sharedWith(sn: String) = DeviceApi.fetchDeviceAlerts(sn).blockingGet().data!!.map { it.email }

    /** Clicks the settings row that shows [title], scrolling the list to it. */
    private fun DeviceSettingsActivity.clickRow(title: String) {
        val list = findViewById<RecyclerView>(ViewIds.list_rv)
        waitUntil { list.childCount > 0 }
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { pos ->
            list.scrollToPosition(pos)
            waitUntil { list.findViewHolderForAdapterPosition(pos) != null }
            list.findViewHolderForAdapterPosition(pos)!!.itemView.takeIf { title in it.texts() }
        }
        row.performClick()
        waitUntil { supportFragmentManager.executePendingTransactions(); true }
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
        waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertNull(state.device(sn))
        assertEquals(sn, com.belvivik.android.store.util.StoreViewModelHolder.storeHistory.value)
    }

    @Test
    fun shareDeviceFromUserManagement() {
        val (sn, activity) = openSettings()
        val friend = newAccount()
        activity.clickRow(activity.getString(StringResources.settings_user_management))
        activity.findViewById<View>(ViewIds.navigation_bar_btn_right).performClick()
        waitUntil { activity.findViewById<EditText>(ViewIds.email_et) != null }
        activity.findViewById<EditText>(ViewIds.email_et).setText(friend)
        activity.findViewById<View>(ViewIds.send_btn).performClick()
        waitUntil { sharedWith(sn) == listOf(friend) }
    }

    @Test
    fun removeSharedUser() {
        val (sn, activity) = openSettings()
        val friend = newAccount()
        state.share(sn, friend, true)
        activity.clickRow(activity.getString(StringResources.settings_user_management))
        waitUntil { activity.findViewById<View>(ViewIds.remove_btn) != null }
        activity.findViewById<View>(ViewIds.remove_btn).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitUntil { sharedWith(sn).isEmpty() }
    }

    @Test
    fun babyMonitorMotionDetectionIsTurnedOff() {
        for (type in listOf(DeviceType.BA530, DeviceType.BA540)) {
            val (_, activity) = openSettings(type)
            activity.clickRow(activity.getString(StringResources.settings_motion))
            val motion = activity.findViewById<SwitchCompat>(ViewIds.motionSw)
            waitUntil { motion.isChecked }
            motion.performClick()
            waitUntil { (camera.state["motion"] as Number).toInt() == 0 }
        }
    }

    @Test
    fun dismountAlertIsTurnedOffOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0410)
        camera.state["dismount"] = 1
        activity.clickRow(activity.getString(StringResources.settings_dismount_alert))
        val alert = activity.findViewById<SwitchCompat>(ViewIds.alert_sw)
        waitUntil { alert.isChecked }
        alert.performClick()
        waitUntil { (camera.state["dismount"] as Number).toInt() == 0 }
    }

    @Test
    fun doorbellRingLightIsTurnedOff() {
        for ((type, base) in listOf(DeviceType.Y0210 to DeviceType.B0210, DeviceType.Y0110 to null)) {
            val (_, activity) = openSettings(type, base)
            activity.clickRow(activity.getString(StringResources.settings_illuminated_ring_button))
            val light = activity.findViewById<SwitchCompat>(ViewIds.light_sw)
            waitUntil { light.isChecked }
            light.performClick()
            waitUntil { (camera.state["light"] as Number).toInt() == 0 }
        }
    }

    @Test
    fun doorbellVideoQualityIsSetOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0210, DeviceType.B0210)
        camera.state["resolution"] = 3
        activity.clickRow(activity.getString(StringResources.settings_video_quality))
        waitUntil { activity.checkedRow("720p") }
        activity.clickText("1080p")
        waitUntil { (camera.state["resolution"] as Number).toInt() == 4 }
    }

    @Test
    fun doorbellNightVisionIsSetOnTheCamera() {
        val (_, activity) = openSettings(DeviceType.Y0210, DeviceType.B0210)
        activity.clickRow(activity.getString(StringResources.settings_night_vision))
        waitUntil { activity.checkedRow("Off") }
        activity.clickText("On")
        waitUntil { camera.state["led"] != 0 }
    }
}
