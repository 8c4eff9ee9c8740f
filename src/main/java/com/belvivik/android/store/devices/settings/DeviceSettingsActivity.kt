/*
 * Opens a per-model settings screen for one device. start() puts a device identifier and a
 * forced-update flag into the Intent. onCreate looks the device up through DeviceManager by that
 * identifier, picks the settings fragment class for its type, and hosts that fragment in
 * content_frame with the same two values as arguments.
 */
package com.belvivik.android.store.devices.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.y0410.DeviceSettingsFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import app.ui.binding.ActivityFragmentContainerBinding

class DeviceSettingsActivity : BaseActivity() {
    private var binding: ActivityFragmentContainerBinding? = null

    companion object {
        /**
         * Extra key for the device identifier, which getDevice treats as a serial number; the
         * fragment's argument Bundle uses the same key for the serial.
         */
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
        fun start(context: Context, deviceId: String,  isForcedUpdate: Boolean = false) {
            val intent = Intent(context, DeviceSettingsActivity::class.java)
                .putExtra(KEY_ID, deviceId)
                .putExtra(IS_FORCED_UPDATE, isForcedUpdate)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentContainerBinding.inflate(layoutInflater).also {
            setContentView(it.root, true)
        }
        // Some types share a fragment class: BA530 and BA531 both use the ba530 class, and Y0410
        // and Y0420 both use the imported y0410 class. Any other type returns before a
        // transaction, so the container stays empty.
        val fragmentClass = when (getDevice().type) {
            DeviceType.W0001 -> com.belvivik.android.store.devices.settings.w0001.DeviceSettingsFragment::class.java
            DeviceType.Y0310 -> com.belvivik.android.store.devices.settings.y0310.DeviceSettingsFragment::class.java
            DeviceType.BA530 -> com.belvivik.android.store.devices.settings.ba530.DeviceSettingsFragment::class.java
            DeviceType.BA531 -> com.belvivik.android.store.devices.settings.ba530.DeviceSettingsFragment::class.java
            DeviceType.BA540 -> com.belvivik.android.store.devices.settings.ba540.DeviceSettingsFragment::class.java
            DeviceType.Y0910 -> com.belvivik.android.store.devices.settings.y0910.DeviceSettingsFragment::class.java
            DeviceType.B0210 -> com.belvivik.android.store.devices.settings.b0210.DeviceSettingsFragment::class.java
            DeviceType.Y0410 -> DeviceSettingsFragment::class.java
            DeviceType.Y0420 -> DeviceSettingsFragment::class.java
            DeviceType.Y0210 -> com.belvivik.android.store.devices.settings.y0210.DeviceSettingsFragment::class.java
            DeviceType.Y0510 -> com.belvivik.android.store.devices.settings.y0510.DeviceSettingsFragment::class.java
            DeviceType.Y0110 -> com.belvivik.android.store.devices.settings.y0110.DeviceSettingsFragment::class.java
            DeviceType.B0110 -> com.belvivik.android.store.devices.settings.b0110.DeviceSettingsFragment::class.java
            else -> return
        }
        // The fragment is added only on a fresh creation. After recreation the fragment manager
        // restores the earlier fragment, and adding again would stack a second copy. The class
        // simple name serves as the fragment tag.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(
                R.id.content_frame,
                fragmentClass,
                bundleOf(
                    KEY_ID to getDevice().sn,
                    IS_FORCED_UPDATE to isForcedUpdate()
                ),
                fragmentClass.simpleName
            )
        }.commit()
    }

    /**
     * Each call reads the serial extra and asks DeviceManager again. A missing extra or an unknown
     * serial reaches !! as null and throws a NullPointerException, so callers must pass a serial
     * DeviceManager knows.
     */
    private fun getDevice(): Device {
        val deviceSn = intent?.getStringExtra(KEY_ID)
        val deviceInfo = if (deviceSn != null) {
            DeviceManager.findDeviceBySn(deviceSn)
        } else null
        return deviceInfo!!
    }

    /**
     * This is null only when intent is null. Otherwise it is the extra, or false when the extra is
     * absent.
     */
    private fun isForcedUpdate() = intent?.getBooleanExtra(IS_FORCED_UPDATE, false)
}
