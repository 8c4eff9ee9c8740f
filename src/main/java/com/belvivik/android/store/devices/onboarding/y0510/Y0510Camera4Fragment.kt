/*
 * Collects the Wi-Fi password for the SSID passed in at creation and hands both on to the next
 * onboarding step. newInstance stores the SSID in the arguments bundle, onCreate reads it back,
 * and initViews shows it in the headline. The typed password is written into a view model scoped
 * to the activity, so other fragments of that activity share it. It is then checked for length
 * before navigation replaces this fragment with Y0510Camera5Fragment.
 */
package com.belvivik.android.store.devices.onboarding.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.afterTextChanged
import app.ui.binding.PairBinding2

class Y0510Camera4Fragment : BaseFragment() {
    private var _binding: PairBinding2? = null

    /**
     * Scoped to the hosting activity, so the password set here outlives this fragment being
     * replaced.
     */
    private val pairViewModel: Y0510CameraViewModel by activityViewModels()


    private var wifiName: String? = null
    private val WIFI_NAME = "wifiName"

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!


    companion object {

        fun newInstance(wifiName: String): Y0510Camera4Fragment {

            val fragment = Y0510Camera4Fragment()

            val args = Bundle()

            // WIFI_NAME is an instance property, so the new fragment supplies the key; onCreate
            // reads the same key back.
            args.putString(fragment.WIFI_NAME, wifiName)

            fragment.arguments = args

            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString(WIFI_NAME)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = PairBinding2.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so the destroyed view tree is not held while the fragment itself stays alive,
        // for example on the back stack.
        _binding = null
        super.onDestroyView()
    }



    override fun initViews() {
        val title = getString(StringResources.y0510_title_4)
        setTitle(title)

        val cancelActionText = getString(StringResources.dialog_action_cancel)
        setActionText(cancelActionText)

        binding.headLine.text = "${getText(StringResources.y0510_step_4_1)} $wifiName"
    }

    override fun initListeners() {
        // Assumes the host is Y0510CameraActivity; any other host makes this cast throw.
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        binding.passwordInput.afterTextChanged {
            // The button stays disabled while the field is empty, and the click handler sets the
            // password before actionForPassNext asserts it non-null.
            binding.passContinueButton.isEnabled = it.isNotEmpty()
        }

        binding.passContinueButton.setOnClickListener {
            pairViewModel.password = binding.passwordInput.text.toString()
            actionForPassNext()
        }
    }

    private fun actionForPassNext() {
        val password = pairViewModel.password!!
        // A 7-character password shows the dialog and stays on this step; 8 or more characters
        // continue.
        if (password.length < 8) {
            DialogUtils.createDialog(
                context = requireContext(),
                message = getString(StringResources.y0310_step_4_1),
                positiveText = getString(StringResources.dialog_action_ok)
            )
            return
        }

        context?.let {
            KeyboardUtils.hideSoftInput(binding.passwordInput)
        }

        goNext()

    }

    private fun goNext() {
        LogUtils.iTag("Onboarding", "ssid: $wifiName, password_len: ${pairViewModel.password?.length}")

        FragmentNavigator.replaceFragment(
            fragmentManager = parentFragmentManager,
            fragment = Y0510Camera5Fragment.newInstance(wifiName ?: "", pairViewModel.password ?: ""),
            containerId = ViewIds.contentFrame
        )
    }

}
