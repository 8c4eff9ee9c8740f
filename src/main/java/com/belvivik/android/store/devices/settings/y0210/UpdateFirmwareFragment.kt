/*
 * Runs the firmware update screen for one y0210 device, in three steps: check, update and result.
 * Fragment arguments supply the device type, the P2P connection parameters and whether to check
 * the version first. When checking, the fragment compares the device's reported versions with the
 * latest ones from the server before it shows the update button. Tapping update sends one P2P
 * upgrade request and starts a six-minute timer. Responses whose id matches the request are
 * handled on the main thread by commandDispose, which fills the result step and sets updateResult;
 * that flag decides what the result button and the timer do.
 */
package com.belvivik.android.store.devices.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.UpdateFirmwareBinding
import app.util.JsonConverter
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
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
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class UpdateFirmwareFragment : BaseFragment() {

    companion object {
        const val TAG = "UpdateFirmwareFragment"
        const val KEY_ID = "device_id"
    }

    /**
     * Read from the "device_type" argument; the !! throws if the fragment has no arguments.
     */
    private val deviceType: DeviceType by lazy {
        arguments?.let { DeviceType.fromInt(it.getInt("device_type")) }!!
    }

    /**
     * The same params are passed to getOrCreateConnection both when the listener is added and when
     * it is removed in onDestroyView.
     */
    private val connectParams: P2PConnectParams by lazy {
        arguments?.getParcelable<P2PConnectParams>("connect_params")!!
    }

    /**
     * Defaults to true when the argument or the whole bundle is missing; true shows the loading
     * overlay and runs checkVersion.
     */
    private val isCheck: Boolean by lazy {
        arguments?.getBoolean("is_check", true) ?: true
    }

    /**
     * Built lazily and only once, so its id stays fixed; the listener compares each incoming id
     * with it, which makes it ignore traffic for other requests on the shared connection. The
     * payload is JSON holding the device id under "sn".
     */
    private val updateRequest: P2PRequest by lazy {
        P2PRequest(
            RequestIdGenerator.nextRequestId(),
            P2PMethod.Codes.firmwareUpgrade(),
            JsonConverter.toJsonBytes(
                mapOf(
                    "sn" to connectParams.deviceId
                )
            )
        )
    }
    /**
     * Set to true by updateSuccess and alreadyUpdate and to false by updateFailed; the result
     * button and the timeout both read it.
     */
    private var updateResult = false

    private var binding: UpdateFirmwareBinding? = null

    /**
     * Callbacks may arrive on any thread, so each one moves its view work to the main dispatcher.
     */
    private val p2PConnectionListener = object : P2PCallback {
        override fun onResponse(response: P2PResponse) {
            if (updateRequest.id != response.id) return
            val rsp = response.payload.toString(charset = Charsets.UTF_8)
            // getInt throws if the JSON has no "r" field, and the exception then escapes the
            // callback.
            val r = JSONObject(rsp).getInt("r")
            GlobalScope.launch(Dispatchers.Main) { commandDispose(r) }
        }

        override fun onRequestError(request: P2PRequest, error: P2PException) {
            if (updateRequest.id != request.id) return
            GlobalScope.launch(Dispatchers.Main) { updateFailed() }
        }
    }


    // r: result code reported by the device for the upgrade request
    internal fun commandDispose(r: Int) {
        // Maps the device's result code to a screen state; any code other than the four listed
        // counts as a failure.
        when (r) {
            0 -> updateSuccess()
            // Only changes the step 2 message; step 2 stays on screen and the timer keeps running.
            61 -> startUpdate()
            // Leaves the steps unchanged and shows a dialog whose OK button leaves the screen.
            79 -> showMessageDialog(getString(StringResources.settings_tips5))
            80 -> alreadyUpdate()
            else -> {
                updateFailed()
            }
        }
    }

    /**
     * Besides showing the result step, it emits Unit on reloadDeviceList so observers refresh the
     * device list; alreadyUpdate does not.
     */
    private fun updateSuccess() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(DrawableIds.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(StringResources.device_settings_update_finished)
        binding?.messageStep3Text?.setText(StringResources.device_settings_update_message)
        binding?.updateButtonStep2?.setText(StringResources.dialog_action_ok)
        updateResult = true
        StoreViewModelHolder.reloadDeviceList.value = Unit
    }

    /**
     * A false updateResult makes the result button open the help sheet instead of going back.
     */
    internal fun updateFailed() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(DrawableIds.svg_ic_setting_update_failed)
        binding?.titleStep3Text?.setText(StringResources.dialog_setting_update_failed)
        binding?.messageStep3Text?.setText(StringResources.device_settings_update_success)
        binding?.updateButtonStep2?.setText(StringResources.dialog_setting_help)
        updateResult = false
    }

    /**
     * Same result screen as a success with a different message, and no device list reload.
     */
    private fun alreadyUpdate() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(DrawableIds.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(StringResources.device_settings_update_finished)
        binding?.messageStep3Text?.setText(StringResources.settings_tips4)
        binding?.updateButtonStep2?.setText(StringResources.dialog_action_ok)
        updateResult = true
    }


    private fun startUpdate() {
        binding?.messageStep2Text?.setText(StringResources.dialog_applying_updates_message)
    }

    /**
     * The binding is kept in a field and cleared in onDestroyView, so later callbacks that use
     * binding?. change nothing once the view is gone.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mDisposables.clear()
        P2PConnectionManager.getOrCreateConnection(connectParams).removeListener(p2PConnectionListener)
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the placeholder sits in a ConstraintLayout; any other parent throws
        // ClassCastException.
        view.findViewById<View>(ViewIds.status_bar_placeholder)?.apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = BarUtils.getStatusBarHeight()
            this.layoutParams = layoutParams
        }

        // initView must run before loadData so the loading overlay is already visible when the
        // check starts.
        initView()
        initEvent()
        loadData()
    }

    private fun initView() {
        if (isCheck) {
            binding?.loadingLayout?.visibility = View.VISIBLE
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.loadingLayout?.visibility = View.GONE
        }
    }

    private fun loadData() {
        // The notes address comes from a system property, falls back to a built-in default, and
        // gets model=y0210 appended.
        binding?.webView?.loadUrl("${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=y0210")
        if (isCheck) checkVersion()
    }

    /**
     * Back navigation is blocked while the check runs and allowed again in both the success and
     * the error callback; the casts throw if the host is not UpdateFirmwareActivity.
     */
    private fun checkVersion() {
        (activity as UpdateFirmwareActivity).isCanBack = false
        // The device's info becomes a Firmware holding four version strings with a null first
        // field, and is then paired with the server's latest y0210 firmware.
        val firmwareVersion = P2PSession.create(deviceType, connectParams)
            .getDeviceInfo()
            .map {
                Firmware(
                    null,
                    "${it.baseVersion}",
                    "${it.wifiVersion}",
                    "${it.dspVersion}",
                    "${it.mcuVersion}"
                )
            }
            .flatMap { f -> DeviceApi.fetchLatestFirmware(deviceType.value).checkError().extractData().map { f to it.y0210 } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                (activity as UpdateFirmwareActivity).isCanBack = true
                val (currentVersion, latestVersion) = it
                // If the device is older, hiding the overlay reveals step 1 with the update
                // button; otherwise a dialog reports that no update is needed and its OK button
                // leaves the screen.
                if (currentVersion.isLessThan(latestVersion)) {
                    binding?.loadingLayout?.visibility = View.GONE
                } else {
                    showMessageDialog(getString(StringResources.settings_tips4))
                }
            }, {
                (activity as UpdateFirmwareActivity).isCanBack = true
                // Any failure in the chain, P2P or HTTP, ends up here.
                showMessageDialog(getString(StringResources.something_wrong))
            })
        firmwareVersion.addToComposite(mDisposables)
    }

    /**
     * Fires once after six minutes and marks the update failed unless a success came first; a
     * success response that arrives later still replaces the failure screen.
     */
    private fun setUpdateTimeout() {
        Observable.timer(6, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!updateResult) updateFailed()
            }
            .apply {
                addToComposite(mDisposables)
            }
    }

    private fun goHelpStep() {
        // Returns without showing anything when the fragment is detached.
        val context = context ?: return
        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutResources.bottom_sheet_common_hint)
            .apply {
                val customView: View = this.view
                val hintRv: HintRecyclerView = customView.findViewById(ViewIds.hintRv)
                val finishBtn: MaterialButton = customView.findViewById(ViewIds.finishBtn)
                val helpText = resources.getString(StringResources.device_settings_update_fail_help_y0410)
                hintRv.setDate(listOf(helpText))
                finishBtn.setOnClickListener {
                    dismiss()
                    // Closes the sheet and leaves the update screen.
                    activity?.onBackPressed()
                }
            }.show()
    }

    /**
     * The dialog cannot be dismissed without pressing OK, which leaves the screen; nothing is
     * shown while detached.
     */
    private fun showMessageDialog(message: String) {
        context?.let {
            DialogUtils.createDialog(
                context = it,
                message = message,
                positiveText = getString(StringResources.dialog_action_ok),
                positiveAction = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false
            )
        }
    }

    private fun updateFirmware() {
        val p2PConnection = P2PConnectionManager.getOrCreateConnection(connectParams)
        // The listener is attached before the request is sent, so a fast reply is not missed.
        p2PConnection.addListener(p2PConnectionListener)
        p2PConnection.sendRequest(updateRequest)
    }

    private fun initEvent() {
        binding?.closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // After success or "already updated" this button goes back; after a failure it opens the
        // help sheet.
        binding?.updateButtonStep2?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        // Moves from step 1 to step 2, then sends the request and starts the timeout together.
        binding?.updateButton?.setOnClickListener {
            binding?.step1Layout?.visibility = View.GONE
            binding?.step2Layout?.visibility = View.VISIBLE
            binding?.chimeAnimation?.playAnimation()
            updateFirmware()
            setUpdateTimeout()
        }

    }

}
