/*
 * Asks for the password of an already chosen Wi-Fi network and passes the network name and
 * password on to `Pair5Fragment`. The network name comes from the fragment arguments and is shown
 * in a label. The Next button is enabled only while the password field is not empty. On click, the
 * password is stored in the shared `Y0310CameraViewModel` and then read back for a length check.
 * Passwords shorter than 8 characters get a warning dialog, and longer ones lead to the next page.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.n_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.InputWifiPasswordBinding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.R

class InputWifiPasswordFragment : BaseFragment() {
	companion object {
		fun newInstance(wifiName: String) = InputWifiPasswordFragment().apply {
			arguments = Bundle().apply {
				putString("wifiName", wifiName)
			}
		}
	}

	/**
	 * Read from arguments in `onCreate`. It is null if none were supplied, and the label would
	 * then show the text "null".
	 */
	private var wifiName: String? = null
	private var _binding: InputWifiPasswordBinding? = null
	private val binding get() = _binding!!
	private val pairViewModel: Y0310CameraViewModel by activityViewModels()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			wifiName = it.getString("wifiName")
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		_binding = InputWifiPasswordBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun initViews() {
		binding.wifiNameLabel.text = getText(R.string.y0510_step_4_1).toString() + " " + wifiName

		title = getString(R.string.y0310_title_4)
		actionText = getString(R.string.dialog_action_cancel)
	}

	override fun initListeners() {
		setActionListener {
			(activity as Y0310CameraActivity)?.actionForCancel()
		}

		// Only gates emptiness. The 8-character minimum is checked later, on click.
		binding.password.setTextChangeListener { s ->
			binding.nextButton.isEnabled = s.isNotEmpty()
		}
		binding.nextButton.setOnClickListener {
			// Must come before `actionForPassNext`, because that method reads the password back
			// from the view model instead of from the field.
			pairViewModel.setPassword(binding.password.text.toString())
			actionForPassNext()
		}
	}

	/**
	 * 檢查密碼長度後前往下一步
	 */
	private fun actionForPassNext() {
		val password = pairViewModel.getPassword()!!

		// For example, "abc12" has 5 characters and shows the warning while staying on this page,
		// whereas "abcd1234" has 8 and moves on.
		if (password.length < 8) {
			// 彈跳未滿 8 碼提醒訊息
			DialogHelper.showDialog(
				requireContext(),
				message = getString(R.string.y0310_step_4_1),
				positiveText = getString(R.string.dialog_action_ok)
			)
		} else {
			if (context != null) {
				// Called with the password field just before navigating away.
				n_2.d(binding.password)
			}
			goNext()
		}
	}

	/**
	 * 前往下一步配對頁
	 */
	private fun goNext() {
		// Null values become empty strings, so `Pair5Fragment` always receives non-null arguments.
		FragmentNavigator.replaceFragment(
			parentFragmentManager,
			Pair5Fragment.newInstance(wifiName ?: "", pairViewModel.getPassword() ?: ""),
			R.id.contentFrame
		)
	}

	override fun onDestroyView() {
		// After this point, any use of `binding` throws.
		_binding = null
		super.onDestroyView()
	}
}
