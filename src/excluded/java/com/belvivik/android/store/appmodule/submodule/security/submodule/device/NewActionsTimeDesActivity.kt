/*
 * Shows a read-only list of the conditions in an AllConditionBean, with a disabled header switch
 * that reflects the bean's defaultAllow flag. startForResult puts the bean and a type into the
 * intent, and getIntentData copies them into conditionBean and type. initView then builds the list
 * with an empty view and the header, and it picks the title from type. loadData passes
 * conditionBean.condition to the adapter, so it only has an effect after initView has created the
 * adapter.
 */
package com.belvivik.android.store.appmodule.submodule.security.submodule.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.model.bean.AllConditionBean
import com.belvivik.android.store.other.widget.EmptyView
import databinding.NewActionsTimeDesBinding
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes

class NewActionsTimeDesActivity : BaseActivity() {

	/**
	 * Null until initView runs; while it is null, the safe call in loadData skips setNewData.
	 */
	private var adapter : ShowModeTimedapter? = null
	private var binding :NewActionsTimeDesBinding? = null
	private var conditionBean : AllConditionBean? = null
	private var actionSw: SwitchCompat? = null
	/**
	 * Defaults to 0 when the TYPE extra is missing, so a launch without a type gets the recording
	 * title.
	 */
	private var type : Int = 0


	/**
	 * Built lazily on its first use in initView, which happens after the activity exists and
	 * getString can work.
	 */
	private val emptyView by lazy {
		EmptyView.create(this, DrawableRes.svg_ic_empty_condition, getString(StringRes.edit_mode_no_condition))
	}

	override fun loadData() {
		adapter?.setNewData(conditionBean?.condition)
	}

	override fun initListener() {
	}

	override fun initView() {
		binding?.recyclerView?.layoutManager = LinearLayoutManager(this)
		adapter = ShowModeTimedapter(mutableListOf())
		binding?.recyclerView?.adapter = adapter
		adapter?.emptyView = emptyView

		val view = View.inflate(this , LayoutRes.view_default_action , null)
		adapter?.setHeaderView(view)
		actionSw = view.findViewById(IdRes.actionSw)
		// The switch only displays the default; disabling it keeps the user from toggling it.
		actionSw?.isEnabled = false

		if (type == 0){
			title = getString(StringRes.device_mode_video_recording)
		}else{
			title = getString(StringRes.device_mode_video_notification)
		}
		// When defaultAllow is false or null, or the bean itself is null, isChecked is left
		// untouched.
		if (conditionBean?.defaultAllow == true) {
			actionSw?.isChecked = true
		}
	}

	override fun getIntentData() {
		conditionBean = intent.getParcelableExtra(MODE_CONDITION)
		type = intent.getIntExtra(TYPE , 0)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = NewActionsTimeDesBinding.inflate(layoutInflater)
		setContentView(binding!!.root , true)
	}

	companion object {
		const val MODE_CONDITION = "conditionBean"
		const val TYPE = "type"

		// type 0 shows the recording conditions, any other value the notification conditions
		fun startForResult(activity: Activity?, bean: AllConditionBean ?, type: Int) {
			// Starts the screen with request code 1000; a null activity makes the call do nothing.
			activity?.startActivityForResult(
				Intent(activity , NewActionsTimeDesActivity::class.java).putExtra(MODE_CONDITION , bean).putExtra(TYPE , type)
				, 1000)
		}
	}
}
