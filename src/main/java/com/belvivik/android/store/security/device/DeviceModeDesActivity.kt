/*
 * Shows one SecurityMode, passed in as a parcelable extra, by setting its name as the title and
 * its name and description as text. Two rows open NewActionsTimeDesActivity for the mode's
 * recording condition or its notification condition. The view binding is inflated in onCreate, and
 * initView and initListener read it through safe calls.
 */
package com.belvivik.android.store.security.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.SecurityMode
import app.ui.binding.DeviceModeDesBinding

class DeviceModeDesActivity : BaseActivity() {

    companion object {

        const val MODE_DES = "modeDes"

        fun start(context: Context?, modeBean: SecurityMode) {
            // A null context makes the call do nothing, without any error.
            if (context == null) return
            val intent = Intent(context, DeviceModeDesActivity::class.java)
            intent.putExtra(MODE_DES, modeBean)
            context.startActivity(intent)
        }
    }

    private var modeBean: SecurityMode? = null

    private var binding: DeviceModeDesBinding? = null

    override fun getIntentData() {
        modeBean = intent.getParcelableExtra(MODE_DES)
    }

    override fun initView() {
        // If the extra is missing, the title and both text views keep their layout defaults.
        val modeBean = modeBean ?: return
        setTitle(modeBean.name)
        binding?.modeNameTv?.text = modeBean.name
        binding?.modeDesTv?.text = modeBean.description
    }

    override fun loadData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceModeDesBinding.inflate(layoutInflater)
        setContentView(binding?.root!!, true)
    }

    override fun initListener() {
        binding?.vrLl?.setOnClickListener {
            // Type 0 makes the next screen use the recording title; the notifiLl row passes 1 for
            // the notification title.
            NewActionsTimeDesActivity.start(this, modeBean?.recordCondition, 0)
        }
        binding?.notifiLl?.setOnClickListener {
            NewActionsTimeDesActivity.start(this, modeBean?.notificationCondition, 1)
        }
    }

}
