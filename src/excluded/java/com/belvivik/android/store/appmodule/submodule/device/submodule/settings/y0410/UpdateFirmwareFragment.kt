/*
 * Drives a firmware update for one device, from an optional version check, through a P2P update
 * request, to a success or failure screen. The device is found by the id in the fragment
 * arguments. When "is_check" is true, the activity view model checks first for newer firmware.
 * Pressing helpButton sends one fixed request over the device's P2P connection and starts a
 * six-minute timer. The listener keeps only callbacks for that request id and maps the reply's "r"
 * code to a result screen, unless the timer fails the update first.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.widget.HintRecyclerView
import com.belvivik.p2p.P2PClient
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import request.P2PDefaults
import dialog.DialogHelper
import dialog.addTo
import databinding.FragmentUpdateFirmwareBinding
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import json.JsonEncoder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import repository.DeviceRepository

class UpdateFirmwareFragment : BaseFragment() {

    companion object {
        /**
         * Argument key holding the device id that getDevice passes to DeviceRepository.getDevice.
         */
        const val KEY_ID = "device_id"

        const val TAG = "UpdateFirmwareFragment"
    }

    private var binding: FragmentUpdateFirmwareBinding? = null

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Set true only by updateSuccess and alreadyUpdate. It decides whether actionButton goes back
     * or opens help, and whether the timeout still reports failure.
     */
    private var updateResult = false

    /**
     * Built lazily once per fragment, so every send and every id comparison in the listener use
     * the same request id. The payload carries the device serial number under "sn", which may be
     * null if the device or its connect params are absent.
     */
    private val updateRequest: P2PRequest by lazy {
        val id = P2PDefaults.nextRequestId()
        val channel = P2PClient.Defaults.defaultChannel()
        val param = JsonEncoder.encode(mapOf("sn" to getDevice()?.connectParams?.serialNumber))
        P2PRequest(
            id = id,
            channel = channel, // default channel
            data = param,
        )
    }

    /**
     * Callbacks can arrive off the main thread, so each one is filtered by request id and then
     * hops to Dispatchers.Main before touching views.
     */
    private val p2PConnectionListener = object : P2PConnectionListener {
        override fun onSendFailed(request: P2PRequest, error: P2PException) {
            if (updateRequest.id != request.id) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                updateFailed()
            }
        }

        override fun onReceive(response: P2PResponse) {
            if (updateRequest.id != response.requestId) {
                return
            }
            // The response bytes are decoded as UTF-8 JSON, and only the integer "r" field is
            // read.
            val r = JSONObject(response.data.toString(Charsets.UTF_8)).getInt("r")
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(r)
            }
        }

    }

    // 设备返回的 r 值：80 表示已经是最新版本
    private fun commandDispose(command: Int) {
        // The known codes are 0, 61, 80 and 79. Any other value, for example 5, falls to the else
        // branch and shows the failure screen.
        when (command) {
            0 -> {
                updateSuccess()
            }

            // Only the status text changes here. The progress layout stays up and the timeout
            // keeps running, waiting for a later reply.
            61 -> {
                startUpdate()
            }

            80 -> {
                alreadyUpdate()
            }

            79 ->{
                // Shows a non-cancelable dialog whose OK button leaves the screen, without
                // switching to the result layout.
                showMessageDialog(StringResolver.getString(StringRes.settings_tips5))
            }

            else -> {
                updateFailed()
            }
        }
    }

    /**
     * Opens a bottom sheet holding one help string. Its finish button closes the sheet and also
     * leaves the screen.
     */
    private fun goHelpStep() {
        val context = context ?: return
        val bottomDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutRes.bottom_sheet_common_hint)
        val customView = bottomDialog.view
        val hintRv = customView.findViewById<HintRecyclerView>(IdRes.hintRv)
        val finishBtn = customView.findViewById<MaterialButton>(IdRes.finishBtn)
        val data = resources.getString(StringRes.device_settings_update_fail_help_y0410)

        hintRv.setDate(mutableListOf(data))

        finishBtn.setOnClickListener {
            bottomDialog.dismiss()
            activity?.onBackPressed()
        }

        bottomDialog.show()
    }

    private fun getDevice(): Device? =
        arguments?.getString(KEY_ID)?.let { id -> DeviceRepository.getDevice(id) }

    /**
     * Returns true when the argument is absent. It returns null when there is no arguments bundle,
     * and then initView and loadData treat it like false.
     */
    private fun isCheck(): Boolean? = arguments?.getBoolean("is_check", true)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return FragmentUpdateFirmwareBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the disposables cancels a pending update timeout, so it cannot fire after the
        // view is gone.
        mDisposables.clear()
        // The listener is detached before binding is nulled, so late replies stop reaching this
        // fragment. Any view calls that still run become no-ops through the safe calls.
        getDevice()?.connectParams?.also {
            P2PConnectionManager.getConnection(it)?.removeListener(p2PConnectionListener)
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The placeholder is sized to the status bar height. The cast requires its parent to be a
        // ConstraintLayout.
        view.findViewById<View>(IdRes.status_bar_placeholder)?.also {
            it.layoutParams = (it.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                params.height = BarUtils.getStatusBarHeight()
            }
        }

        initView()

        initEvent()

        loadData()
    }


    private fun initView() {
        // In check mode, the loading overlay covers the screen until checkVersion's callback hides
        // it or shows a dialog.
        if (isCheck() == true) {
            binding?.loadingContainer?.visibility = View.VISIBLE
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.loadingContainer?.visibility = View.GONE
        }
    }

    private fun initEvent() {

        binding?.backButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        // After success this button leaves the screen. After failure, or before any result, it
        // opens the help sheet.
        binding?.actionButton?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                //帮助步骤
                goHelpStep()
            }

        }

        // Starts the update by swapping the check layout for the progress layout, sending the
        // request, then arming the timeout.
        binding?.helpButton?.setOnClickListener {
            binding?.checkLayout?.visibility = View.GONE
            binding?.progressLayout?.visibility = View.VISIBLE
            binding?.animationView?.v()
            updateFirmware()
            setUpdateTimeout()

        }

    }

    private fun loadData() {
        binding?.webView?.loadUrl("https://account.firmware-vendor.example/release_notes?model=y0410")

        if (isCheck() == true) {
            checkVersion()
        }
    }


    /**
     * Back is disabled while the view model loads firmware info and is re-enabled in both
     * callbacks. No newer firmware, or an error, ends in a dialog that leaves the screen. Newer
     * firmware just removes the loading overlay.
     */
    private fun checkVersion() {
        val device = getDevice() ?: return

        (activity as UpdateFirmwareActivity).setCanBack(false)

        viewModel.loadFirmware(
            device, { hasNew, newest ->
                (activity as UpdateFirmwareActivity).setCanBack(true)
                if (hasNew) {
                    binding?.loadingContainer?.visibility = View.GONE
                } else {
                    showMessageDialog(getString(StringRes.settings_tips4))
                }
            }, {
                (activity as UpdateFirmwareActivity).setCanBack(true)
                showMessageDialog(getString(StringRes.something_wrong))
            })
    }


    /**
     * The dialog is neither cancelable nor dismissible by outside touch, so its OK button, which
     * presses back, is the only way out.
     */
    private fun showMessageDialog(message: String) {
        val context = context ?: return
        DialogHelper.showDialog(
            context,
            null,
            message,
            null,
            StringResolver.getString(StringRes.dialog_action_ok),
            null,
            {
                activity?.onBackPressed()
            },
            cancelable = false,
            cancelOnTouchOutside = false,
        )
    }

    private fun updateFirmware() {
        val device = getDevice()
        val connection = P2PConnectionManager.getConnection(device!!.connectParams)

        // The listener is added before sending, so a reply or send failure for this request
        // reaches it.
        connection.addListener(p2PConnectionListener)
        connection.send(updateRequest)
    }

    /**
     * After six minutes on the main thread, the update fails unless a success or already-updated
     * reply set updateResult first.
     */
    private fun setUpdateTimeout() {
        val timeout =
            Observable.timer(6, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (!updateResult) {
                    updateFailed()
                }
            }

        timeout.addTo(mDisposables)
    }

    private fun startUpdate(){
        binding?.statusText?.setText(StringRes.dialog_applying_updates_message)
    }

    private fun updateSuccess() {
        binding?.progressLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.animationView?.l()
        binding?.resultIcon?.setImageResource(DrawableRes.svg_ic_setting_update_success)
        binding?.titleText?.setText(StringRes.device_settings_update_finished)
        binding?.messageText?.setText(StringRes.device_settings_update_message)
        binding?.actionButton?.setText(StringRes.dialog_action_ok)
        updateResult = true

        // Only a fresh successful update posts Unit on the DeviceBoundStore bus. The
        // already-updated path does not.
        DeviceBoundStore.eventBus().post(Unit)
    }

    private fun alreadyUpdate() {
        binding?.progressLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.animationView?.l()
        binding?.resultIcon?.setImageResource(DrawableRes.svg_ic_setting_update_success)
        binding?.titleText?.setText(StringRes.device_settings_update_finished)
        binding?.messageText?.setText(StringRes.settings_tips4)
        binding?.actionButton?.setText(StringRes.dialog_action_ok)
        updateResult = true
    }

    private fun updateFailed() {
        binding?.progressLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.animationView?.l()
        binding?.resultIcon?.setImageResource(DrawableRes.svg_ic_setting_update_failed)
        binding?.titleText?.setText(StringRes.dialog_setting_update_failed)
        binding?.messageText?.setText(StringRes.device_settings_update_success)
        binding?.actionButton?.setText(StringRes.dialog_setting_help)
        // Resetting to false means a failure after any earlier result makes actionButton open help
        // again.
        updateResult = false
    }

}
