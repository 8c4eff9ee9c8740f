/*
 * Collects the Wi-Fi password for the network named in the fragment's arguments and shows that
 * name in the headline. The password is stored in the view model shared with the host activity. It
 * is then checked to be 8 to 30 characters long. Next, the Bluetooth or location permissions are
 * requested, depending on the Android version. Only when they are granted and Bluetooth is
 * switched on does it replace itself with PAStep8Fragment. Each failed check shows a dialog
 * instead.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.ui.binding.PairBinding2
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addTextChangedCallback
import com.belvivik.android.store.util.permission.PermissionRequester

class PAStep7Fragment : BaseFragment() {

    /**
     * Scoped to the activity, so the password written here is still held after this fragment is
     * replaced by the next step.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    private var _binding: PairBinding2? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because the backing field is null.
     */
    private val binding get() = _binding!!

    private var wifiName: String? = null

    companion object {
        /**
         * The "wifiName" key must match the one read in onCreate.
         */
        fun newInstance(wifiName: String) = PAStep7Fragment().apply {
            arguments = Bundle().apply {
                putString("wifiName", wifiName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            wifiName = it.getString("wifiName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = PairBinding2.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before the super call so the fragment keeps no reference to the destroyed view
        // hierarchy.
        _binding = null
        super.onDestroyView()
    }

    override fun initListeners() {
        setActionListener { (activity as Y0110OnboardingActivity).actionForCancel() }
        // The button is enabled only while the input has text, so an empty password never reaches
        // actionForPassNext.
        binding.passwordInput.addTextChangedCallback { binding.passContinueButton.isEnabled = it.isNotEmpty() }
        binding.passContinueButton.setOnClickListener {
            pairViewModel.password = binding.passwordInput.text.toString()
            actionForPassNext()
        }
    }

    override fun initViews() {
        binding.headLine.text =
            getText(StringResources.y0510_step_4_1).toString() + " " + wifiName

        setTitle(getString(StringResources.y0110_power_title_7))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    private fun actionForPassNext() {
        // The accepted length is 8 to 30 inclusive: 7 characters shows the first dialog, 31 shows
        // the second, and 8 or 30 passes on.
        if (pairViewModel.password!!.length < 8) {
            DialogUtils.createDialog(
                requireContext(),
                message = getString(StringResources.y0310_step_4_1),
                positiveText = getString(StringResources.dialog_action_ok)
            )
            return
        }
        if (pairViewModel.password!!.length > 30) {
            DialogUtils.createDialog(
                requireContext(),
                message = getString(StringResources.y0310_step_4_2),
                positiveText = getString(StringResources.dialog_action_ok)
            )
            return
        }

        context?.let {
            KeyboardUtils.hideSoftInput(binding.passwordInput)
        }
        // Android 12+ needs the Bluetooth runtime permissions, older versions need location
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        PermissionRequester.request(context, permission, object : PermissionRequester.PermissionCallback {
            override fun onGranted() {
                // A device without Bluetooth gives a null adapter, and then `adapter?.isEnabled ==
                // true` is false. That case gets the same dialog as a switched-off adapter.
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (adapter?.isEnabled == true) {
                    goNext()
                } else {
                    showDialogMessage(getString(StringResources.y0110_step_4_2))
                }
            }

            override fun onDenied() {
                showDialogMessage(getString(StringResources.y0110_step_4_1))
            }
        })
    }

    private fun goNext() {
        // Replaces the content frame rather than adding to it, so this step's view is destroyed
        // and its binding released.
        FragmentNavigator.replaceFragment(
            parentFragmentManager, PAStep8Fragment.newInstance(),
            containerId = ViewIds.contentFrame
        )
    }

}
