/*
 * Lets the user name a device that has just been paired. The field is prefilled with the stored
 * bound name, and a counter shows how many of 50 characters are left. Submitting by the Next
 * button or any keyboard action checks the name. An empty name offers to skip, and an unchanged
 * name goes straight on. Any other name is saved through the activity-scoped view model before the
 * screen is replaced with the completion fragment. Back presses are swallowed while the view
 * exists.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0910

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.wuuklib.util.setTextChangeListener

import databinding.FragmentBinding

import res.IdRes
import res.StringRes
import ui.DialogHelper
import ui.FragmentNavigator

class InputDeviceNameFragment : BaseFragment() {
    /**
     * Created in onCreateView, used to post the prefill, and cleared in onDestroy.
     */
    private var mHandler: Handler? = null

    /**
     * Scoped to the host activity, so other fragments of that activity share this instance.
     */
    private val pairViewModel: Y0910CameraViewModel by activityViewModels()

    private var _binding: FragmentBinding? = null
    private val binding: FragmentBinding get() = _binding!!

    /**
     * May be null and is passed to setDeviceName as it is.
     */
    private var sn: String? = null

    // Swallows back presses while this screen is shown
    class BackPressedBlocker() : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key "sn" must match the one written in newInstance.
        sn = arguments?.getString("sn");
    }

    companion object {
        fun newInstance(deviceSn: String?): InputDeviceNameFragment {
            val fragment = InputDeviceNameFragment()
            val args = Bundle()
            args.putString("sn", deviceSn)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBinding.c(inflater, container, false)
        // Runnables posted here run on the UI thread after the current message finishes.
        mHandler = Handler(Looper.getMainLooper())

        return binding.root
    }

    override fun onDestroy() {
        // Drops the prefill runnable if it has not run yet.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun initViews() {
        binding.titleBar.backButton.setVisibility(View.GONE)

        title = getString(StringRes.y0310_title_6)
        actionText = getString(StringRes.dialog_action_cancel)
    }

    /**
     * For example, 12 characters typed gives 38 in the formatted message.
     */
    private fun getNameRemaining(remaining: Int): String {
        return String.format(
            getString(StringRes.doorbell_step_6_3),
            remaining
        )
    }

    override fun onDestroyView() {
        // From here on, reading binding throws until the view is created again.
        _binding = null
        super.onDestroyView()
    }

    /**
     * Replacing, not adding, takes this fragment out of contentFrame.
     */
    private fun goPairComplete() {
        FragmentNavigator.replaceFragment(
            parentFragmentManager,
            Y0910CameraCompleteFragment.newInstance(),
            IdRes.contentFrame
        )
    }

    private fun goUpdateDeviceName() {
        val deviceName = binding.userEmail.text.toString()
        val context = context ?: return

        // OK skips naming and completes pairing. Cancel leaves the user on this screen.
        if (deviceName.isEmpty()) {
            // Show Dialog
            DialogHelper.showDialog(
                context,
                getString(StringRes.y0510_step_6_1),
                getString(StringRes.y0510_step_6_2),
                positiveText = getString(StringRes.dialog_action_ok),
                negativeText = getString(StringRes.dialog_action_cancel),
                onPositive = { goPairComplete()
                },
                onNegative = {}
            )
            return
        }

        // Every path below hides the loading indicator again after navigating.
        showLoading()

        val deviceBoundInfo = DeviceBoundStore.getBoundInfo().e() as DeviceBoundInfo?;

        // If no bound info is stored, the comparison is against null, so any non-empty name is
        // sent.
        if (binding.userEmail.text.toString() != deviceBoundInfo?.device_name) {
            // The callback navigates first and then hides the loading indicator.
            pairViewModel.setDeviceName(deviceName, sn) {
                goPairComplete()
                hideLoading()
            }
        } else {
            goPairComplete()
            hideLoading()
        }
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0910CameraActivity).actionForCancel()
        }

        // Tied to the view lifecycle, so the blocker is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressedBlocker())

        binding.userEmail.setOnEditorActionListener { _, _, _ ->
            this.goUpdateDeviceName()
            // Returning true consumes every editor action, so any keyboard action submits.
            true
        }

        binding.userEmail.setTextChangeListener { text ->
            binding.tvNameRemaining.text = getNameRemaining(50 - (text?.length ?: 0))
        }

        // Sets the counter to 50 first. The listener above is already registered, so setText then
        // updates it to 50 minus the prefilled name's length.
        mHandler?.post {
            binding.tvNameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText(
                (DeviceBoundStore.getBoundInfo().e() as DeviceBoundInfo?)?.device_name ?: ""
            )
        }

        binding.nextButton.setOnClickListener {
            this.goUpdateDeviceName()
        }
    }

}
