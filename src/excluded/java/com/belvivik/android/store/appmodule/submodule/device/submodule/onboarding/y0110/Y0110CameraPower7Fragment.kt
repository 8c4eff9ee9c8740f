/*
 * Collects the password for the Wi‑Fi network whose name arrives in the fragment's arguments, and
 * moves on to the next pairing step. newInstance stores the name, onCreate reads it back and
 * initViews shows it. The next button copies the typed text into the activity-scoped pairing view
 * model. actionForPassNext then checks its length, requests permissions, checks location services
 * and navigates. The view binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.KeyboardUtils
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceUtil
import com.belvivik.android.store.other.util.permission.PermissionRequester
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.InputWifiPasswordBinding
import res.IdRes
import res.StringRes
import helper.DialogHelper
import helper.FragmentNavigator

/**
 * 展示设备wifi、密码
 */
class Y0110CameraPower7Fragment : BaseFragment() {

    private var _binding: InputWifiPasswordBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private var wifiName: String? = null
    private val pairViewModel: Y0110CameraViewModel by activityViewModels() // 配对流程共享ViewModel

    // @formatter:off
    companion object {
        fun newInstance(wifiName: String): Y0110CameraPower7Fragment {
            return Y0110CameraPower7Fragment().apply {
                // The key "wifiName" must match the one read in onCreate.
                arguments = Bundle().also { it.putString("wifiName", wifiName) }
            }
        }
    }
    // @formatter:on

    private fun actionForPassNext() {
        // The next-button listener assigns password just before calling this method, so the !!
        // holds on that path.
        val str = pairViewModel.password!!
        // A password shorter than 8 characters, such as "abc1234" with 7, only shows a dialog and
        // returns, so no permission request is made.
        if (str.length < 8) {
            // 弹窗
            val context = requireContext()
            DialogHelper.show(context, message = context.getString(StringRes.y0310_step_4_1), positiveText = context.getString(StringRes.dialog_action_ok))
            return
        }
        context?.let { KeyboardUtils.hideSoftInput(binding.password) }
        // On API 31 (S) and above, all three Bluetooth permissions are requested; below that, only
        // fine location is requested.
        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // android12申请蓝牙权限
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION) // 定位权限
            }

        // 申请权限
        PermissionRequester.request(context, permission, object : PermissionRequester.PermissionCallback {
            override fun onGranted() {
                // Granting the permissions is not enough: if location services are off, a message
                // is shown and navigation does not happen.
                if (!DeviceUtil.isLocationEnabled()) { // 权限授权成功后，检查定位服务是否打开
                    val text = getString(StringRes.y0110_step_4_2)
                    showDialogMessage(text)
                } else {
                    goNext() // 定位服务已开启
                }
            }

            override fun onDenied() {
                val text = getString(StringRes.y0110_step_4_1)
                showDialogMessage(text)
            }
        })
    }

    private fun goNext() {
        // The password stays in the activity-scoped view model for the next step to read.
        FragmentNavigator.replace(parentFragmentManager, Y0110CameraPower8Fragment.newInstance(), IdRes.contentFrame)
    }

    override fun initViews() {
        binding.stepText.text = getText(StringRes.y0510_step_4_1).toString() + " " + wifiName
        setTitle(getString(StringRes.y0110_power_title_7))
        setActionText(getString(StringRes.dialog_action_cancel))

        // Progress 6 of a maximum of 8 marks this step's position in the pairing flow.
        binding.progressBar.max = 8
        binding.progressBar.progress = 6
    }

    override fun initListeners() {
        setActionListener { (activity as Y0110CameraActivity).actionForCancel() }
        // Only checks that the field is non-empty; the minimum length is enforced after the click.
        binding.password.setTextChangeListener { binding.nextButton.isEnabled = it.isNotEmpty() }
        binding.nextButton.setOnClickListener {
            pairViewModel.password = binding.password.text.toString()
            actionForPassNext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString("wifiName")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = InputWifiPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    // 解除视图绑定
    override fun onDestroyView() {
        // Releases the binding so the fragment keeps no reference to the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

}
