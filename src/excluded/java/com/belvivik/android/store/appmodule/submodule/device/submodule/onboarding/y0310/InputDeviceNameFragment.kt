/*
 * Collects a display name for the just-paired camera and saves it before moving on to the
 * completion screen. When the listeners are set up, the name field is filled with the stored bound
 * device's `device_name`, and a counter shows how many of 50 characters are left. The keyboard
 * action and the done button both run `goUpdateDeviceName`. It calls
 * `pairViewModel.updateDeviceName` only when the entered name differs from the stored one, and in
 * every case it finishes by replacing this screen with `Y0310CameraCompleteFragment`. Back presses
 * are swallowed for as long as the view exists.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.FragmentBinding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.R

class InputDeviceNameFragment : BaseFragment() {
	private var _binding: FragmentBinding? = null
	/**
	 * Valid only between `onCreateView` and `onDestroyView`. It throws after `_binding` is
	 * cleared.
	 */
	private val binding get() = _binding!!

	private var mHandler: Handler? = null
	private val pairViewModel: Y0310CameraViewModel by activityViewModels()

	/**
	 * Serial passed through `newInstance`. It is forwarded unchanged to `updateDeviceName` and may
	 * be null.
	 */
	private var sn: String? = null
	companion object {
		fun newInstance(sn: String?) = InputDeviceNameFragment().apply {
			arguments = Bundle().apply {
				putString("sn", sn)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			sn = it.getString("sn")
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		_binding = FragmentBinding.inflate(inflater, container, false)

		// Posts onto the main thread, so the initial fill queued in `initListeners` runs after the
		// current setup pass has finished.
		mHandler = Handler(Looper.getMainLooper())
		return binding.root
	}

	override fun initViews() {
		binding.header.backButton.visibility = View.GONE

		title = getString(R.string.y0310_title_6)
		actionText = getString(R.string.dialog_action_cancel)
	}

	override fun initListeners() {
		setActionListener {
			(activity as Y0310CameraActivity)?.actionForCancel()
		}

		// Tied to `viewLifecycleOwner`, so the blocker is dropped together with the view and is
		// re-added if the view is recreated.
		activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

		binding.userEmail.setOnEditorActionListener { _, _, _ ->
			goUpdateDeviceName()
			true
		}
		// The counter is 50 minus the current length. For example, "Front door" has 10 characters
		// and shows 40.
		binding.userEmail.setTextChangeListener { s ->
			binding.nameRemaining.text = getNameRemaining(50 - s.length)
		}
		// Setting the stored name here fires the text listener, so the counter then reflects that
		// name's length rather than the 50 written first.
		mHandler?.post {
			binding.nameRemaining.text = getNameRemaining(50)
			binding.userEmail.setText(DeviceBoundStore.Instance.boundLiveData().value?.device_name ?: "")
		}
		binding.doneButton.setOnClickListener {
			goUpdateDeviceName()
		}
	}

	/**
	 * 剩餘字數
	 */
	private fun getNameRemaining(imeOptions: Int): String =
		String.format(getString(R.string.doorbell_step_6_3), imeOptions)

	/**
	 * 名稱為空時彈出提醒，否則更新名稱後前往完成頁
	 */
	private fun goUpdateDeviceName() {
		val name = binding.userEmail.text.toString()
		// Nothing happens if the fragment is detached, because the dialog needs a context.
		context?.let {
			if (name.isEmpty()) {
				// An empty name does not block progress: OK still goes to the completion page
				// without saving a name, and Cancel only closes the dialog.
				DialogHelper.showDialog(
					it,
					getString(R.string.y0510_step_6_1),
					getString(R.string.y0510_step_6_2),
					positiveText = getString(R.string.dialog_action_ok),
					negativeText = getString(R.string.dialog_action_cancel),
					onPositive = {
						goPairComplete()
					},
					onNegative = {
					},
				)
			} else {
				showLoading()
				// An unchanged name skips the network update, but it still shows and then hides
				// the loading indicator.
				if (name != DeviceBoundStore.Instance.boundLiveData().value?.device_name) {
					// Navigation and hiding the loader happen only inside the callback, so the
					// screen stays loading until the view model invokes it.
					pairViewModel.updateDeviceName(name, sn) {
						goPairComplete()
						hideLoading()
					}
				} else {
					goPairComplete()
					hideLoading()
				}
			}
		}
	}

	/**
	 * 前往鏡頭配對完成頁
	 */
	private fun goPairComplete() {
		FragmentNavigator.replaceFragment(
			parentFragmentManager,
			Y0310CameraCompleteFragment.newInstance(),
			R.id.contentFrame
		)
	}

	/**
	 * Starts enabled, and its empty handler consumes every back press, so the system back action
	 * cannot leave this step.
	 */
	class BackPressBlocker: OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			// Not Cancelable
		}
	}

	override fun onDestroyView() {
		_binding = null
		super.onDestroyView()
	}

	override fun onDestroy() {
		// Drops any still-queued initial-fill runnable.
		mHandler?.removeCallbacksAndMessages(null)
		mHandler = null
		super.onDestroy()
	}
}
