/*
 * Hosts the firmware update screen for one device. launch packs the device id, type code,
 * connection parameters and check flag into the intent. onCreate then picks the update fragment
 * that matches the type and adds it to the content frame, passing those extras as the fragment's
 * arguments. Several device types map to the same fragment class. While isCanBack is false, the
 * back press does nothing.
 */
package com.belvivik.android.store.devices.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.settings.y0410.UpdateFirmwareFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.ActivityFragmentContainerBinding

class UpdateFirmwareActivity : BaseActivity() {
    companion object {
        private const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_TYPE = "device_type"
        const val EXTRA_CONNECT_PARAMS = "connect_params"
        const val EXTRA_IS_CHECK = "is_check"

        fun launch(
            context: Context,
            deviceId: String,
            deviceType: DeviceType,
            connectParams: P2PConnectParams,
            isCheck: Boolean = true
        ) {
            val intent = Intent(context, UpdateFirmwareActivity::class.java)
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            // Stored as the type's numeric value. onCreate reads it back with getIntExtra, so it
            // must stay an Int for the lookup to work.
            intent.putExtra(EXTRA_DEVICE_TYPE, deviceType.value)
            intent.putExtra(EXTRA_CONNECT_PARAMS, connectParams)
            intent.putExtra(EXTRA_IS_CHECK, isCheck)
            context.startActivity(intent)
        }
    }

    private var binding: ActivityFragmentContainerBinding? = null

    // While false, back presses are ignored.
    var isCanBack = true

    /**
     * Only the back press is gated; finish() and navigation started from other code still close
     * the activity.
     */
    override fun onBackPressed() {
        if (isCanBack) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFragmentContainerBinding.inflate(layoutInflater).apply {
            setContentView(root, true)
        }
        // A missing extra reads as -1 and goes through the same lookup; any type without a branch
        // below ends in the else case.
        val deviceType = DeviceType.fromInt(intent.getIntExtra(EXTRA_DEVICE_TYPE, -1))
        // After recreation the fragment manager restores the fragment that was already added, so
        // adding it again here would stack a second copy.
        if (savedInstanceState != null) return
        when (deviceType) {
            DeviceType.Y0310,
            DeviceType.BA531,
            DeviceType.Y0910,
            DeviceType.BA530,
            DeviceType.Y0510,
            DeviceType.Y0110,
            DeviceType.BA540 -> {
                val fragment = Y0310SeriesUpdateFirmwareFragment::class.java
                // The class-based add creates the fragment and hands it the full intent extras as
                // arguments, so it can read device_id, device_type, connect_params and is_check
                // under the keys above. The simple class name becomes its tag.
                supportFragmentManager.beginTransaction().apply {
                    add(
                        ViewIds.content_frame,
                        fragment,
                        intent.extras,
                        fragment.simpleName
                    )
                }.commit()
            }
            DeviceType.Y0210 -> {
                val fragment = com.belvivik.android.store.devices.settings.y0210.UpdateFirmwareFragment::class.java
                supportFragmentManager.beginTransaction().apply {
                    add(
                        ViewIds.content_frame,
                        fragment,
                        intent.extras,
                        fragment.simpleName
                    )
                }.commit()
            }
            DeviceType.B0210 -> {
                val fragment = com.belvivik.android.store.devices.settings.b0210.UpdateFirmwareFragment::class.java
                supportFragmentManager.beginTransaction().apply {
                    add(
                        ViewIds.content_frame,
                        fragment,
                        intent.extras,
                        fragment.simpleName
                    )
                }.commit()
            }
            DeviceType.Y0410,
            DeviceType.Y0420 -> {
                val fragment = UpdateFirmwareFragment::class.java
                supportFragmentManager.beginTransaction().apply {
                    add(
                        ViewIds.content_frame,
                        fragment,
                        intent.extras,
                        fragment.simpleName
                    )
                }.commit()
            }
            DeviceType.B0110 -> {
                val fragment = com.belvivik.android.store.devices.settings.b0110.UpdateFirmwareFragment::class.java
                supportFragmentManager.beginTransaction().apply {
                    add(
                        ViewIds.content_frame,
                        fragment,
                        intent.extras,
                        fragment.simpleName
                    )
                }.commit()
            }
            else -> {
                // Unlisted types leave the content frame empty; the activity stays open with
                // nothing in it.
                return
            }
        }
    }
}
