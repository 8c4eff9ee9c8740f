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

    /** Signs in an owner of one camera (on the stand-in link), loads the device list and opens its settings. */
    private fun openSettings(): Pair<String, DeviceSettingsActivity> {
        val email = newAccount()
        val sn = newSn()
        state.addDevice(email, sn, DeviceType.Y0310.value, "Porch")
        camera = cameras.addDevice("USE-$sn", "dsk-$sn")
        signIn(email)
        var fetched: List<com.belvivik.android.store.model.bean.Device>? = null
        DeviceManager.fetchDeviceList().subscribe({ fetched = it }, { throw it })
        waitUntil { fetched?.single()?.sn == sn }
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity::class.java)
            .putExtra(DeviceSettingsActivity.KEY_ID, sn)
        return sn to Robolectric.buildActivity(DeviceSettingsActivity::class.java, intent).setup().get()
    }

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
}
