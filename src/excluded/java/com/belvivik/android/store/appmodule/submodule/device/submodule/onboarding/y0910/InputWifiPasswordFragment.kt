/*
 * Collects the Wi-Fi password for a network whose name comes from the fragment arguments, then
 * hands both to Pair5Fragment. The next button is enabled only while the field has text. Pressing
 * it copies the text into the activity-scoped Y0910CameraViewModel, and then actionForPassNext
 * either shows a hint dialog or calls n_2.d on the field and navigates on. Because the view model
 * is shared across the activity, goNext reads the password back from it rather than from the view.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.n_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.InputWifiPasswordBinding
import res.R
import util.DialogHelper
import util.FragmentNavigator

class InputWifiPasswordFragment : BaseFragment() {
    private var _binding: InputWifiPasswordBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * through the !! assertion.
     */
    private val binding: InputWifiPasswordBinding
        get() = _binding!!
    private var wifiName: String? = null
    /**
     * Scoped to the activity, so later fragments in the same activity see the password stored
     * here.
     */
    private val pairViewModel: Y0910CameraViewModel by activityViewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString("wifiName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = InputWifiPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }

        binding.password.setTextChangeListener {
            // Re-evaluated on every edit, so typing one character enables the button and clearing
            // the field disables it again.
            binding.nextButton.isEnabled = it.isNotEmpty()
        }

        binding.nextButton.setOnClickListener {
            // Stored before validation so that actionForPassNext and goNext both read this same
            // value from the view model.
            pairViewModel.password =
                binding.password.text.toString()
            actionForPassNext()
        }
    }

    override fun initViews() {
        // The label is the step text, a space, and then the network name.
        binding.wifiText.text = "${getText(R.string.y0510_step_4_1)} $wifiName"
        val title = getString(R.string.y0310_title_4)
        setTitle(title)
        val cancelText = getString(R.string.dialog_action_cancel)
        setActionText(cancelText)
    }

    private fun goNext() {
        // A null name or password is passed on as an empty string.
        FragmentNavigator.navigate(
            parentFragmentManager,
            Pair5Fragment.newInstance(
                wifiName?:"",
                pairViewModel.password?:""
            ),
            containerViewId = R.id.contentFrame
        )
    }

    private fun actionForPassNext(){
        // Passwords shorter than 8 characters are rejected with a hint dialog
        if (pairViewModel.password!!.length < 8){
            // For example, "abc1234" (7 characters) shows this dialog and stays on the screen,
            // while "abc12345" (8 characters) goes to the else branch.
            DialogHelper.showDialog(
                context = requireContext(),
                message = getString(R.string.y0310_step_4_1),
                positiveText = getString(R.string.dialog_action_ok)
            )
        }else {
            // n_2.d runs only while the fragment still has a context; navigation happens either
            // way.
            if (context != null) {
                n_2.d(binding.password)
            }
            goNext()
        }
    }

    override fun onDestroyView() {
        // Cleared so the binding does not outlive the view; this is why later reads through
        // binding would throw.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(wifiName: String): InputWifiPasswordFragment {
            return InputWifiPasswordFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one read in onCreate, or wifiName stays null.
                    putString("wifiName", wifiName)
                }
            }
        }
    }
}
