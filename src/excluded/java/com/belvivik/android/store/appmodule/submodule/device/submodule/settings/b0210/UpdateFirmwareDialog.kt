/*
 * Runs a non-cancellable firmware-update dialog for one device. On creation it loads release notes
 * into a web view and records the device's base version as a baseline. Tapping start switches to
 * the applying view, connects over P2P and registers a listener whose JSON status replies are
 * routed through dispatchResult on the main thread. One status starts a five-second poll that
 * re-reads device info until the base version rises above the baseline and then shows success.
 * Other statuses log, show a message and dismiss, or show failure, and dismiss releases the
 * subscriptions, listener, timer and screen-on flag.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.p2p
import com.belvivik.p2p.P2PConnection
import utils.DialogHelper
import utils.Logger
import utils.addTo
import p2pclient.P2PConnectionFactory
import p2pclient.P2PListener
import p2pclient.P2PResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import databinding.UpdateFirmwareBinding
import org.json.JSONObject
import devicestate.DeviceInfoHolder
import versioning.Version

class UpdateFirmwareDialog(
    fragment: Fragment,
    device: Device
) : Dialog(fragment.requireContext(), R.style.TransparencyDialog) {
    private val logTag = "B0210UpdateFirmwareDialog"
    /**
     * Collects the device-info and connect subscriptions so that dismiss can clear them together.
     */
    private val disposables = CompositeDisposable()
    private var device: Device? = device
    private var fragment = fragment
    /**
     * Set through setOnUpdateListener; it must be assigned before the confirm button is tapped, or
     * reading this lateinit property throws.
     */
    private lateinit var updateListener: ((Boolean, String) -> Unit)
    private var binding: UpdateFirmwareBinding? = null
    private lateinit var releaseNotesUrl: String
    /**
     * Only showUpdateSucceeded sets this to true and showUpdateFailed sets it to false; the
     * confirm button reports the value.
     */
    private var updateSucceeded: Boolean = false
    /**
     * Baseline read once at creation; if that read fails or has no base version it stays null, and
     * every poll result then shows failure.
     */
    private var deviceVersion: Version? = null
    /**
     * Stays empty until a poll finds a newer version, so a failed update reports it unchanged.
     */
    private var currentVersion: String = ""
    private var pollTimer: Timer? = null
    private var p2pConnection: P2PConnection? = null
    /**
     * Parses the reply bytes as JSON and reads one int, then moves to the main thread because
     * dispatchResult changes views.
     */
    private val p2pListener = object : P2PListener {
        override fun onReceive(response: P2PResponse) {
            val apiStatus = JSONObject(String(response.data)).getInt("")
            GlobalScope.launch(Dispatchers.Main) {
                dispatchResult(apiStatus)
            }
        }
    }

    fun setOnUpdateListener(listener: (Boolean, String) -> Unit) {
        this.updateListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = UpdateFirmwareBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // buttons or dispatchResult.
        setCancelable(false)
        bindClickListeners()
        loadReleaseNotes()
        // Keeps the screen awake while an update may be running; dismiss clears the flag.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun bindClickListeners() {
        binding?.closeButton?.setOnClickListener { dismiss() }
        binding?.confirmButton?.setOnClickListener {
            // Dismisses before calling the listener, so the listener runs after timers and
            // subscriptions are released.
            dismiss()
            updateListener(updateSucceeded, currentVersion)
        }
        // Hides the close button so the user cannot leave the applying state, then starts the
        // animation and connects.
        binding?.startButton?.setOnClickListener {
            binding?.run {
                progressGroup.visibility = View.GONE
                applyingGroup.visibility = View.VISIBLE
                closeButton.visibility = View.GONE
                animationView.playAnimation()
            }
            connectDevice()
        }
    }

    private fun loadReleaseNotes() {
        releaseNotesUrl = "https://www.vendor.example/release_notes?model=" + ""
        binding?.webView?.loadUrl(releaseNotesUrl)
        loadDeviceVersion()
    }

    private fun loadDeviceVersion() {
        device?.p2p?.getDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                val baseVersion = it.baseVersion
                if (null != baseVersion) {
                    deviceVersion = Version.parse(baseVersion)
                }
                Logger.log(logTag, "拿到设备信息:${deviceVersion}")
            }, {
                Logger.log(logTag, "$it")
            })?.addTo(disposables)
    }

    private fun requestDeviceInfo() {
        device?.p2p?.getDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                Logger.log(logTag, "拿到新的设备信息:${it}")
                val baseVersion = it.baseVersion
                // Both versions are needed; if either is missing the update is treated as failed.
                // For example, a baseline of 1.2.0 and a reported 1.3.0 gives success, while a
                // reported 1.2.0 only logs and polling continues.
                if (null != baseVersion && null != deviceVersion) {
                    if (Version.parse(baseVersion) > deviceVersion!!) {
                        Logger.log(logTag, "固件更新成功")
                        currentVersion = it.baseVersion!!
                        // Polling stops before the success view is shown, so later ticks cannot
                        // overwrite the result.
                        stopPolling()
                        showUpdateSucceeded()
                    } else {
                        Logger.log(logTag, "固件版本尚未更新")
                    }
                } else {
                    showUpdateFailed()
                }
            }, {
                Logger.log(logTag, "$it")
            })?.addTo(disposables)
    }

    private fun startPolling() {
        // Runs on a non-daemon timer thread with no initial delay and then every 5000 ms; each
        // tick starts a new device-info request whose result is observed on the main thread.
        pollTimer = fixedRateTimer("", false, 0L, 5000L) {
            requestDeviceInfo()
        }
    }

    private fun stopPolling() {
        pollTimer?.cancel()
    }

    private fun showApplyingUpdates() {
        binding?.applyingMessage?.setText(R.string.dialog_applying_updates_message)
    }

    private fun showUpdateSucceeded() {
        binding?.run {
            applyingGroup.visibility = View.GONE
            resultGroup.visibility = View.VISIBLE
            animationView.cancelAnimation()
            statusIcon.setImageResource(R.drawable.svg_ic_setting_update_success)
            titleView.setText(R.string.doorbell_setting_update_finished)
            messageView.setText(R.string.doorbell_setting_update_message)
            confirmButton.setText(R.string.dialog_action_ok)
        }
        updateSucceeded = true
    }

    private fun showMessage(message: String) {
        context?.let {
            DialogHelper.show(
                it,
                message = message,
                positiveText = ""
            )
        }
    }

    /**
     * Always stops polling and clears the success flag; already only chooses which message is
     * shown.
     */
    private fun showUpdateFailed(already: Boolean = false) {
        stopPolling()
        binding?.run {
            applyingGroup.visibility = View.GONE
            resultGroup.visibility = View.VISIBLE
            animationView.cancelAnimation()
            statusIcon.setImageResource(R.drawable.svg_ic_setting_update_failed)
            titleView.setText(R.string.dialog_setting_update_failed)

            if (already) {
                messageView.setText(R.string.doorbell_step_5_2_already)

            } else {
                messageView.setText(R.string.doorbell_setting_update_success)
            }
            confirmButton.setText(R.string.dialog_setting_help)
        }
        updateSucceeded = false
    }

    override fun dismiss() {
        super.dismiss()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        disposables.clear()
        // Removing the listener stops later device replies from reaching dispatchResult after the
        // dialog is gone.
        p2pConnection?.removeListener(p2pListener)
        stopPolling()
    }

    private fun connectDevice() {
        // Only a connect error is handled; it switches to the failure view, and success does
        // nothing.
        device?.p2p?.connect()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
            }, {
                showUpdateFailed()
            })?.addTo(disposables)

        // The connection is built from the device's sn, did and initString, and it is the
        // connection dismiss detaches the listener from.
        p2pConnection = P2PConnectionFactory.create(device!!.sn, device!!.did, device!!.initString)
        p2pConnection?.addListener(p2pListener)
        // Bound to the fragment's view lifecycle; any value emitted while the dialog is showing
        // ends the flow in the failure view with the already message.
        DeviceInfoHolder.deviceInfo.observe(fragment.viewLifecycleOwner
        ) { info: DeviceBoundInfo ->
            if (isShowing) {
                showUpdateFailed(true)
            }
        }
    }

    // Reacts to the status code the device reports for the update request.
    private fun dispatchResult(result: Int) {
        // Status 50 shows the applying message and starts polling, 61 only logs, 79 and 80 show a
        // message and dismiss, 0 does nothing, and any other value shows failure.
        when (result) {
            50 -> {
                Logger.log(logTag, "")
                showApplyingUpdates()
                startPolling()
            }

            61 -> {
                Logger.log(logTag, "开始下载固件")
            }

            79 -> {
                showMessage("An update is already in progress. Please wait for a few minutes and try again.")
                dismiss()
            }

            80 -> {
                showMessage("Your device already has the latest firmware.")
                dismiss()
            }

            0 -> {

            }

            else -> {
                showUpdateFailed()
            }
        }
    }

}
