/*
 * Collects the Wi-Fi password for the network named in the fragment's arguments and passes it on
 * to the QR pairing step. Typing enables the continue button only while the input is non-empty. A
 * click copies the text into the activity-scoped view model, then rejects passwords shorter than
 * eight characters with a dialog. Otherwise it hides the keyboard and replaces itself with
 * Pair5Fragment, handing over the network name and the password.
 */
package com.belvivik.android.store.devices.onboarding.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairBinding2
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.onTextChanged

class InputWifiPasswordFragment : BaseFragment() {

    companion object {
        /**
         * Creates a new instance of this fragment using the provided parameters.
         */
        fun newInstance(wifiName: String): InputWifiPasswordFragment {
            val fragment = InputWifiPasswordFragment()
            val args = Bundle()

            // The key must match the one read back in onCreate, or wifiName stays null.
            args.putString("wifiName", wifiName)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the host activity, so the password written here outlives this fragment's
     * replacement by the next step.
     */
    private val pairViewModel: Y0310CameraViewModel by activityViewModels()

    /**
     * Null until onCreate copies it from the arguments; it stays null if the fragment was built
     * without newInstance.
     */
    private var wifiName: String? = null

    private var _binding: PairBinding2? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString("wifiName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PairBinding2.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        // Joins the step text and the network name with one space between them.
        binding.headLine.text = "${resources.getText(StringResources.y0510_step_4_1)} $wifiName"

        setTitle(getString(StringResources.y0310_title_4))

        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0310CameraActivity).actionForCancel()
        }
        binding.passwordInput.onTextChanged {
            // An empty field keeps continue disabled, so the click handler never runs on empty
            // text.
            binding.passContinueButton.isEnabled = it.isNotEmpty()
        }
        binding.passContinueButton.setOnClickListener {
            // Assigned right before actionForPassNext, which relies on it being non-null.
            pairViewModel.password = binding.passwordInput.text.toString()
            actionForPassNext()
        }
    }

    private fun actionForPassNext() {
        // Cannot be null here because the click handler has just assigned the field from
        // toString().
        val pass = pairViewModel.password!!
        // For example, a 7-character password shows the dialog and the user stays on this screen,
        // while 8 characters pass through to goNext.
        if (pass.length < 8) {
            DialogUtils.createDialog(
                requireContext(),
                message = getString(StringResources.y0310_step_4_1),
                positiveText = getString(StringResources.dialog_action_ok)
            )
            return
        }
        // The keyboard is hidden only while the fragment is attached.
        if (context != null) {
            KeyboardUtils.hideSoftInput(binding.passwordInput)
        }
        goNext()
    }

    private fun goNext() {
        // Only the password length is logged, never its text.
        LogUtils.iTag("Onboarding", "ssid: ${wifiName}, password_len: ${pairViewModel.password?.length}")
        // Null values are sent as empty strings, so Pair5Fragment always receives both arguments.
        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = Pair5Fragment.newInstance(
                wifiName = wifiName ?: "",
                wifiPassword = pairViewModel.password ?: ""
            ),
            containerId = ViewIds.contentFrame
        )
    }
}
