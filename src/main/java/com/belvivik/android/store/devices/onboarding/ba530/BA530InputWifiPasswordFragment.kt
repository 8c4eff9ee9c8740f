/*
 * Collects the Wi-Fi password for the network whose name arrives in the fragment arguments, then
 * moves pairing on to BA530Camera5Fragment. newInstance stores the name, onCreate reads it back
 * and initViews shows it in the headline. Typing enables the continue button, and a click stores
 * the password in the activity-scoped BA530CameraViewModel. It then runs a length check, a
 * Bluetooth permission request and an adapter check, in that order, before navigating. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.onTextChanged
import com.belvivik.android.store.util.permission.PermissionRequester
import app.ui.binding.PairBinding2

class BA530InputWifiPasswordFragment : BaseFragment() {
  private val pairViewModel: BA530CameraViewModel by activityViewModels()
  private var _binding: PairBinding2? = null
  private var wifiName: String? = null
  /**
   * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
   */
  private val binding get() = _binding!!

  companion object {
    private const val WIFI_NAME = "wifiName"

    /**
     * The network name travels in the arguments Bundle so it is restored with the fragment.
     */
    fun newInstance(wifiName: String) = BA530InputWifiPasswordFragment().apply {
      arguments = Bundle().apply {
        putString(WIFI_NAME, wifiName)
      }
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
    _binding = PairBinding2.inflate(inflater, container!!, false)
    return binding.root
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }

  override fun initViews() {
    // The network name follows the step text after a single space.
    binding.headLine.text = "${getText(com.belvivik.android.store.StringResources.y0510_step_4_1)} $wifiName"
    setTitle(getString(com.belvivik.android.store.StringResources.y0310_title_4))
    setActionText(getString(com.belvivik.android.store.StringResources.dialog_action_cancel))
  }

  override fun initListeners() {
    setActionListener {
      (activity as BA530CameraActivity).actionForCancel()
    }
    onTextChanged(binding.passwordInput) {
      // The button stays disabled while the field is empty, so a click always carries at least one
      // character.
      binding.passContinueButton.isEnabled = it.isNotEmpty()
    }
    binding.passContinueButton.setOnClickListener {
      // Stored in the activity-scoped view model so later pairing fragments read the same value.
      pairViewModel.password = binding.passwordInput.text.toString()
      actionForPassNext()
    }
  }

  private fun actionForPassNext() {
    // The click listener sets password just before this call, so it is non-null here.
    val password = pairViewModel.password!!

    // A 7-character password shows the dialog and stops here; 8 or more characters continue.
    if (password.length < 8) {
      DialogUtils.createDialog(
          context = requireContext(),
          message = getString(com.belvivik.android.store.StringResources.y0310_step_4_1),
          positiveText = getString(com.belvivik.android.store.StringResources.dialog_action_ok)
      )
      return
    }

    context?.let { KeyboardUtils.hideSoftInput(binding.passwordInput) }

    // Android 12+ uses the dedicated Bluetooth permissions, older versions need location
    PermissionRequester.request(context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT,
    ) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
        object : PermissionRequester.PermissionCallback {
          override fun onGranted() {
            // A missing adapter (null) and a disabled adapter both show the message; only an
            // enabled adapter reaches goNext.
            if (BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) {
              showDialogMessage(
                  message = getString(com.belvivik.android.store.StringResources.y0110_step_4_2)
              )
            } else {
              goNext()
            }
          }

          override fun onDenied() {
            showDialogMessage(message = getString(com.belvivik.android.store.StringResources.y0110_step_4_1))
          }
        })


  }

  /**
   * Swaps this fragment out of contentFrame in the parent fragment manager.
   */
  private fun goNext() {
    FragmentNavigator.replaceFragment(parentFragmentManager,
        BA530Camera5Fragment.create(),
        ViewIds.contentFrame)
  }
}
