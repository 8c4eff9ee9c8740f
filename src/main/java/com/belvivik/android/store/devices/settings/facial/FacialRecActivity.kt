/*
 * Hosts the facial recognition screens for one device. The serial number in the intent is resolved
 * into the device of the activity-scoped view model, then FacialRecFragment is placed in the
 * content frame.
 */
package com.belvivik.android.store.devices.settings.facial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.util.FragmentNavigator

class FacialRecActivity : BaseActivity() {
    private val viewModel: FacialRecViewModel by viewModels()

    private fun initContent(){
        val f = supportFragmentManager.findFragmentByTag(FacialRecFragment::class.java.simpleName)
        // After recreation the fragment manager still holds the tagged fragment, so an added one
        // is left alone and a found but unadded one is reused instead of building a new instance.
        if (f != null && f.isAdded) return else
            FragmentNavigator
                .replaceFragment(supportFragmentManager, (f as FacialRecFragment?) ?: FacialRecFragment(), ViewIds.contentFrame, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_base, true)
        // Set before the fragment is placed, so fragments sharing this view model find the device.
        viewModel.device = DeviceManager.findDeviceBySn(intent.getStringExtra(DEVICE_ID) ?: "")
        initContent()
    }

    companion object {

        const val DEVICE_ID = "device_id"

        fun launch(context: Context?, sn: String) {
            val i = Intent(context, FacialRecActivity::class.java)
            // The serial travels under DEVICE_ID and is read back in onCreate.
            i.putExtra(DEVICE_ID, sn)
            context?.startActivity(i)
        }
    }
}
