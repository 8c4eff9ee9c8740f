/*
 * Lets the user name the paired camera, then moves on to the completion screen. After listeners
 * are attached, the name field is prefilled from the bound-device store on a posted main-looper
 * task, and a counter shows how many of 50 characters remain. The confirm button and the keyboard
 * action both call goUpdateDeviceName. An empty name asks whether to skip naming, a changed name
 * goes through the activity-scoped view model's bindDevice, and an unchanged name completes
 * directly. Back presses are swallowed while the view exists, and cancel is passed to the host,
 * which must be Y0110CameraActivity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener
import databinding.FragmentBinding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.StringRes

/**
 * Update camera name if needed, then complete pairing.
 */
class Y0110CameraPower9Fragment : BaseFragment() {
    companion object {
        /**
         * A null sn is stored as-is under "sn" and read back in onCreate.
         */
        fun newInstance(sn: String?): Y0110CameraPower9Fragment {
            val frag = Y0110CameraPower9Fragment()
            val args = Bundle()
            args.putString("sn", sn)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Scoped to the activity, so it is shared with the other fragments of this flow.
     */
    private val pairViewModel: Y0110CameraViewModel by activityViewModels()

    private var sn: String? = null
    private var mHandler: Handler? = null
    private var _binding: FragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, and throws outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            sn = args.getString("sn")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBinding.inflate(inflater, container, false)
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Drops any pending prefill task so it cannot run after the fragment is gone.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null

        super.onDestroy()
    }

    override fun initViews() {
        setTitle(getString(StringRes.y0110_power_title_9))
        setActionText(getString(StringRes.dialog_action_cancel))

        binding.header.extraView.visibility = View.GONE
        // Max and progress are both 8, so the bar shows full.
        binding.progressBar.max = 8
        binding.progressBar.progress = 8
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0110CameraActivity).actionForCancel()
        }
        // Bound to viewLifecycleOwner, so blocking ends when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        binding.userEmail.setOnEditorActionListener { _, _, _ ->
            goUpdateDeviceName()
            // Reports every editor action as handled, whatever its action id.
            return@setOnEditorActionListener true
        }
        binding.userEmail.setTextChangeListener {
            // update remaining length
            binding.nameRemainingText.text = getNameRemaining(50 - it.length)
        }
        mHandler?.post {
            binding.nameRemainingText.text = getNameRemaining(50)

            val boundDevice: DeviceBoundInfo? = DeviceBoundStore.Instance.boundDeviceInfo.value
            binding.userEmail.setText(boundDevice?.device_name ?: "")
        }

        binding.confirmButton.setOnClickListener {
            goUpdateDeviceName()
        }

    }

    private fun getNameRemaining(remaining: Int): String {
        // The format string must accept one integer argument.
        val txtFormat = getString(StringRes.doorbell_step_6_3)
        return String.format(txtFormat, remaining)
    }

    private fun goUpdateDeviceName() {
        val nickName = binding.userEmail.text.toString()
        // Returns without doing anything when the fragment is detached.
        val context = context ?: return
        if (nickName.isEmpty()) {
            DialogHelper.showDialog(
                context,
                getString(StringRes.y0510_step_6_1),
                getString(StringRes.y0510_step_6_2),
                null,
                getString(StringRes.dialog_action_ok),
                getString(StringRes.dialog_action_cancel),
                { goPairComplete() }, {}
            )
        } else {
            showLoading()
            val boundDevice: DeviceBoundInfo? = DeviceBoundStore.Instance.boundDeviceInfo.value
            // If no device is stored, any non-empty name counts as changed and is sent to
            // bindDevice.
            if (nickName != boundDevice?.device_name) {
                // The loading indicator stays up until bindDevice's callback runs, and it
                // navigates before hiding.
                pairViewModel.bindDevice(nickName, sn) {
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
        FragmentNavigator.showFragment(
            parentFragmentManager, Y0110CameraCompleteFragment.newInstance(), IdRes.contentFrame
        )
    }
}
