/*
 * Shows the Wi-Fi password step of camera pairing for the network whose name arrives in the
 * fragment arguments. Typing enables the next button. Pressing it stores the text in the
 * activity-scoped view model, rejects passwords shorter than eight characters with a dialog, and
 * otherwise opens the fifth step with the network name and password. Cancel is handed to the
 * hosting activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.Y0510Camera4Binding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.R
import androidx.fragment.app.activityViewModels

class Y0510Camera4Fragment : BaseFragment() {

    private var _binding: Y0510Camera4Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is null outside that
     * span and reading it then throws.
     */
    private val binding get() = _binding!!
    private var wifiName: String? = null

    private val pairViewModel: Y0510CameraViewModel by activityViewModels()

    private val WIFI_NAME = "wifiName"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString(WIFI_NAME)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = Y0510Camera4Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(R.string.y0510_title_4))
        setActionText(getString(R.string.dialog_action_cancel))
        // Without the argument, wifiName is null and string concatenation prints it as the text
        // null.
        binding.description.text = getText(R.string.y0510_step_4_1).toString() + " " + wifiName
    }

    private fun actionForPassNext() {
        // The click handler stores the password just before calling this method, so the value is
        // present here.
        val password = pairViewModel.password!!
        // Password must have at least 8 characters
        if (password.length < 8) {
            // For example, a seven-character password shows this dialog and the user stays on this
            // step.
            DialogHelper.show(requireContext(), message = getString(R.string.y0310_step_4_1), rightActionText = getString(R.string.dialog_action_ok))
            return
        }
        if (context != null) {
            KeyboardUtils.hideSoftInput(binding.password)
        }
        goNext()
    }

    private fun goNext() {
        // Null values become empty strings before they reach the next step.
        FragmentNavigator.show(parentFragmentManager, Y0510Camera5Fragment.newInstance(
            wifiName ?: "",
            pairViewModel.password ?: ""
        ), R.id.contentFrame)
    }

    override fun initListeners() {
        // This cast assumes the host is Y0510CameraActivity and fails under any other activity.
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        binding.password.setTextChangeListener {
            binding.nextButton.isEnabled = it.isNotEmpty()
        }

        binding.nextButton.setOnClickListener {
            // The password is stored before it is checked, so a rejected one still stays in the
            // view model.
            pairViewModel.updatePassword(binding.password.text.toString())
            actionForPassNext()
        }
    }

    companion object {
        fun newInstance(wifiName: String) =
            Y0510Camera4Fragment().apply {
                arguments = Bundle().apply {
                    putString(WIFI_NAME, wifiName)
                }
            }
    }
}
