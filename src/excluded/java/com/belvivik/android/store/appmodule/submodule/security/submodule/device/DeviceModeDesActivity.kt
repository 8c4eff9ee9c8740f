/*
 * Shows the name and description of a SecurityModeBean received through the intent, and opens the
 * condition detail screen for either its recording or its notification conditions. launch stores
 * the bean under MODE_DES, getIntentData reads it back into modeBean, and initView copies its name
 * into the title and the two text fields, so getIntentData has to run before initView.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.SecurityModeBean
import databinding.DeviceModeDesBinding

class DeviceModeDesActivity : BaseActivity() {

	/**
	 * Stays null when the MODE_DES extra is missing; then initView changes nothing and both click
	 * listeners pass a null condition.
	 */
	private var modeBean : SecurityModeBean? = null
	private var binding : DeviceModeDesBinding? = null

	override fun initListener() {
		// Type 0 here and type 1 below tell NewActionsTimeDesActivity which title to show.
		binding?.recordLayout?.setOnClickListener {

			//show recording conditions
			NewActionsTimeDesActivity.startForResult(this , modeBean?.recordCondition,0)
		}

		binding?.notificationLayout?.setOnClickListener {

			//show notification conditions
			NewActionsTimeDesActivity.startForResult(this , modeBean?.notificationCondition,1)
		}
	}

	override fun initView() {

		modeBean?.let {
			title = it.name
			binding?.nameText?.setText(it.name)
			binding?.descriptionText?.setText(it.description)
		}
	}

	override fun loadData() {
	}


	override fun getIntentData() {
		modeBean = intent.getParcelableExtra(MODE_DES)
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = DeviceModeDesBinding.inflate(layoutInflater)
		// The non-null assertion holds because binding is assigned on the line above.
		setContentView(binding!!.root , true)
	}

	companion object {
		const val MODE_DES = "modeDes"
		fun launch(context: Context?, modeBean: SecurityModeBean) {
			// A null context makes launch do nothing.
			context?: return
			context.startActivity(Intent(context , DeviceModeDesActivity::class.java)
				.putExtra(MODE_DES , modeBean))
		}
	}
}
