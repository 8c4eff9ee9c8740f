/*
 * Shows the progress and outcome of a device reboot request sent over the P2P connection.
 * onViewCreated sizes the status bar placeholder, wires the buttons and calls loadData, which asks
 * the device's p2p object to run updateFirmware and starts a two-minute timer. Once that request
 * completes, checkP2P retries the connection check every 10 seconds until it succeeds, and then
 * updateSuccess fills the result view. A firmware error code or the expired timer ends in
 * updateFailed instead. All subscriptions go into mDisposables, which onDestroyView clears before
 * dropping the binding.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.showP2PErrorDialog
import com.belvivik.android.store.other.widget.HintRecyclerView
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.WKP2PConnection
import databinding.RebootBinding
import dialog.addTo
import dialog.navigateBack
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import repository.DeviceRepository
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes

class RebootFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var binding: RebootBinding? = null

    /**
     * Looked up in DeviceRepository from the id argument on every access, so it is null when the
     * argument is missing or no device matches.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }

    /**
     * Each failed check schedules another call of itself, so polling stops only when
     * checkConnection succeeds. The 10000 ms delay comes before every attempt, including the
     * first.
     */
    private fun checkP2P() {
        binding?.apply {
            // poll the connection every 10 seconds until the device answers again
            loadingView.postDelayed({
                // Requires the device still to resolve when the delayed block runs, otherwise !!
                // throws.
                val didDsk = device!!.didDsk
                WKP2PConnection.checkConnection(didDsk, device!!.initString)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ updateSuccess() }, { checkP2P() })
                    .addTo(mDisposables)
            }, 10000L)
        }
    }

    /**
     * The finish button closes the bottom sheet first and then leaves this screen through
     * onBackPressed.
     */
    private fun goHelpStep() {
        val dialog = MaterialDialog(context ?: return, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutRes.bottom_sheet_common_hint)
        dialog.view.apply {
            val hintRecycler = findViewById<HintRecyclerView>(IdRes.hintRv)
            val finishButton = findViewById<MaterialButton>(IdRes.finishBtn)
            hintRecycler.setDate(
                arrayOf(
                    this@RebootFragment.resources.getString(StringRes.device_settings_reboot_help_tip1),
                    this@RebootFragment.resources.getString(StringRes.device_settings_reboot_help_tip2)
                ).toList()
            )
            finishButton.setOnClickListener {
                dialog.dismiss()
                activity?.onBackPressed()
            }
        }
        dialog.show()
    }

    private fun initEvent() {
        binding?.apply {
            backButton.setOnClickListener { activity?.onBackPressed() }
            closeButton.setOnClickListener { activity?.onBackPressed() }
            helpButton.setOnClickListener { goHelpStep() }
        }
    }

    private fun loadData() {
        binding?.animationView?.v()
        updateFirmware()
        // check timeout
        setUpdateTimeout()
    }

    /**
     * updateSuccess and updateFailed both make resultView visible. So after two minutes the
     * failure state is shown only if no outcome has been shown yet, and the empty string leaves
     * the message blank.
     */
    private fun setUpdateTimeout() {
        Observable.timer(2, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (binding?.resultView?.visibility == View.GONE)
                    updateFailed("")
            }.addTo(mDisposables)
    }

    /**
     * Unlike updateSuccess, this keeps the help button visible so the tips from goHelpStep stay
     * reachable.
     */
    private fun updateFailed(s: String) {
        binding?.apply {
            loadingView.visibility = View.GONE
            resultView.visibility = View.VISIBLE
            animationView.l()
            statusIcon.setImageResource(DrawableRes.svg_ic_setting_update_failed)
            title.setText(StringRes.device_settings_reboot_failed)
            message.text = s
            helpButton.visibility = View.VISIBLE
        }

    }

    /**
     * If device or its p2p is null, nothing is subscribed, and only the timer from
     * setUpdateTimeout ends the wait.
     */
    private fun updateFirmware() {
        device?.p2p?.updateFirmware()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            checkP2P()
        }, {
            binding?.animationView?.l()
            // Error code 11 is shown inline as a firmware error. Any other error opens the shared
            // P2P error dialog, whose callback navigates back.
            if (it is P2PException && it.code == 11) {
                updateFailed(getString(StringRes.recording_mode_firmware_error))
            } else {
                context?.let { ctx ->
                    showP2PErrorDialog(ctx) { navigateBack(this) }
                }
            }
        })?.addTo(mDisposables)
    }

    private fun updateSuccess() {
        binding?.apply {
            loadingView.visibility = View.GONE
            resultView.visibility = View.VISIBLE
            animationView.l()
            statusIcon.setImageResource(DrawableRes.svg_ic_setting_update_success)
            title.setText(StringRes.device_settings_reboot_success)
            helpButton.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = RebootBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops the timer and any running request or connection check from
        // delivering results after binding becomes null.
        mDisposables.clear()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 增加沉浸式状态栏空位
        view
            .findViewById<View>(IdRes.status_bar_placeholder)
            ?.apply {
                // The cast assumes the placeholder's parent is a ConstraintLayout. Its height is
                // set to the status bar height so the content starts below the bar.
                val lParam = layoutParams as ConstraintLayout.LayoutParams
                val statusBarHeight = BarUtils.getStatusBarHeight()
                lParam.height = statusBarHeight
                layoutParams = lParam
            }
        initEvent()
        loadData()
    }
}
