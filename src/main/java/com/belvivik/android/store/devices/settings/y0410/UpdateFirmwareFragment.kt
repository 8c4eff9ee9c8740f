/*
 * Runs a firmware-update screen for one device. When isCheck is set, it first compares the
 * device's installed firmware with the latest server version. The user's tap then sends one P2P
 * update request. The check chains a P2P device-info query into an HTTP latest-firmware fetch,
 * then either hides the loading overlay or shows a blocking dialog. Replies reach the connection
 * listener, are matched to the update request by id, and go through commandDispose on the main
 * thread to result screens. A six-minute timer shows the failure screen if the progress layout is
 * still visible.
 */
package com.belvivik.android.store.devices.settings.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.network.p2p.RequestIdGenerator
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.widget.HintRecyclerView
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod.P2PMethodCodes
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import app.ui.binding.UpdateFirmwareBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import app.util.JsonConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class UpdateFirmwareFragment : BaseFragment() {
    companion object {
        const val TAG = "UpdateFirmwareFragment"
        const val KEY_ID = "device_id"
    }

    /**
     * Set to null in onDestroyView, and every later access uses ?., so callbacks that arrive after
     * the view is gone change nothing.
     */
    private var binding: UpdateFirmwareBinding? = null
    /**
     * True after the success or already-updated screen and false after failure; the step-two
     * button reads it to choose between closing and opening help.
     */
    private var updateResult = false

    /**
     * Read lazily from the int "device_type" argument; the !! fails if the arguments are absent or
     * fromInt gives null.
     */
    internal val deviceType: DeviceType by lazy { arguments?.getInt("device_type")?.let { DeviceType.fromInt(it) }!! }

    private val connectParams: P2PConnectParams by lazy { arguments?.getParcelable<P2PConnectParams>("connect_params")!! }

    /**
     * Defaults to true both when the fragment has no arguments and when the key is missing.
     */
    private val isCheck: Boolean by lazy { arguments?.getBoolean("is_check", true) ?: true }

    /**
     * Built once on first use, so its generated id stays fixed; both listener callbacks compare
     * incoming ids against this one value. The payload is a JSON map holding the device id under
     * "sn".
     */
    private val updateRequest: P2PRequest by lazy {
        val payload = mapOf(
            "sn" to connectParams.deviceId,
        )
        val payloadBytes = JsonConverter.toJsonBytes(payload)
        P2PRequest(
            RequestIdGenerator.nextRequestId(),
            P2PMethodCodes.Factory.firmwareUpdate(),
            payloadBytes
        )
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mDisposables.clear()
        // Looks up the connection for the same params and detaches the listener added in
        // updateFirmware, so later replies no longer reach this fragment.
        P2PConnectionManager.getOrCreateConnection(connectParams).removeConnectionListener(p2PConnectionListener)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.status_bar_placeholder)?.run {
            updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = BarUtils.getStatusBarHeight()
            }
        }
        // loadData comes after initView because checkVersion hides the loading overlay that
        // initView has just shown.
        initView()
        initEvent()
        loadData()
    }

    private fun initView() {
        // During a check, the overlay covers the screen until checkVersion finishes successfully
        // with an older device version.
        if (isCheck) {
            binding?.loadingLayout?.visibility = View.VISIBLE
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.loadingLayout?.visibility = View.GONE
        }
    }

    private val p2PConnectionListener = object : P2PCallback {
        override fun onRequestError(
            request: P2PRequest,
            error: P2PException
        ) {
            // The listener hears every request on the shared connection; only the update request
            // is handled here.
            if (updateRequest.id != request.id) return
            // Callbacks may arrive off the main thread, so the UI work is posted to
            // Dispatchers.Main.
            GlobalScope.launch(Dispatchers.Main) {
                updateFailed()
            }
        }

        override fun onResponse(response: P2PResponse) {
            if (updateRequest.id != response.id) return
            // The payload is decoded as UTF-8 JSON, and its integer field "r" becomes the result
            // code.
            val json = JSONObject(
                String(response.payload, Charsets.UTF_8)
            )
            val result = json.getInt("r")
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(result)
            }
        }
    }

    /**
     * Code 61 keeps the progress step and only changes its message, so the timeout stays armed.
     * Code 80 shows the already-updated screen, 0 shows success, and 79 shows a dialog whose OK
     * leaves the activity. Any other value shows the failure screen.
     */
    internal fun commandDispose(result: Int) {
        when (result) {
            61 -> {
                startUpdate()
            }
            80 -> {
                alreadyUpdate()
            }
            0 -> {
                updateSuccess()
            }
            79 -> {
                showMessageDialog(getString(R.string.settings_tips5))
            }
            else -> {
                updateFailed()
            }
        }
    }

    private fun updateSuccess() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(R.string.device_settings_update_finished)
        binding?.messageStep3Text?.setText(R.string.device_settings_update_message)
        binding?.updateButtonStep2?.setText(R.string.dialog_action_ok)
        updateResult = true
        // Posts Unit so observers of reloadDeviceList refresh; only the success path does this.
        StoreViewModelHolder.reloadDeviceList.value = Unit
    }

    internal fun updateFailed() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.titleStep3Text?.setText(R.string.dialog_setting_update_failed)
        binding?.messageStep3Text?.setText(R.string.device_settings_update_success)
        binding?.updateButtonStep2?.setText(R.string.dialog_setting_help)
        updateResult = false
    }

    /**
     * Same screen as updateSuccess, but with a different message and no device-list reload.
     */
    private fun alreadyUpdate() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(R.string.device_settings_update_finished)
        binding?.messageStep3Text?.setText(R.string.settings_tips4)
        binding?.updateButtonStep2?.setText(R.string.dialog_action_ok)
        updateResult = true
    }

    private fun showMessageDialog(message: String) {
        // With no context attached, no dialog is shown. The dialog cannot be cancelled, so OK,
        // which presses back, is the only way out.
        context?.run {
            DialogUtils.createDialog(
                this,
                message = message,
                positiveText = getString(R.string.dialog_action_ok),
                positiveAction = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                canceledOnTouchOutside = false
            )
        }
    }

    private fun startUpdate() {
        binding?.messageStep2Text?.setText(R.string.dialog_applying_updates_message)
    }

    private fun updateFirmware() {
        P2PConnectionManager.getOrCreateConnection(connectParams).run {
            // The listener is attached before the request is sent, so a fast reply is not missed.
            addListener(p2PConnectionListener)
            sendRequest(updateRequest)
        }
    }

    private fun initEvent() {
        binding?.closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Once a result screen is shown, a true updateResult closes the screen and a false one
        // opens the help sheet.
        binding?.updateButtonStep2?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        // Swaps step one for the progress step, starts the animation, sends the request, then arms
        // the timeout that watches this progress layout.
        binding?.updateButton?.setOnClickListener {
            binding?.step1Layout?.visibility = View.GONE
            binding?.step2Layout?.visibility = View.VISIBLE
            binding?.chimeAnimation?.playAnimation()
            updateFirmware()
            setUpdateTimeout()
        }
    }

    private fun setUpdateTimeout() {
        // The timer lives in mDisposables, which onDestroyView clears. Example: if reply 0 arrives
        // after 2 minutes, step2Layout is GONE and the tick does nothing. If only 61 arrived,
        // step2Layout is still visible and the failure screen appears at 6 minutes.
        Observable.timer(6, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only time out while the update is still in progress
                if (binding?.step2Layout?.visibility == View.VISIBLE) {
                    updateFailed()
                }
            }.addToComposite(mDisposables)
    }

    private fun goHelpStep() {
        val ctx = context ?: return
        // A bottom sheet that wraps its content and shows a single hint string; its finish button
        // dismisses the sheet and then presses back.
        val dialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(R.layout.bottom_sheet_common_hint)
        val content = dialog.view
        val hintRv = content.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = content.findViewById<MaterialButton>(R.id.finishBtn)
        val hintText =
            arrayOf(resources.getString(R.string.device_settings_update_fail_help_y0410))
        hintRv.setDate(hintText.toList())
        finishBtn.setOnClickListener {
            dialog.dismiss()
            activity?.onBackPressed()
        }
        dialog.show()
    }

    private fun loadData() {
        // The base address comes from a system property with a fallback. The model query is
        // "y0420" for Y0420 and "y0410" for every other type.
        binding?.webView?.loadUrl("${System.getProperty("store.release.notes.url", "https://account.vendor.example/release_notes")}?model=${if(deviceType == DeviceType.Y0420) "y0420" else "y0410"}")
        if (isCheck) {
            checkVersion()
        }
    }

    private fun checkVersion() {
        (activity as UpdateFirmwareActivity).isCanBack = false
        val deviceInfoRequest = P2PSession.create(deviceType, connectParams)
            .deviceInfo
            .map {
                // Keeps the four version fields as strings and passes null as the first Firmware
                // argument.
                Firmware(
                    null,
                    it.baseVersion.toString(),
                    it.wifiVersion.toString(),
                    it.dspVersion.toString(),
                    it.mcuVersion.toString()
                )
            }

        // The latest-firmware fetch starts only after device info succeeds, and its result is
        // narrowed to the entry for this model.
        deviceInfoRequest.flatMap { deviceInfo ->
            DeviceApi.fetchLatestFirmware(deviceType.value)
                .checkError()
                .extractData()
                .map { lastVersion ->
                    Pair(deviceInfo, if (deviceType == DeviceType.Y0420) lastVersion.y0420 else lastVersion.y0410)
                }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ versions ->
                (activity as UpdateFirmwareActivity).isCanBack = true
                // If the device is older than the latest release, the overlay is hidden so the
                // user can update; otherwise a dialog says it is up to date and OK leaves the
                // screen.
                if (versions.first.isLessThan(versions.second)) {
                    binding?.loadingLayout?.visibility = View.GONE
                } else {
                    showMessageDialog(getString(R.string.settings_tips4))
                }
            }, {
                (activity as UpdateFirmwareActivity).isCanBack = true
                // An error from either the P2P query or the HTTP fetch ends here.
                showMessageDialog(getString(R.string.something_wrong))
            })
            .addToComposite(mDisposables)
    }

}
