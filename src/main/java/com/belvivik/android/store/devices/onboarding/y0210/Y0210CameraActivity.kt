/*
 * Hosts the camera pairing steps in a single content frame, starting with the Camera0 step on
 * first creation. It watches the shared bound-device LiveData; when a posted device's token
 * matches, it moves to the Camera4 step and stores that device's sn, did, dsk and init_string in
 * the view model. Cancelling asks for confirmation before the activity finishes.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseActivity
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder

class Y0210CameraActivity : BaseActivity() {

	/**
	 * The viewModels() delegate scopes this to the activity, so the stored device fields survive
	 * configuration changes.
	 */
	private val mViewModel: Y0210CameraViewModel by viewModels()

	companion object {
		const val TAG = "CameraPairActivity"
		fun start(context: Context?) {
			context?.startActivity(Intent(context, Y0210CameraActivity::class.java))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(LayoutResources.activity_base, true)
		if (savedInstanceState == null) {
			initContent()
		}
	}

	override fun initDataObserve() {
		super.initDataObserve()
		// Clearing the shared value first makes the observer's first delivery null, so a device
		// left from an earlier pairing cannot trigger success.
		StoreViewModelHolder.getBoundDeviceInfo().value = null
		StoreViewModelHolder.getBoundDeviceInfo().observe(this) { data ->
			data ?: return@observe

			// A matching token always overwrites the stored fields. The success step itself is
			// added only once, because of the tag check in actionSuccess.
			if (mViewModel.matchesDeviceToken(data.token)) {
				actionSuccess()
				// 暂存设备
				mViewModel.deviceId = data.sn
				mViewModel.did = data.did
				mViewModel.dsk = data.dsk
				mViewModel.server = data.init_string
			}
		}
	}

	private fun actionSuccess() {
		// Skips the replace when a fragment tagged with Camera4's simple class name already
		// exists, so repeated matching emissions don't stack the step.
		if (supportFragmentManager.findFragmentByTag(Y0210Camera4Fragment::class.java.simpleName) == null) {//成功
			FragmentNavigator.replaceFragment(
				supportFragmentManager,
				Y0210Camera4Fragment.create(), ViewIds.contentFrame
			)
		}
	}

	private fun initContent() {
		// Runs on a first start only: after recreation the fragment manager restores the step shown.
		val fragment = Y0210Camera0Fragment.newInstance()

		FragmentNavigator.replaceFragment(
			supportFragmentManager, fragment, ViewIds.contentFrame, false
		)
	}

	fun actionForCancel() {
		// Only the positive button finishes the activity; the negative handler is empty, so
		// declining leaves the current step in place.
		DialogUtils.createDialog(this,
			getString(StringResources.doorbell_pair_title),
			getString(StringResources.doorbell_pair_message),
			positiveText = getString(StringResources.dialog_action_ok),
			negativeText = getString(StringResources.dialog_action_no),
			onPositive = { finish() },
			onNegative = { }
		)
	}
}
