/*
 * Hosts FacialRecFragment for one device. start puts the serial number in the intent, and onCreate
 * looks the device up and stores it in the activity-scoped FacialViewModel before showing the
 * fragment.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.base.BaseActivity
import helper.FragmentNavigator
import repository.DeviceRepository
import res.R

class FacialRecActivity : BaseActivity() {

    private val viewModel by viewModels<FacialViewModel>()

    /**
     * A fragment that is found by its class-name tag and is already added leaves this method
     * returning early, so a recreated activity does not add a second copy.
     */
    private fun initContent(){
        (supportFragmentManager.findFragmentByTag(FacialRecFragment::class.java.simpleName) ?.let {
            if (it.isAdded) return else it as FacialRecFragment
        } ?: FacialRecFragment()).apply {
            FragmentNavigator.navigate(supportFragmentManager, this, R.id.contentFrame, false)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base, true)
        val sn = intent.getStringExtra(DEVICE_ID)
        // A missing extra is passed to getDevice as an empty string.
        viewModel.setDevice(DeviceRepository.getDevice(sn ?: ""))
        initContent()
    }

    companion object {
        const val DEVICE_ID = "device_id"
        /**
         * A null context makes this do nothing.
         */
        fun start(context : Context?, sn : String){
            context ?.startActivity(Intent(context, FacialRecActivity::class.java).apply {
                putExtra(DEVICE_ID, sn)
            })
        }
    }
}
