/*
 * Shows a sentry-mode switch for one device's facial recognition and a row that opens sound
 * management. initViews finds the device from the "device_id" argument and stores it in the
 * activity-scoped FacialRecViewModel, and loadDatas fetches facial data to set the switch. A click
 * reads the switch's already-flipped state. Turning it on while facial recognition is disabled
 * asks for confirmation, calls openFace and then toggle; otherwise toggle calls openSentryMode
 * directly. Each failed or cancelled change flips the switch back.
 */
package com.belvivik.android.store.devices.settings.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import app.ui.binding.FacialSentryModeBinding
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.FragmentNavigator
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast

class FacialSentryModeFragment : BaseFragment() {

    private var binding: FacialSentryModeBinding? = null
    /**
     * Scoped to the activity, so the device and allFacialData set here live on the view model
     * shared with other fragments of the same activity.
     */
    private val viewModel: FacialRecViewModel by activityViewModels()

    companion object {
        const val KEY_ID = "device_id"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FacialSentryModeBinding.inflate(inflater, container, false)
        // The binding was just assigned on the line above, so the non-null assertion cannot fail
        // here.
        return binding?.root!!
    }

    override fun onDestroyView() {
        // Callbacks use binding?. so any that arrive after the view is gone skip their UI updates.
        binding = null
        super.onDestroyView()
    }

    override fun initListeners() {
        binding?.sentryModeSwitch?.let { switch ->
            switch.setOnClickListener {
                // By the time the click listener runs, isChecked already holds the new state, so
                // checked means the user is turning sentry mode on.
                val sw = (it as SwitchCompat)
                if (sw.isChecked) {
                    open(sw)
                } else {
                    toggle(sw)
                }
            }
        }

        binding?.manageSoundLayout?.setOnClickListener {
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                FacialManageSoundFragment(true),
                R.id.content_frame
            )
        }
    }

    private fun showDialogMessage(
        message: String,
        onPositive: () -> Unit = {},
        onNegative: () -> Unit = {}
    ) {
      context?.let {   DialogUtils.createDialog(
            context = it,
            message = message,
            positiveText = getString(R.string.dialog_action_yes),
            negativeText = getString(R.string.dialog_action_cancel),
            onPositive = { onPositive() },
            onNegative = { onNegative() }
        )}
    }


    private fun open(switch: SwitchCompat) {
        // When allFacialData is null, for example because loading failed, the confirmation is
        // skipped and the code goes straight to toggle.
        val data = viewModel.allFacialData
        // Facial recognition is off: confirm, enable it, then toggle sentry mode
        if (data != null && !data.isEnabled()) {
            val message = getString(R.string.facial_recognition_sentry_dialog)
            showDialogMessage(message, onPositive = {
                showLoading()
                viewModel.openFace(switch.isChecked,
                    onSuccess = {  toggle(switch)},
                    onError = {
                        hideLoading();
                        showErrorToast(context, it);
                        switch.isChecked = !switch.isChecked
                    })
            }, onNegative = {
                // revert the switch
                switch.isChecked = !switch.isChecked
            })
        }else{
            toggle(switch)
        }
    }


     /**
      * Sends the switch's current state. On error it restores the old state: if the user switched
      * off and the call fails, the switch is checked again.
      */
     fun toggle(switch: SwitchCompat) {
        showLoading()
        viewModel.openSentryMode(
            switch.isChecked,
            onSuccess = { hideLoading()},
            onError = {
                hideLoading(); showErrorToast(context, it)
                switch.isChecked = !switch.isChecked
            })
    }

    override fun initViews() {
        setNavigationBarTitle(getString(R.string.facial_recognition_sentry_mode))
        // getDevice throws if the argument is missing or no device matches that serial.
        viewModel.device = getDevice()
    }

    override fun loadDatas() {
        showLoading()
        viewModel.getAllFacialData(
            successCallback = {
                hideLoading()
                binding?.sentryModeSwitch?.let {
                    // Only a sentry_mode of exactly 1 shows the switch as checked. Any other
                    // value, or null data, leaves it unchecked.
                    it.isChecked = (viewModel.allFacialData)?.sentry_mode == 1
                }
            },
            errorCallback = {
                hideLoading();showErrorToast(context, it); })
    }

    private fun getDevice(): Device {
        val device = arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }
        return device!!
    }
}
