/*
 * Opens the firmware-update screen for one device. The device id and a check flag arrive as intent
 * extras, and the id is resolved through DeviceRepository. The device type then picks which update
 * fragment to add to content_frame, and that fragment gets the device's serial number and the
 * check flag as arguments. A null device or an unlisted type leaves the screen with no fragment,
 * and back presses are dropped while isCanBack is false.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210.UpdateFirmwareFragment
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import databinding.DeviceSettingsBinding
import repository.DeviceRepository
import res.R

class UpdateFirmwareActivity : BaseActivity() {

    private var binding: DeviceSettingsBinding? = null

    /**
     * Starts true and is never changed in this class; when false, onBackPressed returns without
     * calling super, so back does nothing.
     */
    var isCanBack = true

    override fun onBackPressed() {
        if (isCanBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceSettingsBinding.inflate(layoutInflater)
        setContentView(binding!!.root, true)
        // device is a computed getter, so this read and the one in the bundle below each run a
        // separate repository lookup.
        val fragmentClass = when (device?.type) {
            DeviceType.Y0910, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0310 -> {
                Y0310SeriesUpdateFirmwareFragment::class.java
            }
            DeviceType.B0210 -> {
                UpdateFirmwareFragment::class.java
            }
            DeviceType.Y0410 -> {
                com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410.UpdateFirmwareFragment::class.java
            }
            DeviceType.Y0210 -> {
                com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210.UpdateFirmwareFragment::class.java
            }
            DeviceType.B0110 -> {
                com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110.UpdateFirmwareFragment::class.java
            }
            else -> {
                // Returning here leaves the inflated layout on screen with content_frame empty.
                return
            }
        }
        // The fragment manager creates the fragment from its class; it receives the device's
        // serial number under KEY_ID, not the id this activity was started with.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.content_frame, fragmentClass,
                bundleOf(
                    KEY_ID to device?.sn,
                    IS_CHECK to isCheck
                ),
                fragmentClass.simpleName
            ).commit()
    }

    /**
     * Null when the KEY_ID extra is absent; otherwise it is whatever DeviceRepository.findDevice
     * returns for that id.
     */
    private val device: Device?
        get() {
            intent?.getStringExtra(KEY_ID)?.let {
                return DeviceRepository.findDevice(it)
            }
            return null
        }

    /**
     * Falls back to true when the extra is absent, the same default that start uses.
     */
    private val isCheck: Boolean
        get() = intent.getBooleanExtra(IS_CHECK, true)

    companion object {
        const val KEY_ID = "device_id"

        const val IS_CHECK = "is_check"

        // onCreate adds a fragment only if the repository finds a device of one of the listed
        // types for this id.
        fun start(context: Context, deviceId: String, isCheck: Boolean = true) {
            context.startActivity(
                Intent(context, UpdateFirmwareActivity::class.java)
                    .putExtra(KEY_ID, deviceId)
                    .putExtra(IS_CHECK, isCheck)
            )
        }
    }
}
