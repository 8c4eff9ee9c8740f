/*
 * Collects the Wi-Fi password for a network name passed in through the fragment arguments, and
 * hands both on to the QR pairing step. When Continue is pressed, the typed text is copied into
 * the activity-scoped Y0910CameraViewModel and then checked for length. Only a password of at
 * least 8 characters moves on, and it does so by replacing this fragment with Pair5Fragment in the
 * content frame.
 */
package com.belvivik.android.store.devices.onboarding.y0910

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
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.onTextChange
import app.ui.binding.PairBinding2

class InputWifiPasswordFragment : BaseFragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; the binding getter
     * throws outside that window.
     */
    private var _binding: PairBinding2? = null
    private val binding get() = _binding!!

    /**
     * Shared with the other onboarding fragments of the same activity, so the password written
     * here is still readable after this fragment is replaced.
     */
    private val pairViewModel: Y0910CameraViewModel by activityViewModels()
    private var wifiName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            wifiName = it.getString(KEY)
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

    override fun initViews() {
        binding.headLine.text = "${getText(StringResources.y0510_step_4_1)} $wifiName"

        setTitle(getString(StringResources.y0310_title_4))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    override fun initListeners() {
        //关闭或取消
        setActionListener {
            ((activity) as Y0910CameraActivity).actionForCancel()
        }

        // 输入wifi密码
        binding.passwordInput.onTextChange {
            // Only an empty field disables Continue; short passwords are caught later in
            // actionForPassNext. For example, "abc" enables the button but then shows the hint
            // dialog.
            binding.passContinueButton.isEnabled = it.isNotEmpty()
        }

        //点击continue
        binding.passContinueButton.setOnClickListener {
            pairViewModel.wifiPassword = binding.passwordInput.text.toString()

            actionForPassNext()
        }

    }


    private fun actionForPassNext() {
        // wifi 密码必须至少 8位, 避免无效下一步的
        if (pairViewModel.wifiPassword!!.length < 8) // 如果无效密码, 弹窗提示一下
            DialogUtils.createDialog(
                requireContext(),
                message = getString(StringResources.y0310_step_4_1),
                positiveText = getString(StringResources.dialog_action_ok)
            )
        else { // 符号要求 直接跳到下一页面
            if (context != null) KeyboardUtils.hideSoftInput(binding.passwordInput)

            goNext()
        }
    }

    private fun goNext() {
        // log 一下 ssid 和密码长度
        LogUtils.v(
            "Onboarding",
            "ssid: $wifiName, password_len: ${pairViewModel.wifiPassword?.length}"
        )

        // 下一步
        FragmentNavigator.replaceFragment(parentFragmentManager, 
            Pair5Fragment.newInstance(
                wifiName ?: "",
                pairViewModel.wifiPassword ?: ""
            ), ViewIds.contentFrame
        )
    }

    companion object {
        private const val KEY = "wifiName"

        fun newInstance(wifiName: String) =
            InputWifiPasswordFragment().apply {
                // Storing the name in arguments lets onCreate read it back, also after the system
                // recreates the fragment.
                arguments = Bundle().apply {
                    putString(KEY, wifiName)
                }
            }
    }
}
