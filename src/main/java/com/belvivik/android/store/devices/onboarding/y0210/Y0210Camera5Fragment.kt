/*
 * Lets the user name a camera during pairing, with a counter of how many of 50 characters remain.
 * After layout the text field is filled with the bound device's name, and suggestion views copy
 * their label into it. Continue sends the name to the activity-scoped view model, and its callback
 * replaces this screen with the next step. The action button starts the dashboard and finishes the
 * activity instead, and back presses do nothing.
 */
package com.belvivik.android.store.devices.onboarding.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.MainActivity
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.onTextChanged
import app.ui.binding.PairNameBinding

class Y0210Camera5Fragment: BaseFragment() {

    private var _binding: PairNameBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding: PairNameBinding get() = _binding!!
    /**
     * Activity-scoped, so it is the same instance the other pairing steps in this activity get.
     */
    private val mCameraPairViewModel by activityViewModels<Y0210CameraViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = PairNameBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun initViews() {
        // Together with BlockingBackCallback, this leaves the user no way back to earlier steps.
        binding.headBar.backButton.visibility = View.GONE
        setTitle(getString(StringResources.y0210_title_5))
        setActionText(getString(StringResources.dialog_action_cancel))
    }

    fun goNext() {
        FragmentNavigator.replaceFragment(parentFragmentManager, Y0210Camera6Fragment.create(), ViewIds.contentFrame)
    }

    private fun gotoDashboard() {
        MainActivity.start(context)
        finishSelf()
    }

    override fun initListeners() {
        setActionListener {
            // Skip all
            gotoDashboard()
        }
        // Bound to the view lifecycle, so the callback is removed when this view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BlockingBackCallback())
        // Example: a 12-character name shows 38 remaining.
        binding.userEmail.onTextChanged { name ->
            binding.nameRemaining.text = getNameRemaining(50 - name.length)
        }
        // Posted so it runs after the view is laid out; a missing device or name leaves the field
        // empty.
        binding.root.post {
            binding.nameRemaining.text = getNameRemaining(50)
            val device = StoreViewModelHolder.boundDeviceInfo.value
            val deviceName = device?.device_name ?: ""
            binding.userEmail.setText(deviceName)

        }

        binding.continueBtn.setOnClickListener {
            // The next screen opens only when the view model invokes this callback.
            mCameraPairViewModel.updateDeviceSettings(binding.userEmail.text?.toString()) {
                goNext()
            }
        }

        // Each suggestion view is cast to TextView, so all six must be TextViews.
        val onClickName = View.OnClickListener { view ->
            binding.userEmail.setText((view as TextView).text)
        }
        binding.suggest1.setOnClickListener(onClickName)
        binding.suggest2.setOnClickListener(onClickName)
        binding.suggest3.setOnClickListener(onClickName)
        binding.suggest4.setOnClickListener(onClickName)
        binding.suggest5.setOnClickListener(onClickName)
        binding.suggest6.setOnClickListener(onClickName)
    }

    class BlockingBackCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // ignore it
        }
    }

    private fun getNameRemaining(remaining: Int): String {
        return String.format(getString(StringResources.doorbell_step_6_3), remaining)
    }

    // 用来clear所有页面，以便直接进入dashboard
    private fun finishSelf() {
        // If the view is destroyed within the 200 ms, the binding is null and the activity is not
        // finished.
        _binding?.root?.postDelayed({
            activity?.finish()
        }, 200)
    }

    companion object {
        const val TAG = "CameraPair5Fragment"

        fun create() = Y0210Camera5Fragment()
    }
}
