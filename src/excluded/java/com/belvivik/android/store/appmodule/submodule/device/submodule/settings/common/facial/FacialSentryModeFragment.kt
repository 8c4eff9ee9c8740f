/*
 * Shows one switch that turns sentry mode on or off for the device whose id is passed in the
 * fragment arguments, plus a button that opens the sound management screen. The activity-scoped
 * FacialViewModel holds the state: initViews gives it the device, and loadDatas fetches the facial
 * data and sets the switch from it. Each switch click goes through open or toggle, and both show a
 * loading indicator while their request runs. If a toggle or update request fails, the error is
 * shown in a hud and the switch is flipped back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showHud
import databinding.FacialSentryModeBinding
import dialog.DialogHelper
import dialog.FragmentNavigator
import res.IdRes
import res.StringRes
import repository.DeviceRepository

class FacialSentryModeFragment : BaseFragment() {

    private val viewModel: FacialViewModel by activityViewModels()

    private var binding: FacialSentryModeBinding? = null

    override fun initListeners() {
        binding?.sentrySwitch?.setOnClickListener {
            val switch = it as SwitchCompat
            // SwitchCompat flips isChecked before the click listener runs, so true here means the
            // user is turning sentry mode on.
            if (switch.isChecked) {
                open(switch)
            } else {
                toggle(switch)
            }
        }

        binding?.manageSoundButton?.setOnClickListener {
            FragmentNavigator.replaceFragment(
                parentFragmentManager,
                FacialManageSoundFragment(true),
                IdRes.content_frame
            )
        }
    }

    private fun open(switch: SwitchCompat) {
        val data = viewModel.getFacialData()
        // The dialog only appears when facial data exists and isEnabled is false; in every other
        // case the request is sent without asking.
        if (data == null || data.isEnabled) {
            toggle(switch)
            return
        }

        val message = getString(StringRes.facial_recognition_sentry_dialog)
        showDialogMessage(message, {
            showLoading()
            // A successful update is followed by a second request through toggle, which shows the
            // loading indicator again.
            viewModel.updateSentryMode(switch.isChecked, {
                toggle(switch)
            }, {
                hideLoading()
                showHud(context, it)
                switch.isChecked = !switch.isChecked
            })
        }, {
            // Cancelling sends no request, so the flip caused by the click is undone here.
            switch.isChecked = !switch.isChecked
        })
    }

    private fun showDialogMessage(s: String, positive: () -> Unit = {}, negative: () -> Unit = {}) {
        context?.let {
            DialogHelper.showMessage(
                it,
                message = s,
                positiveText = getString(StringRes.dialog_action_yes),
                negativeText = getString(StringRes.dialog_action_cancel),
                onPositive = { positive() },
                onNegative = { negative() })
        }
    }

    private fun toggle(switch: SwitchCompat) {
        showLoading()
        viewModel.toggleSentryMode(switch.isChecked, {
            hideLoading()
        }, {
            hideLoading()
            showHud(context, it)
            switch.isChecked = !switch.isChecked
        })
    }

    override fun initViews() {
        TitleUtils.setTitle(this, getString(StringRes.facial_recognition_sentry_mode))
        viewModel.setDevice(getDevice())
    }

    override fun loadDatas() {
        showLoading()
        viewModel.loadFacialData({
            hideLoading()
            val facialData = viewModel.getFacialData()
            // Only sentry_mode == 1 turns the switch on; null data, 0 or any other value leaves it
            // off.
            binding?.sentrySwitch?.isChecked = facialData?.sentry_mode == 1
        }, {
            hideLoading()
            showHud(context, it)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FacialSentryModeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // The click listeners use safe calls, so they do nothing once the view is gone.
        binding = null
        super.onDestroyView()
    }

    /**
     * Throws a NullPointerException if KEY_ID is missing or the repository returns no device for
     * it.
     */
    private fun getDevice(): Device = arguments
        ?.getString(KEY_ID)
        ?.let { DeviceRepository.getDevice(it) }!!

    companion object {
        const val KEY_ID = "device_id"
    }
}
