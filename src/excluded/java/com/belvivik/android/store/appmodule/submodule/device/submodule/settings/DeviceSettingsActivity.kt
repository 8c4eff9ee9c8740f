/*
 * Opens the settings screen for one device. start() puts the device id and a forced-update flag
 * into the launching intent. onCreate reads both back, looks the device up in DeviceRepository and
 * picks the settings fragment class that matches its type. That fragment is added into
 * content_frame with the device's serial number and the flag as arguments. If the id extra is
 * missing, the lookup gives null or the type has no case, the layout is shown with no fragment in
 * it.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.R
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001.DeviceSettingsFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import databinding.DeviceSettingsBinding
import repository.DeviceRepository

class DeviceSettingsActivity : BaseActivity() {

    private var binding: DeviceSettingsBinding? = null

    companion object {
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"

        /**
         * isForcedUpdate defaults to false. Both extras are read back by getDevice and
         * isForcedUpdate under the same keys.
         */
        fun start(context: Context, deviceId: String, isForcedUpdate: Boolean = false) {
            val starter = Intent(context, DeviceSettingsActivity::class.java)
            starter.putExtra(KEY_ID, deviceId)
            starter.putExtra(IS_FORCED_UPDATE, isForcedUpdate)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DeviceSettingsBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)

        // This returns after setContentView, so an unknown device leaves the empty layout on
        // screen rather than closing the activity.
        val device = getDevice() ?: return

        // each device model has its own settings screen
        val settingCls: Class<out Fragment> = when (device.type) {
            // All nine classes are named DeviceSettingsFragment, so only W0001's is imported and
            // the rest use full package names. Any type not listed hits else and returns without
            // adding a fragment.
            DeviceType.W0001 -> DeviceSettingsFragment::class.java
            DeviceType.Y0310 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310.DeviceSettingsFragment::class.java
            DeviceType.Y0910 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910.DeviceSettingsFragment::class.java
            DeviceType.B0210 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210.DeviceSettingsFragment::class.java
            DeviceType.Y0410 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410.DeviceSettingsFragment::class.java
            DeviceType.Y0210 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210.DeviceSettingsFragment::class.java
            DeviceType.Y0510 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510.DeviceSettingsFragment::class.java
            DeviceType.Y0110 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110.DeviceSettingsFragment::class.java
            DeviceType.B0110 -> com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110.DeviceSettingsFragment::class.java
            else -> return
        }

        // getDevice() runs a second lookup here, and the fragment gets the device's sn under
        // "device_id" rather than the intent's id. The tag is settingCls.simpleName, which is
        // "DeviceSettingsFragment" for every type.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.content_frame, settingCls, bundleOf(
                "device_id" to getDevice()?.sn,
                IS_FORCED_UPDATE to isForcedUpdate()
            ), settingCls.simpleName)
            .commit()
    }

    /**
     * Returns null without touching the repository when the intent lacks KEY_ID. Otherwise it
     * returns whatever findDevice gives for that id.
     */
    private fun getDevice(): Device? {
        val deviceId = intent?.getStringExtra(KEY_ID) ?: return null
        return DeviceRepository.findDevice(deviceId)
    }

    /**
     * The result is nullable only because intent is read through ?.; a missing extra gives false.
     */
    private fun isForcedUpdate(): Boolean? {
        return intent?.getBooleanExtra(IS_FORCED_UPDATE, false)
    }
}
