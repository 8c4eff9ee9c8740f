/*
 * Collects the Wi-Fi password for the BA540 camera setup, with the network name passed in as an
 * argument and shown in the headline. Clicking continue stores the password in the view model
 * shared with the host activity. A password shorter than eight characters only raises a reminder
 * dialog. A longer one leads to a request for the Bluetooth permissions, or location below Android
 * 12, then a check that Bluetooth is on, and finally a swap to the next setup fragment.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle

import androidx.fragment.app.activityViewModels

import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addTextChangedCallback
import com.belvivik.android.store.util.permission.PermissionRequester

import app.ui.binding.PairBinding2

class BA540InputWifiPasswordFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity see the same instance and
     * the password stored here.
     */
    private val pairViewModel by activityViewModels<BA540CameraViewModel>()
    private var wifiName: String? = null

    private var _binding: PairBinding2? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    companion object {
        /**
         * Builds the fragment with the network name under the "wifiName" key, which onCreate reads
         * back.
         */
        fun newInstance(wifiName: String): BA540InputWifiPasswordFragment {
            val f = BA540InputWifiPasswordFragment()

            val b = Bundle()
            b.putString("wifiName", wifiName)
            f.arguments = b

            return f
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString("wifiName")
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        _binding = PairBinding2.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        // The network name is appended after a space to the localized step text.
        binding.headLine.text = getText(StringResources.y0510_step_4_1).toString() + " " + wifiName
        setTitle(getString(StringResources.y0310_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        // Assumes the host is a BA540CameraActivity; any other host makes the cast throw.
        setActionListener { (activity as BA540CameraActivity).actionForCancel() }

        // An empty field disables continue, so a click always carries at least one character and
        // the length check below sees 1 or more.
        binding.passwordInput.addTextChangedCallback { s ->
            binding.passContinueButton.isEnabled = s.isNotEmpty()
        }

        binding.passContinueButton.setOnClickListener {
            // Must run before actionForPassNext, which reads the password from the view model and
            // asserts it is non-null.
            pairViewModel.password = binding.passwordInput.text.toString()
            actionForPassNext()
        }
    }

    /**
     * do on pass next.
     */
    private fun actionForPassNext() {
        // For example "abc123" (6 characters) only shows the reminder and stays here, while
        // "abcd1234" (8) goes on to the permission request.
        if (pairViewModel.password!!.length < 8) {
            // 密碼 少於8個字元，提醒即可
            DialogUtils.createDialog(
                requireContext(),
                message = getString(StringResources.y0310_step_4_1),
                positiveText = getString(StringResources.dialog_action_ok)
            )
        } else {
            if (context != null) {
                KeyboardUtils.hideSoftInput(binding.passwordInput)
            }

            // From Android 12 (S), scanning and connecting over Bluetooth need their own runtime
            // permissions; older versions need fine location to scan.
            val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            PermissionRequester.request(context, perms, object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // A missing adapter (null) is treated the same as Bluetooth being off.
                    if (bluetoothAdapter?.isEnabled != true) {
                        showDialogMessage(getString(StringResources.y0110_step_4_2))
                    } else {
                        goNext()
                    }
                }

                override fun onDenied() {
                    showDialogMessage(getString(StringResources.y0110_step_4_1))
                }
            })
        }
    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            BA540Camera5Fragment.create(),
            ViewIds.contentFrame
        )
    }
}
