/*
 * Runs the device-naming step of the Y0510 pairing flow. The user edits a name prefilled from
 * DeviceBoundStore and sees how many of 50 characters remain. The name is submitted with the Next
 * button or the keyboard action. A name that differs from the stored one is saved through the
 * activity-scoped pairViewModel, along with the serial number read from the "sn" argument. The
 * screen is then replaced with Y0510CompleteFragment. Back presses are swallowed, and cancel is
 * handed to Y0510CameraActivity.actionForCancel.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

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
import databinding.Y0510Camera6Binding
import helper.DialogHelper
import helper.FragmentNavigator
import res.R

class Y0510Camera6Fragment : BaseFragment() {

    private val pairViewModel: Y0510CameraViewModel by activityViewModels()
    private var _binding: Y0510Camera6Binding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * from the !! operator.
     */
    private val binding get() = _binding!!
    private var mHandler: Handler? = null
    private var sn: String? = null
    private val SN = "sn"

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = Y0510Camera6Binding.inflate(inflater, parent, false)
        // Main-looper handler used to defer the initial fill of the name field; onDestroy drops
        // any callbacks still pending on it.
        mHandler = Handler(Looper.getMainLooper())
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            sn = it.getString(SN)
        }
    }

    override fun onDestroy() {
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews() {
        binding.layoutHeader.btnBack.visibility = View.GONE
        setTitle(getString(R.string.y0510_title_6))
        setActionText(getString(R.string.dialog_action_cancel))
    }

    override fun initListeners() {
        setActionListener {
            (activity as Y0510CameraActivity).actionForCancel()
        }

        activity?.let {
            // Registered against viewLifecycleOwner, so the dispatcher removes it automatically
            // when this fragment's view is destroyed.
            val callback: OnBackPressedCallback = BackPressCallback()
            it.onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        }

        binding.userEmail.setOnEditorActionListener { _, _, _ ->
            goUpdateDeviceName()
            true
        }

        binding.userEmail.setTextChangeListener {
            // The counter is 50 minus the current length, so typing 12 characters shows 38.
            binding.tvNameRemaining.text = getNameRemaining(50 - it.length)
        }

        // Posted rather than run inline, so the prefill happens after listener setup returns. A
        // missing store value or device name fills an empty string.
        mHandler?.post {
            binding.tvNameRemaining.text = getNameRemaining(50)
            binding.userEmail.setText(DeviceBoundStore.liveData().value?.device_name ?: "")
        }

        binding.btnNext.setOnClickListener {
            goUpdateDeviceName()
        }
    }

    private fun goUpdateDeviceName() {
        val newValue = binding.userEmail.text.toString()
        val ctx = context ?: return
        // An empty name is never saved. OK on the dialog goes straight to the complete screen, and
        // cancel leaves the user on this step.
        if (newValue.isEmpty()) {
            DialogHelper.showDialog(ctx,
                getString(R.string.y0510_step_6_1),
                text = getString(R.string.y0510_step_6_2),
                okText = getString(R.string.dialog_action_ok),
                noText = getString(R.string.dialog_action_cancel),
                okCallback = { goPairComplete() },
                noCallback = {})
            return
        }

        showLoading()
        val oldValue = DeviceBoundStore.liveData().value
        // If the store holds no value, the old name is null, so any non-empty name counts as
        // changed and is saved.
        if (newValue != oldValue?.device_name) {
            // The completion callback both navigates and clears the loading indicator, so the
            // indicator stays up until the save reports back.
            pairViewModel.saveDeviceName(newValue, sn) {
                goPairComplete()
                hideLoading()
            }
        } else {
            goPairComplete()
            hideLoading()
        }
    }

    private fun goPairComplete() {
        FragmentNavigator.replace(
            parentFragmentManager,
            Y0510CompleteFragment.newInstance(),
            R.id.contentFrame
        )
    }

    private fun getNameRemaining(count: Int): String {
        // The format string receives the remaining count as its only argument.
        return String.format(getString(R.string.doorbell_step_6_3), count)
    }

    companion object {
        fun newInstance(sn: String?) = Y0510Camera6Fragment().also {
            it.arguments = Bundle().apply {
                // Stored under the same "sn" key that onCreate reads back into the sn field.
                putString(it.SN, sn)
            }
        }
    }
}
