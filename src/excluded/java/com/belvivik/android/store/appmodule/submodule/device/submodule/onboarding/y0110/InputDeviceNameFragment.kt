/*
 * Runs the last Y0110 pairing screen, where the user names the device. It shows step 12 of 12,
 * counts down the characters left out of 50, and prefills the currently bound name. The confirm
 * button and the editor action both lead to goUpdateDeviceName. An empty name asks for
 * confirmation and then finishes without binding. A changed name goes through
 * pairViewModel.bindDevice together with the serial from the arguments, and an unchanged name goes
 * straight to the completion screen. Back presses are swallowed, and cancel is handed to the host
 * activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.FragmentBinding
import dialog.DialogHelper
import dialog.FragmentNavigator
import resources.R

class InputDeviceNameFragment : BaseFragment() {
    private var _binding: FragmentBinding? = null
    private val pairViewModel by activityViewModels<Y0110CameraViewModel>()

    private var sn: String? = null        //传过来的物理码全序列号
    private var mHandler: Handler? = null
    /**
     * Throws if used outside the onCreateView to onDestroyView window, because _binding is null
     * there.
     */
    private val binding: FragmentBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sn = arguments?.getString("sn")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroy() {
        // Drops any pending prefill post so it cannot touch the binding after destruction.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Releases the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        setTitle(getString(R.string.y0110_wiring_title_12))
        setActionText(getString(R.string.dialog_action_cancel))
        binding.header.optionalView.visibility = View.GONE
        // Setting max and progress both to 12 shows the bar as full.
        binding.progressBar.max = 12
        binding.progressBar.progress = 12
    }

    override fun initListeners() {
        // The cast requires the host to be Y0110CameraActivity, otherwise it throws
        // ClassCastException.
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }
        activity?.apply {
            // An enabled callback with an empty body consumes every back press while the view
            // lifecycle is active.
            onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
                OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    //禁掉返回键操作
                }
            })
        }
        binding.userEmail.setOnEditorActionListener { _, _, _ ->
            goUpdateDeviceName()
            // Returning true marks the editor action as handled.
            true
        }
        binding.userEmail.setTextChangeListener { s ->
            binding.remainingCount.text = getNameRemaining(50 - s.length)
        }
        // Posted to run after the listener setup finishes, and it falls back to an empty name when
        // no bound info or name exists.
        mHandler?.post {
            binding.remainingCount.text = getNameRemaining(50)
            binding.userEmail.setText(DeviceBoundStore.deviceBoundInfo.value?.device_name ?: "")
        }
        binding.confirmButton.setOnClickListener {
            goUpdateDeviceName()
        }
    }

    private fun getNameRemaining(count: Int): String {
        return String.format(getString(R.string.doorbell_step_6_3), count)
    }

    private fun goUpdateDeviceName() {
        val deviceName = binding.userEmail.text.toString()
        // If the fragment is detached there is no context, and nothing happens.
        val context = context ?: return
        // With an empty name, the positive action finishes pairing without renaming and the
        // negative action does nothing.
        if (deviceName.isEmpty()) {
            DialogHelper.showConfirmDialog(context,
                getString(R.string.y0510_step_6_1),
                getString(R.string.y0510_step_6_2),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                positiveAction = {
                    goPairComplete()
                },
                negativeAction = { }
            )
        } else {
            showLoading()
            val devInfo = DeviceBoundStore.deviceBoundInfo.value
            // A null devInfo counts as a different name, so bindDevice is called.
            if (deviceName != devInfo?.device_name) {
                // The trailing lambda navigates and then hides loading; when it runs depends on
                // bindDevice.
                pairViewModel.bindDevice(deviceName, sn) {
                    goPairComplete()
                    hideLoading()
                }
            } else {
                goPairComplete()
                hideLoading()
            }
        }
    }

    private fun goPairComplete() {
        FragmentNavigator.replaceFragment(parentFragmentManager, Y0110CameraCompleteFragment.newInstance(), R.id.contentFrame)
    }

    companion object {
        /**
         * The serial is stored under "sn", the key onCreate reads back, and a null serial is
         * allowed.
         */
        fun newInstance(serial: String?): InputDeviceNameFragment =
            InputDeviceNameFragment().apply {
                arguments = Bundle().apply {
                    putString("sn", serial)
                }
            }
    }
}
