/*
 * Takes the Wi-Fi password for the network named in the "wifiName" argument, which the headline
 * shows. The typed password is written to the activity-scoped Y0110CameraViewModel that the flow's
 * steps share. actionForPassNext then checks its length, asks for the Bluetooth permissions that
 * fit the Android version and checks the adapter before it replaces the content frame with
 * WPStep11Fragment. Cancel in the action bar hands off to the hosting Y0110OnboardingActivity.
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
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.addTextChangedCallback
import com.belvivik.android.store.util.permission.PermissionRequester
import app.ui.binding.PairBinding2

/**
 * Wi-Fi password step of the wiring flow (WPStep9 picks the network, WPStep11 pairs over BLE).
 * Same checks as PWStep3: 8 to 30 characters, then Bluetooth permission and Bluetooth on.
 */
class WPStep10Fragment : BaseFragment() {
    private var _binding: PairBinding2? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the ssid set by WPStep9Fragment and the password set here live in
     * one instance.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    private var wifiName: String? = null

    companion object {
        /**
         * The network name travels as an argument so it survives fragment recreation; onCreate
         * reads it back into wifiName.
         */
        fun newInstance(wifiName: String) = WPStep10Fragment().apply {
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PairBinding2.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initListeners() {
        // The cast assumes the host is Y0110OnboardingActivity; any other host throws
        // ClassCastException.
        setActionListener {
            (activity as Y0110OnboardingActivity).actionForCancel()
        }
        // Continue is enabled only while the field holds at least one character; the length limits
        // are checked later, on click.
        binding.passwordInput.addTextChangedCallback { editable ->
            binding.passContinueButton.isEnabled = editable.isNotEmpty()
        }
        binding.passContinueButton.setOnClickListener {
            // The password is stored before it is validated, so a rejected value stays in the view
            // model until the user tries again.
            pairViewModel.password = binding.passwordInput.text.toString()
            actionForPassNext()
        }
    }

    override fun initViews() {
        val str = getText(StringResources.y0510_step_4_1).toString() + " " + wifiName
        binding.headLine.text = str
        setTitle(getString(StringResources.y0110_wiring_title_10))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    // 驗證密碼 -> 如果有問題觸發dialog
    // permission : on -> 藍牙open -> 移動到下一頁面 / 藍牙off -> 觸發dialog
    // permission : off -> 觸發dialog
    private fun actionForPassNext() {
        when {
            // Both bounds are inclusive. A 7-character password gets the first dialog, a
            // 31-character one gets the second, and 8 through 30 characters go on to the
            // permission step.
            pairViewModel.password!!.length < 8 -> {
                val ctx = requireContext()
                DialogUtils.createDialog(ctx, 
                    message = getString(StringResources.y0310_step_4_1), 
                    positiveText = getString(StringResources.dialog_action_ok)
                )
            }
            pairViewModel.password!!.length > 30 -> {
                val ctx = requireContext()
                DialogUtils.createDialog(ctx, 
                    message = getString(StringResources.y0310_step_4_2), 
                    positiveText = getString(StringResources.dialog_action_ok)
                )
            }
            else -> {
                context?.let{
                    KeyboardUtils.hideSoftInput(binding.passwordInput)
                }

                // Android 12 or newer
                val bltPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31, Bluetooth scanning, advertising and connecting need these
                    // runtime permissions. Below that level, BLE scanning is covered by fine
                    // location.
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
                } else {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                }

                PermissionRequester.request(context, bltPermissions, object: PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        // A missing adapter (null) counts as Bluetooth off and gets the same
                        // dialog.
                        val bltEnable = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
                        if (bltEnable) goNext()
                        else showDialogMessage(getString(StringResources.y0110_step_4_2))
                    }

                    override fun onDenied() {
                        showDialogMessage(getString(StringResources.y0110_step_4_1))
                    }
                })
            }

        }

    }

    private fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, 
            WPStep11Fragment.newInstance(), 
            ViewIds.contentFrame
        )
    }

}
