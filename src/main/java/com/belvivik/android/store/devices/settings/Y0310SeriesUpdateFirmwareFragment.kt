/*
 * Runs a device firmware update over a peer-to-peer connection, moving the screen through three
 * step layouts: an optional version check, an in-progress view and a result view. When is_check is
 * set, loadData reads the device's base version and compares it with the latest firmware from
 * DeviceApi, storing targetFirmwareVersion when an update exists. Pressing the update button sends
 * one fixed updateFirmware request, arms a six-minute timeout and shows progress. Replies carrying
 * that request's id reach commandDispose on the main thread, which switches between progress,
 * downloading, success, already-latest and failure views; status 7 also starts a five-second poll
 * that reports success once the device's version reaches the target. updateResult, set by every
 * result path, decides whether the result button leaves the screen or opens help.
 */
package com.belvivik.android.store.devices.settings

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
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
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import app.ui.binding.UpdateFirmwareBinding
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class Y0310SeriesUpdateFirmwareFragment : BaseFragment() {

    companion object {
        const val TAG = "UpdateFirmwareFragment"
        const val KEY_ID = "device_id"
    }

    /**
     * Resolved on first use from the "device_type" argument; the !! throws if the argument is
     * absent or DeviceType.fromInt gives null, and loadData reads it during onViewCreated.
     */
    private val deviceType by lazy {
        arguments?.getInt("device_type")?.let { DeviceType.fromInt(it) }!!
    }
    /**
     * The same params key P2PSession.obtain and P2PConnectionManager.getOrCreateConnection, so the
     * listener added in updateFirmware and removed in onDestroyView goes to the connection chosen
     * by these params; a missing argument throws on first access.
     */
    private val connectParams by lazy {
        arguments?.getParcelable<P2PConnectParams>("connect_params")!!
    }
    /**
     * Falls back to true both when the key is absent and when arguments is null, so only an
     * explicit false skips the loading overlay and the version check.
     */
    private val isCheck by lazy { arguments?.getBoolean("is_check", true) ?: true }

    private lateinit var url: String
    /**
     * Set only when checkVersion finds newer firmware; while it is null the poll in
     * getFirmwareVersion never reports success, so with is_check false only device replies or the
     * timeout end the update.
     */
    private var targetFirmwareVersion: SemVer? = null
    /**
     * Kept apart from mDisposables so startTime can replace the poll and a success can stop it
     * without cancelling the timeout or pending requests.
     */
    private var timeDisposable: Disposable? = null

    private var binding: UpdateFirmwareBinding? = null
    private var updateResult = false   // true 成功 false 失败

    /**
     * Built once per fragment, so its id stays fixed; both listener callbacks compare against it
     * and ignore traffic for other requests on the same connection.
     */
    private val updateRequest = P2PRequest(
        id = RequestIdGenerator.nextRequestId(),
        method = P2PMethod.P2PMethodCodes.updateFirmware(),
        payload = ByteArray(0)
    )

    /**
     * Callbacks may arrive on any thread; each matching one hops to Dispatchers.Main before
     * touching views, and the binding?. calls make view updates no-ops once onDestroyView has
     * cleared binding.
     */
    private val p2PConnectionListener = object : P2PCallback {
        override fun onResponse(response: P2PResponse) {
            LogUtils.v(TAG, "onReceive：$response")
            if (updateRequest.id != response.id) return
            CoroutineScope(Dispatchers.Main).launch {
                commandDispose(response)
            }
        }

        override fun onRequestError(request: P2PRequest, error: P2PException) {
            LogUtils.v(TAG, "onSendFailed：$request $error")
            if (updateRequest.id != request.id) return
            CoroutineScope(Dispatchers.Main).launch {
                updateFailed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending requests, the timeout and the poll, then detaches the listener, so no
        // further replies or ticks reach this fragment after its view is gone.
        mDisposables.clear()
        timeDisposable?.dispose()
        val connection = P2PConnectionManager.getOrCreateConnection(connectParams)
        connection.removeListener(p2PConnectionListener)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the optional placeholder to the status bar height so content starts below it;
        // layouts without that view skip this.
        view.findViewById<View>(ViewIds.status_bar_placeholder)?.apply {
            val params = (layoutParams as ConstraintLayout.LayoutParams)
            params.height = BarUtils.getStatusBarHeight()
            layoutParams = params
        }
        // initView must run before loadData so the loading overlay is visible before checkVersion
        // can hide it.
        initView()
        initEvent()
        loadData()
    }

    /**
     * Reached only from the poll in getFirmwareVersion; sets updateResult so the result button,
     * relabelled OK, closes the screen.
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
        // Unlike alreadyUpdate, only a completed update emits on reloadDeviceList.
        StoreViewModelHolder.reloadDeviceList.value = Unit
    }

    /**
     * Same result view as updateSuccess but with the settings_tips4 message, for status 12.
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

    /**
     * Called from the listener's send error, status 1 and the timeout; clearing updateResult makes
     * the result button open goHelpStep instead of leaving.
     */
    fun updateFailed() {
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
     * Colours from the first occurrence of the number to the end; for progress 42 the text ends in
     * " 42%", and the span covers "42%". Without a context nothing changes.
     */
    private fun updateProgress(progress: Int) {
        val context = context ?: return
        val message = getString(StringResources.device_settings_applying_updates) + " $progress%"
        val span = SpannableString(message).apply {
            val index = message.indexOf(progress.toString())
            setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(context.resources, ColorResIds.colorPrimary, null)
                ),
                index, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding?.messageStep2Text?.text = span
    }

    /**
     * Runs on status 7; a repeated 7 restarts the poll rather than adding a second one, because
     * startTime disposes the previous timer.
     */
    private fun startUpdate() {
        binding?.messageStep2Text?.setText(StringResources.dialog_applying_updates_message)
        startTime()
    }

    private fun downloadingFirmware() {
        binding?.messageStep2Text?.setText(StringResources.dialog_downloading_firmware_message)
    }

    /**
     * Shows a bottom sheet with a single help hint; its finish button both dismisses the sheet and
     * leaves the screen.
     */
    private fun goHelpStep() {
        val context: Context = getContext() ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutResources.bottom_sheet_common_hint)
        val hintView = dialog.view
        val hintRv = hintView.findViewById<HintRecyclerView>(ViewIds.hintRv)
        val finishBtn = hintView.findViewById<MaterialButton>(ViewIds.finishBtn)
        hintRv.setDate(listOf(resources.getString(StringResources.device_settings_update_fail_help_y0510)))
        finishBtn.setOnClickListener {
            dialog.dismiss()
            activity?.onBackPressed()
        }
        dialog.show()
    }

    private fun initEvent() {
        binding?.closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Same button serves both outcomes: after success or already-latest it goes back, after
        // failure it shows help.
        binding?.updateButtonStep2?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        // Step 1 is hidden at once, so the request and timeout are started once per press of a
        // button that then disappears.
        binding?.updateButton?.setOnClickListener {
            binding?.step1Layout?.visibility = View.GONE
            binding?.step2Layout?.visibility = View.VISIBLE
            binding?.chimeAnimation?.playAnimation()
            updateFirmware()
            setUpdateTimeout()
        }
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
        // A system property may override the base address; each listed type appends its model to
        // the query, and any other type gets an empty model value.
        url = when (deviceType) {
            DeviceType.Y0110 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=y0110"
            DeviceType.Y0310 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=y0310"
            DeviceType.BA530 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=ba530"
            DeviceType.BA531 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=ba531"
            DeviceType.BA540 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=ba540"
            DeviceType.Y0510 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=y0510"
            DeviceType.Y0910 -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=y0910"
            else -> "${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model="
        }
        binding?.webView?.loadUrl(url)
        // The release notes load regardless; the firmware check only runs when isCheck is true.
        if (isCheck) checkVersion()
    }

    // 每隔5s 去取一次version
    private fun startTime() {
        // Drops any earlier poll so only one interval timer runs at a time.
        timeDisposable?.dispose()
        val disposable = Observable
            .interval(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each tick issues a new device-info request; their subscriptions accumulate in
                // mDisposables until onDestroyView clears it.
                getFirmwareVersion()
            }
        timeDisposable = disposable
    }

    private fun getFirmwareVersion() {
        val disposable = P2PSession.obtain(deviceType, connectParams)
            .getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LogUtils.v(TAG, "拿到新的设备信息:$it")
                // Both versions must be known; with target 1.2.0, a reported 1.2.0 or higher
                // counts as success, while 1.1.9 keeps polling.
                if (it.baseVersion != null && targetFirmwareVersion != null) {
                    if (it.baseVersion!! >= targetFirmwareVersion!!) {
                        LogUtils.v(TAG, "固件更新成功")
                        // Stopping the poll first keeps later ticks from calling updateSuccess
                        // again.
                        timeDisposable?.dispose()
                        updateSuccess()
                    }
                }
            }, {
                LogUtils.v(TAG, "获取设备信息失败,$it")
            })
        addToComposite(disposable, mDisposables)
    }

    private fun checkVersion() {
        (activity as UpdateFirmwareActivity).isCanBack = false
        checkForFirmwareUpdates(
            onCallBack = { canUpdate, newFirmwareInfo ->
                (activity as UpdateFirmwareActivity).isCanBack = true
                if (canUpdate) {
                    // Hiding the overlay reveals step 1 with the update button;
                    // targetFirmwareVersion is what the poll later compares against.
                    targetFirmwareVersion = newFirmwareInfo.version
                    binding?.loadingLayout?.visibility = View.GONE
                } else {    //已是最新版
                    showMessageDialog(getString(StringResources.settings_tips4))
                }
            },
            onError = {
                (activity as UpdateFirmwareActivity).isCanBack = true
                showMessageDialog(getString(StringResources.something_wrong))
            })
    }

    /**
     * The dialog can't be dismissed by cancel or outside touch, so its OK action, which leaves the
     * screen, is the only way out; without a context nothing is shown.
     */
    private fun showMessageDialog(message: String) {
        context?.let {
            DialogUtils.createDialog(
                it,
                message = message,
                positiveActionText = getString(StringResources.dialog_action_ok),
                positiveAction = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false,
            )
        }
    }


    /**
     * The listener is attached before sending so a reply arriving right after send already finds
     * it.
     */
    private fun updateFirmware() {
        val connection = P2PConnectionManager.getOrCreateConnection(connectParams)
        connection.addListener(p2PConnectionListener)
        connection.send(updateRequest)
    }

    /**
     * 检查新的固件版本
     */
    private fun checkForFirmwareUpdates(
        onCallBack: (Boolean, Firmware) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Chains device info to its base version, then fetches the latest firmware list and pairs
        // that version with this model's entry; any failure along the chain reaches onError.
        val disposable = P2PSession.obtain(deviceType, connectParams)
            .getDeviceInfo()
            .map { it.baseVersion }
            .flatMap { baseVersion ->
                DeviceApi.fetchLatestFirmware(deviceType.value)
                    .checkError()
                    .extractData()
                    .map { data ->
                        when (deviceType) {
                            DeviceType.Y0110 -> Pair(baseVersion, data.y0110)
                            DeviceType.Y0310 -> Pair(baseVersion, data.y0310)
                            DeviceType.BA530 -> Pair(baseVersion, data.ba530)
                            DeviceType.BA531 -> Pair(baseVersion, data.ba531)
                            DeviceType.BA540 -> Pair(baseVersion, data.ba540)
                            DeviceType.Y0510 -> Pair(baseVersion, data.y0510)
                            DeviceType.Y0910 -> Pair(baseVersion, data.y0910)
                            else -> throw IllegalArgumentException("not support")
                        }
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (deviceVersion, firmwareVersion) ->
                if (deviceVersion < firmwareVersion.baseVersion) {
                    onCallBack.invoke(true, firmwareVersion)
                } else {
                    onCallBack.invoke(false, firmwareVersion)
                }
            }, {
                onError.invoke(it!!)
            })
        addToComposite(disposable, mDisposables)
    }

    private fun setUpdateTimeout() {
        // Fires once after six minutes; it only fails the update if no result path has set
        // updateResult, and it does not stop the poll, so a later version match can still switch
        // to success.
        val disposable = Observable.timer(6, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!updateResult) updateFailed()
            }
        addToComposite(disposable, mDisposables)
    }

    /**
     * Runs on the main thread via the listener; the payload is parsed as JSON text, and a payload
     * that is not a JSON object makes the JSONObject constructor throw.
     */
    fun commandDispose(response: P2PResponse) {
        with(JSONObject(String(response.payload))) {
            // A missing "r" yields -1 and, like any unlisted code, changes nothing.
            when (optInt("r", -1)) {
                1 -> updateFailed() //更新失败
                7 -> startUpdate() // 开始更新
                8 -> downloadingFirmware()
                12 -> alreadyUpdate()  //Already the latest version.
                19 -> showMessageDialog(getString(StringResources.settings_tips5))
            }

            // Checked independently of "r", so one reply can both switch a view and update
            // progress; a missing "state" shows 0%.
            if (response.method.value == 0x20) {
                updateProgress(optInt("state"))
            }
        }
    }

}
